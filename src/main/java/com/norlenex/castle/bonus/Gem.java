/*
 * Crystal pickup whose tint and toast both come from value, using the same two thresholds: up to
 * 100, up to 250, and above. spawnBonus sets value and then calls setColorByValue, which installs
 * a MULTIPLY colour filter on the Paint used for the gem bitmap.
 */
package com.norlenex.castle.bonus;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.norlenex.castle.Cache;
import com.norlenex.castle.R;

public class Gem extends BaseBonus {
	
	/**
	 * The default 10 falls in the lowest tier.
	 */
	public int value = 10;
	private PorterDuffColorFilter filter;
	private Paint paint;
	
	public Gem() {
		super(R.drawable.shining_24, 24, 24, 10, 6);
		destRect.left = -6;
		destRect.top = -6;
		destRect.right = 6;
		destRect.bottom = 6;
		
		// Starts with no filter, so a gem whose colour is never set draws untinted.
		paint = new Paint();
	}
	
	
	@Override
	public void draw(Canvas canvas) {
		// The shadow is drawn 2 pixels down and right with no paint, so it stays untinted.
		canvas.drawBitmap(Cache.getInstance().getBitmap(Integer.valueOf(R.drawable.gem_24_shadow)), x + 2, y + 2, null);
		canvas.drawBitmap(Cache.getInstance().getBitmap(Integer.valueOf(R.drawable.gem_24)), x, y, paint);
		super.draw(canvas);
	}
	
	
	@Override
	public void reset() {
		
	}
	
	
	@Override
	public void onPlayerHit() {
		super.onPlayerHit();
		
		// For example value 200 fails the first test, passes the second, and shows the blue
		// crystal toast.
		if (value <= 100) {
			sRegistry.gameThread.showToast(R.string.purple_crystal, R.string.item_obtained, R.drawable.gem_24);
		} else if (value <= 250) {
			sRegistry.gameThread.showToast(R.string.blue_crystal, R.string.item_obtained, R.drawable.gem_24);
		} else {
			sRegistry.gameThread.showToast(R.string.green_crystal, R.string.item_obtained, R.drawable.gem_24);
		}
	}
	
	
	public void setColor(int color) {
		// MULTIPLY scales each bitmap pixel by this colour, tinting the gem rather than replacing
		// it.
		filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
		paint.setColorFilter(filter);
	}
	
	
	/**
	 * Reads value only when called, so changing value later does not recolour the gem.
	 */
	public void setColorByValue() {
		if (value <= 100) setColor(0xBBDC44F8);
		else if (value <= 250) setColor(0xBB3318FF);
		else setColor(0xBB07C910);
	}
	

}
