package com.norlenex.engine.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.norlenex.engine.BaseObject;

/**
 * A gameobject that displays text on the screen.
 */
public class TextObject extends BaseObject {
	/**
	 * Creates a text object.
	 * @param txt the value to display
	 * @param x the x position
	 * @param y the y position
	 * @param paint the paint to use
	 */
	public TextObject(String txt,  int x, int y, Paint paint) {
		// The Paint is shared, not copied, so setColor also changes the caller's Paint.
		this.text = txt;
		this.x = x;
		this.y = y;
		this.paint = paint;
	}
	
	/**
	 * Creates a text object.
	 * @param txt the value to display
	 * @param x the x position
	 * @param y the y position
	 */
	public TextObject(String txt, int x, int y) {
		// Black fill with the Paint's default text size.
		this.text = txt;
		this.x = x;
		this.y = y;
		this.paint = new Paint();
		this.paint.setColor(Color.BLACK);
	}

	/**
	 * Creates a text object.
	 * @param txt the value to display
	 * @param x the x position
	 * @param y the y position
	 * @param size the text size
	 * @param color the text color
	 */
	public TextObject(String txt, int x, int y, int size, int color) {
		this.text = txt;
		this.x = x;
		this.y = y;
		this.paint = new Paint();
		this.paint.setColor(color);
		this.paint.setTextSize(size);
	}

	/**
	 * Enables a stroke.
	 * @param color the stroke color
	 */
	public void enableStroke(int color) {
		// Copies the text size and typeface as they are now, so later changes to paint are not
		// mirrored. The 3px stroke straddles the glyph outline.
		this.strokePaint = new Paint();
		this.strokePaint.setTextSize(this.paint.getTextSize());
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setTypeface(this.paint.getTypeface());
		this.strokePaint.setColor(color);
		this.strokePaint.setStrokeWidth(3f);
	}
	
	/**
	 * Draws the text.
	 * @param canvas the canvas to draw to
	 */
	public void draw(Canvas canvas) {
		// The stroke is drawn first so the fill covers its inner half, leaving an outline around
		// the glyphs.
		if (strokePaint != null) {
			canvas.drawText(this.text, this.x, this.y, this.strokePaint);
		}
		// x is the text start with the default left alignment, and y is the baseline, not the top.
		canvas.drawText(this.text, this.x, this.y, this.paint);
	}

	/**
	 * Draws the text.
	 * @param canvas the canvas to draw to
	 */
	public void draw(Canvas canvas, float subFrameTime) {
		// subFrameTime is ignored. This draws the same as draw(canvas).
		if (strokePaint != null) {
			canvas.drawText(this.text, this.x, this.y, this.strokePaint);
		}
		canvas.drawText(this.text, this.x, this.y, this.paint);
	}

	/**
	 * Sets the new color of the TextObject
	 * @param color the new color
	 */
	public void setColor(int color) {
		// Changes only the fill. An enabled stroke keeps its own color.
		this.paint.setColor(color);
	}
	
	/**
	 * Updates the text object.
	 * @param gameTime the total game time
	 */
	public void update(long gameTime) {
        
	}

    @Override
    public void reset() {
        
    }

    // Instance data
	/**
	 * The paint to use.
	 */
	public Paint paint;

	/**
	 * The stroke paint.
	 */
	public Paint strokePaint;

	/**
	 * The x and y position.
	 */
	public int x, y;
	
	/**
	 * The text to display.
	 */
	public String text;
}
