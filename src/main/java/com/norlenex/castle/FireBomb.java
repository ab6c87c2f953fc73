/*
 * A timed bomb sprite that explodes once its update sees two seconds pass since construction. On
 * exploding it plays a sound, spawns a fire explosion, shakes the screen, sets burning bricks in
 * range alight and hits active enemies in range. It then scorches the level background, optionally
 * vibrates, and sets cleanUp. All level, enemy and effect state comes from the shared registry.
 */
package com.norlenex.castle;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.os.Vibrator;

import com.norlenex.castle.brick.BurningBrick;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.AnimatedSprite;
import com.norlenex.engine.graphics.Utils;

public class FireBomb extends AnimatedSprite {

	public boolean dead = false;
	
	public long millisStart, millisToExplode = 2000;
	
	public int strenght = 1;
	public int radius = 50;	
	
	public FireBomb() {
		super(Cache.getInstance().getBitmap(R.drawable.firebomb_24));
		initialize(24, 24, 5, 5);
		
		
		// This runs with time 0 while millisStart is still 0, so the fuse test (0 - 2000 > 0)
		// fails and the constructor cannot explode the bomb.
		this.update(0, null);
		
		millisStart = SystemClock.uptimeMillis();
	}
	
	public boolean updatePhysics() {
		return false;
		
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (!dead)
			super.draw(canvas);		
	}
	
	public void explode() {
		if (!dead) {
			CastleSounds.playBombSound();
			sRegistry.spawnFireExplosion((int)x, (int)y);
			sRegistry.gameThread.shakeScreen();
			int bricksDest = 0;
			int enemiesKilled = 0;
			// only burning bricks within range react to the blast: they catch fire
			for (int i = 0; i < sRegistry.level.brickCount; i++) {
				// The test is strict: with radius 50, a brick 49.9 away catches fire but one
				// exactly 50 away does not.
				if (distance(sRegistry.level.bricks[i]) < radius) {
					if (sRegistry.level.bricks[i] instanceof BurningBrick) {
						((BurningBrick)sRegistry.level.bricks[i]).startFire(SystemClock.uptimeMillis());
					}
				}
			}
			if (sRegistry.level.enemies != null) {
				for (int i = 0; i < sRegistry.level.enemies.length; i++) {
					if (sRegistry.level.enemies[i] != null && sRegistry.level.enemies[i].active) {
						if (distance(sRegistry.level.enemies[i].collisionSprite) < radius) {
							sRegistry.level.enemies[i].onBomb(strenght, this);
							if (sRegistry.level.enemies[i].dead) {
								enemiesKilled ++;
							}
						}
					}
				}
			}
			
			// The first random argument is 170 + nextInt(50), so it falls in 170..219, and
			// nextInt(360) gives the second in 0..359.
			Utils.blitInto(sRegistry.level.background, Cache.getInstance().getBitmap(R.drawable.bomb_exploded_48),
					this.getCenterX(), this.getCenterY(),
					170 + sRegistry.random.nextInt(50), sRegistry.random.nextInt(360));		
				
			if (bricksDest > 0) {
				sRegistry.level.drawToBitmap();
			}
		
			if (ObjectRegistry.getPrefBoolean("vibrate")) {
				Vibrator vibrator = (Vibrator)sRegistry.gamePanel.getContext().getSystemService(
						Context.VIBRATOR_SERVICE);
				vibrator.vibrate(100);
			}
			
			cleanUp = true;
		}
	}
	
	@Override
	public void update(long time, BaseObject parent) {
		super.update(time, parent);
		if (dead)
			return;
		
		// With millisStart at 10000, the first update with time 12001 explodes. The time argument
		// must come from the same uptimeMillis clock as millisStart.
		if (time - millisToExplode > millisStart) {
			explode();
		}
	}

}
