/*
 * A particle burst with an orange-tinted light flash drawn beneath the particles, brightest at the
 * blast point, fading and widening with each update. spawn moves the flash to a new point, resets
 * it, picks a random fade rate and emits smoke when spawnSmoke is set.
 */
package com.norlenex.castle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.GraphicParticles;

public class Explosion extends GraphicParticles {

	public boolean spawnSmoke;
	public float lightLife;
	public float lightScale;
	public Bitmap lightBitmap;
	public Paint lightPaint;
	public ColorFilter filter;
	public int lightX, lightY;
	public float lightFade;
	
	public Explosion(int xs, int ys) {
		super(R.drawable.explpart_24, 10, xs, ys);
		cleansItself = false;
		lightPaint = new Paint();
		lightLife = 1f;
		lightScale = 1f;
		lightBitmap = Cache.getInstance().getBitmap(R.drawable.light_64);
		spawnSmoke = false;
		spawn(xs, ys);
		// Smoke is enabled only after the constructor's spawn, so the first burst has none and
		// later spawns do.
		spawnSmoke = true;
		filter = new PorterDuffColorFilter(0xFFFBA33B, PorterDuff.Mode.MULTIPLY); 
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		if (active) {
			lightPaint.setAlpha((int) (Math.max(0f, lightLife) * 255f));
			lightPaint.setColorFilter(filter);
			canvas.save();
			canvas.translate(lightX, lightY);
			canvas.scale(lightScale, lightScale, lightBitmap.getWidth()/2, lightBitmap.getHeight()/2);
			canvas.drawBitmap(lightBitmap, 0, 0, lightPaint);
			canvas.restore();
			super.draw(canvas);
		}
	}
	
	@Override
	public void update(long millis, BaseObject obj)
	{
		if (active) {
			super.update(millis, obj);
			// lightFade lies in 0.15 to 0.34. At 0.2, life goes 1, 0.4, -0.2 while scale goes 1,
			// 1.07, 1.13; draw clamps the negative life to alpha 0.
			lightLife -= lightFade * 3;
			lightScale += lightFade / 3;
		}
	}
	
	@Override
	public void spawn(int xs, int ys) {
		super.spawn(xs, ys);
		x = xs;
		y = ys;
		lightLife = 1f;
		lightScale = 1f;
		lightFade = (float) (0.15 + sRegistry.random.nextInt(20)/100.0);
		// Shifted by half the light bitmap's size so the flash is centred on the blast point.
		lightX = xs - lightBitmap.getWidth()/2;
		lightY = ys - lightBitmap.getHeight()/2;
		active = true;
		
		if (spawnSmoke) {
			int particleCount = sRegistry.getPrefInt("particleCount");
			
			sRegistry.spawnParticles(R.drawable.smokepart_32,
					particleCount, xs, ys).particles.smoke();
		}
	}
	
}
