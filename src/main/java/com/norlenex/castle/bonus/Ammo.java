/*
 * Ammo box pickup that falls like any other bonus and, when caught on the paddle, reloads the
 * player. It plays a reload sound, opens the ammo dialog, credits the ammo, then defers to the
 * base cleanup.
 */
package com.norlenex.castle.bonus;

import android.graphics.Canvas;

import com.norlenex.castle.Cache;
import com.norlenex.castle.CastleSounds;
import com.norlenex.castle.ConversationUtils;
import com.norlenex.castle.R;

public class Ammo extends BaseBonus {
	
	/**
	 * spawnBonus never sets this field, so ammo boxes made there always give 1.
	 */
	public int value = 1;
	
	public Ammo() {
		super(R.drawable.box_ammo_24, 24, 24, 1, 1);
	}
	
	
	@Override
	public void draw(Canvas canvas) {
		// The shadow is drawn first and offset by (-4, -4) so that the box is painted over it.
		canvas.drawBitmap(Cache.getInstance().getBitmap(Integer.valueOf(R.drawable.tile_shadow_32_alpha)), x - 4, y - 4, null);
		super.draw(canvas);
	}
	
	
	@Override
	public void reset() {
		
	}
	
	
	@Override
	public void onPlayerHit() {
		CastleSounds.playSound(R.raw.reload01);
		ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), "dialog_ammo_hit");
		
		sRegistry.player.ammo += value;
		// Ammo is credited twice, to the counter and to the current weapon's item entry; super
		// runs last so the removal bookkeeping follows the reward.
		sRegistry.player.addItem(sRegistry.player.weapon, value);
		
		super.onPlayerHit();
	}
	

}
