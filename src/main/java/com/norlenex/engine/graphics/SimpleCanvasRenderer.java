package com.norlenex.engine.graphics;

import android.graphics.Canvas;

import com.norlenex.engine.ObjectManager;

/**
 * A simple sprite renderer.
*/
public class SimpleCanvasRenderer implements CanvasSurfaceView.Renderer {
	
	/**
	 * Creates the renderer with an empty sprite list.
	 */
	public SimpleCanvasRenderer() {
		mSprites = new ObjectManager();
	}
	/**
	 * Draws all sprites
	 * @param canvas the canvas to draw to
	 */
	public void drawFrame(Canvas canvas) {
		if (mSprites != null) {
			// Runs on the render thread. Every entry must be a Sprite, or the cast throws
			// ClassCastException. Null entries are skipped.
			for (int i = 0; i < mSprites.getCount(); i++) {
				Sprite sprite = (Sprite) mSprites.get(i);
				if (sprite != null) {
					sprite.draw(canvas);
				}
			}
		}
	}

	/**
	 * Sprites use absolute coordinates, so the new size is ignored.
	 */
	public void sizeChanged(int wide, int high) {	
	}

	public ObjectManager mSprites;
}
