/*
 * Draws each game frame in two layers. The level and managed objects are drawn first, shifted by a
 * shake offset while a shake is active. Clouds, the top and button bars and, while paused, a
 * centred paused label are drawn after that without the shift. A shake lasts nine frames, one for
 * each shakeValues entry.
 */
package com.norlenex.castle;

import android.graphics.Canvas;
import android.graphics.Paint;

import static com.norlenex.engine.BaseObject.sRegistry;
import com.norlenex.engine.ObjectManager;
import com.norlenex.engine.graphics.SimpleCanvasRenderer;
import com.norlenex.engine.graphics.TextObject;

public class GameRenderer extends SimpleCanvasRenderer {	
    /**
     * The horizontal index walks through these values once per shake, while the vertical index
     * cycles on every frame, so the two axes stay out of phase.
     */
    private final int[] shakeValues = { 2, 0, -3, -6, -3, 1, 3, 7, 4 };
    private int currentShakeX = 0;
    private int currentShakeY = 0;
    private boolean isShaking = false;
    private float shakeFactor = 1f;
    
    public ObjectManager mLights = new ObjectManager();
    
    private Paint pausedTextPaint;
    private TextObject pausedText;
    
    public GameRenderer() {
		super();
		
		pausedTextPaint = new Paint();
		pausedTextPaint.setTextSize(40);
		pausedTextPaint.setColor(0xEEFFFFFF);
		pausedText = new TextObject(ObjectRegistry.getStr(R.string.paused), 0, 0, pausedTextPaint);
	}

	@Override
    public void drawFrame(Canvas canvas) {
		if (isShaking) {
		   canvas.save();
		   // For example, with shakeFactor 2, currentShakeX 3 and currentShakeY 5, the canvas
		   // moves by (-12, 2).
		   canvas.translate(shakeValues[currentShakeX] * shakeFactor, shakeValues[currentShakeY] * shakeFactor);
		   
		   if (sRegistry.level != null)
		   	sRegistry.level.draw(canvas);
		   
		   super.drawFrame(canvas);
		   
		   // Restoring before the overlays keeps the clouds, bars and paused label steady while
		   // the scene shakes.
		   canvas.restore();
		   currentShakeX ++;
		   if (currentShakeX >= shakeValues.length) {
			   isShaking = false;
		   }
		} else {
			if (sRegistry.level != null)
				sRegistry.level.draw(canvas);
		
			super.drawFrame(canvas);
		}
		
		if (sRegistry.clouds != null && sRegistry.level != null && !sRegistry.level.isDark)
			sRegistry.clouds.draw(canvas);
		
		if (sRegistry.topBar != null)
			sRegistry.topBar.draw(canvas);
		if (sRegistry.buttonBar != null)
			sRegistry.buttonBar.draw(canvas);
		
		if (sRegistry.gameThread != null && sRegistry.gameThread.state == GameThread.PAUSED) {
			initPausedText();
			pausedText.draw(canvas);
		}
		
		// This index advances on every frame, shaking or not, and wraps from 8 back to 0.
		currentShakeY = (currentShakeY + 1) % shakeValues.length;
    }

    public void shake(float howMuch) {
    	isShaking = true;
    	currentShakeX = 0;
    	// Calling shake during a shake restarts the nine-frame sequence with the new factor.
    	shakeFactor = howMuch;
    }
    
    private boolean pausedTextInitialized = false;
    public void initPausedText() {
    	if (!pausedTextInitialized) {
    		pausedTextPaint.setTypeface(sRegistry.font);
    		
    		String str = ObjectRegistry.getStr(R.string.paused);
    		
    		// ascent is negative, so h is the full text height, and subtracting half of w and h
    		// from the game centre centres the label.
    		float h = -pausedTextPaint.ascent() + pausedTextPaint.descent();
    		float w = pausedTextPaint.measureText(str);
    		
    		pausedText.x = (int)(sRegistry.gameThread.getGameCenterX() - w / 2);
    		pausedText.y = (int)(sRegistry.gameThread.getGameCenterY() - h / 2);
    		// The position is marked done only when both coordinates are non-negative, so a
    		// negative result is recomputed on the next paused frame.
    		if (pausedText.x >= 0 && pausedText.y >= 0)
    			pausedTextInitialized = true;
    	}
    }
}
