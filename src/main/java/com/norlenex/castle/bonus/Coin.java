/*
 * Coin pickup whose value is added to the player's money, with a coin sound, when it reaches the
 * paddle.
 */
package com.norlenex.castle.bonus;

import android.graphics.Canvas;

import com.norlenex.castle.Cache;
import com.norlenex.castle.CastleSounds;
import com.norlenex.castle.R;

public class Coin extends BaseBonus {
	
	/**
	 * Defaults to 10 and is replaced by the value passed to spawnBonus.
	 */
	public int value = 10;
	
	public Coin() {
		super(R.drawable.coin_16, 16, 16, 8, 4);
		destRect.left = -6;
		destRect.top = -6;
		destRect.right = 6;
		destRect.bottom = 6;
	}
	
	
	@Override
	public void draw(Canvas canvas) {
		// The glow is drawn under the coin, placed at destRect's corner, which is (x - 6, y - 6).
		canvas.drawBitmap(Cache.getInstance().getBitmap(Integer.valueOf(R.drawable.glow_24)), x + destRect.left, y + destRect.top, null);
		super.draw(canvas);
	}
	
	
	@Override
	public void reset() {
		
	}
	
	
	@Override
	public void onPlayerHit() {
		sRegistry.player.addMoney(value);
		CastleSounds.playSound(R.raw.coin01);
		
		super.onPlayerHit();
	}
	

}
