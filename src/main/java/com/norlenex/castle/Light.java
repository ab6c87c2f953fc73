/*
 * A Sprite drawn as a scaled mask over what is already on the canvas, with an optional flicker
 * that changes its scale on each update. GameThread updates lights and draws them through
 * renderLights().
 */
package com.norlenex.castle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.Sprite;

public class Light extends Sprite
{
	public Bitmap lightBitmap = null;
	public ColorFilter filter;
	public Paint lightPaint;
	public int lightX, lightY;
	public float lightLife = 1.0f;
	public float lightFade;
	
	public float scale = 1.0f;
	public float currentScale = 1.0f;
	public boolean flickering = false;
	
	public float[] flickerValues = {0, 0.05f, 0.1f, 0.07f, -0.01f, 0.06f, 0, -0.05f, -0.09f, -0.03f};
	public int currentFlicker = 0;

	public Light(int x, int y, int color, int scale, boolean flickering)
	{
		super(Cache.getInstance().getBitmap(R.drawable.light_64_inv));
		
		this.x = x;
		this.y = y;
		
		this.scale = scale;
		this.currentScale = scale;
		
		this.flickering = flickering;

		lightPaint = new Paint();
		// DST_IN keeps the existing canvas pixels only where the light bitmap is opaque, scaling
		// their alpha by the bitmap's alpha.
		lightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

	}

	@Override
	public void draw(Canvas canvas)
	{
		canvas.save();
		canvas.translate(this.x, this.y);
		// Scales about the bitmap's centre after moving the origin to x, y.
		canvas.scale(this.currentScale, this.currentScale, this.bitmap.getWidth() / 2, this.bitmap.getHeight() / 2);
		canvas.drawBitmap(bitmap, 0, 0, lightPaint);
		
		canvas.restore();
	}

	@Override
	public void update(long millis, BaseObject parent)
	{
		super.update(millis, parent);
		
		// Steps through the ten offsets in turn and wraps around: with scale 2 the first updates
		// give 2.0, 2.05, 2.1.
		if(this.flickering)
		{
			this.currentScale = this.scale + this.flickerValues[this.currentFlicker];
			this.currentFlicker = (this.currentFlicker + 1) % this.flickerValues.length;
		}
	}

}
