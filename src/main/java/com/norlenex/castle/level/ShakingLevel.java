/*
 * Level variant that adds a constant screen shake: after the base update runs each frame, it calls
 * the game thread's shakeScreen with 0.2.
 */
package com.norlenex.castle.level;

import android.graphics.Canvas;

import com.norlenex.engine.BaseObject;

public class ShakingLevel extends Level {
	public ShakingLevel( Level lvl ) {
		super(lvl);
	}
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}
	@Override
	public void update(long gameTime, BaseObject parent,long deltaMillis) {
		super.update(gameTime, parent,deltaMillis);
		sRegistry.gameThread.shakeScreen(0.2f);
	}
}
