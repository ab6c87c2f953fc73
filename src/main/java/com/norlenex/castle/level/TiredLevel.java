/*
 * Level variant that marks the shared paddle as tired, first creating, resetting and adding a
 * paddle as a sprite if the registry holds none.
 */
package com.norlenex.castle.level;

import com.norlenex.castle.Paddle;
import com.norlenex.engine.BaseObject;

public class TiredLevel extends Level {
	public TiredLevel( Level lvl ) {
		super(lvl);
		if (sRegistry.paddle==null) {
			sRegistry.paddle = new Paddle();
			sRegistry.paddle.reset();
			sRegistry.gameThread.addSprite( BaseObject.sRegistry.paddle );
		}
		sRegistry.paddle.isTired = true;
	}
}
