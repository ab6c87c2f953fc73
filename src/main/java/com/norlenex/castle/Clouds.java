/*
 * Scrolls a repeating cloud texture diagonally over a fixed 320 by 480 area by shifting the
 * shader's local matrix once per update.
 */
package com.norlenex.castle;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

public class Clouds {
	/**
	 * Shift in pixels applied on each update call; reset restores these defaults.
	 */
	public float speedX = 0.2f;
	public float speedY = 0.2f;
	
	float lastX = 0;
	float lastY = 0;

	Matrix matrix;
	Shader shader;
	Paint paint;
	
	Rect drawingArea;
	
	public Clouds() {
		super();
		
		matrix = new Matrix();
		shader = new BitmapShader(Cache.getInstance().getBitmap(R.drawable.clouds_256), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		// A null local matrix draws the texture unshifted.
		shader.setLocalMatrix(null);
		
		paint = new Paint();
		paint.setShader(shader);
		
		drawingArea = new Rect(0, 0, 320, 480);
	}
	
	public void draw(Canvas canvas) {
		canvas.drawRect(drawingArea, paint);
	}
	
	public void update(long millis) {
		// Each call moves the shader one fixed step and ignores millis. The offsets wrap at
		// 256 so they stay small.
		matrix.setTranslate(lastX + speedX, lastY + speedY);
		shader.setLocalMatrix(matrix);
		lastX += speedX;
		lastX %= 256;
		
		lastY += speedY;
		lastY %= 256;
	}
	
	/**
	 * Returns the offsets and speeds to their starting values and clears the shader shift.
	 */
	public void reset() {
		lastX = 0f;
		lastY = 0f;
		
		speedX = 0.2f;
		speedY = 0.2f;
		
		shader.setLocalMatrix(null);
	}
	
	
}
