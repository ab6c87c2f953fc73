/*
 * Crystal skull pickup drawn like the bracelet, as a skull image under the sparkle animation.
 * Catching it unlocks an achievement. On a SaveFromWaterLevel it also sets skullCollected when
 * caught or skullMissed when it falls away; on other level types those flags are left alone.
 */
package com.norlenex.castle.bonus;

import android.graphics.Canvas;

import com.norlenex.castle.Cache;
import com.norlenex.castle.R;
import com.norlenex.castle.level.SaveFromWaterLevel;

public class CrystalSkull extends BaseBonus {
	
	public CrystalSkull() {
		super(R.drawable.shining_24, 24, 24, 10, 6);
		destRect.left = -6;
		destRect.top = -6;
		destRect.right = 6;
		destRect.bottom = 6;
	}
	
	
	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(Cache.getInstance().getBitmap(Integer.valueOf(R.drawable.skull_32)), x, y, null);
		super.draw(canvas);
	}
	
	
	@Override
	public void onPlayerHit() {
		super.onPlayerHit();
		// Runs after super, so the skull is already marked for cleanup and counted off before the
		// achievement is reported.
		sRegistry.player.achievementUnlocked("com.norlenex.castle.crystal_skull");
		
		if (sRegistry.level instanceof SaveFromWaterLevel) ((SaveFromWaterLevel) sRegistry.level).skullCollected = true;
	}
	
	
	@Override
	public void onLeaveArea() {
		
		// The missed flag is set before super.onLeaveArea, which also handles the goal check and
		// the visible count.
		if (sRegistry.level instanceof SaveFromWaterLevel) ((SaveFromWaterLevel) sRegistry.level).skullMissed = true;
		
		super.onLeaveArea();
	}
	

}
