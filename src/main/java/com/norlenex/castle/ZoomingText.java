/*
 * Pops up a text that grows around its centre while fading out. spawn places and measures it and
 * resets life and scale to 1 and fade to 0.05. Each update lowers life by fade/4 and raises scale
 * by fade/2, and draw uses life as alpha, so after about 81 updates the text deactivates at
 * roughly three times its size.
 */
package com.norlenex.castle;

import android.graphics.Canvas;
import android.graphics.ColorFilter;

import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.TextObject;

public class ZoomingText extends TextObject {

    public float life = 1;
    public float scale = 1;
    public float fade;
    public ColorFilter filter;
    public boolean active = false;
    public float textWidth = 0;
    public float textHeight = 0;

    public ZoomingText(String text, int x, int y, int size, int color) {
		super(text, x, y, size, color);
	}
	
    @Override
	public void draw(Canvas canvas) {
    	if (active) {
	        // update deactivates the text as soon as life goes negative, so alpha stays within 0
	        // to 255; life 0.5 gives 127.
	        paint.setAlpha((int)(255*life));
	        paint.setColorFilter(filter);
	        canvas.save();
	        // Centers the text on x, y and grows it around its middle. The baseline sits one ascent
	        // below the text's top.
	        canvas.translate(x-textWidth/2,y-textHeight/2);
	        canvas.scale(scale, scale, textWidth/2, textHeight/2);
	        // The outline is drawn first, so the fill lies on top.
	        if (strokePaint != null)
		        canvas.drawText(text, 0, -paint.ascent(), strokePaint);
	        canvas.drawText(text, 0, -paint.ascent(), paint);
	        canvas.restore();
    	}
    }
	
	@Override
	public void update(long gameTime, BaseObject object) {
		if (active) {
			super.update(gameTime, object);
            life -= fade/4;
            scale += fade/2;
            if (life < 0) active = false;
		}
	}
	
	public void setText(String text) {
        this.text = text;
        // ascent is negative, so this adds ascent and descent for the full height used in
        // centring.
        textHeight = -paint.ascent() + paint.descent();
        textWidth = paint.measureText(text);
	}
		
	public void spawn(String text, int x, int y, int color) {
		this.x = x;
		this.y = y;
        // The font is set before setText so the measurements match it.
        paint.setTypeface(sRegistry.font);
        setText(text);
		setColor(color);
        life = 1;
        scale = 1;
        fade = 0.05f;
        active = true;
	}
	
	public void spawn(String text, int color) {
        spawn(text, x, y, color);
    }

    public void spawn(String text) {
        spawn(text, x, y, paint.getColor());
    }
}
