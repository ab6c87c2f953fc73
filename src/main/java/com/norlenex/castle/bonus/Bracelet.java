/*
 * Bracelet pickup shown as the bracelet image with the six-frame sparkle animation played over it.
 * Catching it runs the base bookkeeping, then shows a found toast.
 */
package com.norlenex.castle.bonus;

import android.graphics.Canvas;

import com.norlenex.castle.Cache;
import com.norlenex.castle.R;

public class Bracelet extends BaseBonus {
	
	public Bracelet() {
		super(R.drawable.shining_24, 24, 24, 10, 6);
		// Sets destRect to a 12-by-12 box from -6 to 6 on both axes.
		destRect.left = -6;
		destRect.top = -6;
		destRect.right = 6;
		destRect.bottom = 6;
	}
	
	
	@Override
	public void draw(Canvas canvas) {
		// The bracelet image is drawn at x, y first, so the sparkle from super.draw lands on top.
		canvas.drawBitmap(Cache.getInstance().getBitmap(Integer.valueOf(R.drawable.bracelet_24)), x, y, null);
		super.draw(canvas);
	}
	
	
	@Override
	public void onPlayerHit() {
		super.onPlayerHit();
		sRegistry.gameThread.showToast(R.string.bracelet, R.string.bracelet_found, R.drawable.bracelet_24);
	}

}
