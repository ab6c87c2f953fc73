/*
 * A timed dynamite bomb: once its fuse runs out, update sets off a chain of blasts at random spots
 * in the upper part of the play area, at most one per update call and spaced explInterval apart,
 * and marks the dynamite dead after the fifteenth. Each blast goes through explosion, which hits
 * bricks and active enemies within radius of the blast point, scorches the level background and
 * may vibrate the device. explode fires twelve blasts at once. explodeInPlace blasts at the
 * dynamite's own position and flags it for clean-up.
 */
package com.norlenex.castle;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.os.Vibrator;

import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.Utils;

public class Dynamite extends Bomb {
	/**
	 * Milliseconds between chained blasts; blast n (counting from 0) is due at millisStart +
	 * millisToExplode + n * explInterval.
	 */
	public long explInterval = 1000; // Interval between explosions.
	/**
	 * Counts the blasts fired by update; once it passes 14 the dynamite is dead, so update fires
	 * at most 15.
	 */
	public int explCount = 0;
	
	public Dynamite()
	{
		super();
		strenght = 5;
		radius = 80;
		bitmap = Cache.getInstance().getBitmap(R.drawable.dynamite_24);
		initialize(24, 24, 1, 1);
		update(0, null);
		millisStart = SystemClock.uptimeMillis();
	}

	@Override
	public void draw(Canvas canvas) {
		if (!dead)
			super.draw(canvas);
	}

	/**
	 * What happens at explosion ( 12 explosions at random places ).
	 */
	@Override
	public void explode()
	{
		if (!dead) {
			// dead is set only after this loop, so the !dead check in explosion lets all twelve
			// blasts through. nextInt needs gameRight and gameBottom above zero, and the halved y
			// keeps every blast in the top half.
			for (int i=0; i<12; i++)
				explosion(sRegistry.random.nextInt(sRegistry.gameThread.gameRight),
						sRegistry.random.nextInt(sRegistry.gameThread.gameBottom)/2);
			dead = true;
		}
	}
	
	public void explodeInPlace()
	{
		if (!dead) {
			CastleSounds.playBombSound();
			sRegistry.spawnExplosion((int)x, (int)y);
			sRegistry.gameThread.shakeScreen();
			
			int bricksDestroyed = 0;
			// Every brick is passed to onBomb here whatever its distance, so any range check is up
			// to the brick.
			for (int i = sRegistry.level.brickCount - 1; i >= 0; i --) {
				sRegistry.level.bricks[i].onBomb(this);
				if (sRegistry.level.bricks[i].dead)
					bricksDestroyed ++;
			}
			
			int enemiesKilled = 0;
			if (sRegistry.level.enemies != null) {
				for (int i=0; i<sRegistry.level.enemies.length; i++) {
					if (sRegistry.level.enemies[i] != null) {
						if (sRegistry.level.enemies[i].active) {
							// Only active enemies whose collision sprite lies within radius of the
							// dynamite are hit.
							if (distance(sRegistry.level.enemies[i].collisionSprite) < radius) {
								sRegistry.level.enemies[i].onBomb(strenght, this);
								if (sRegistry.level.enemies[i].dead)
									enemiesKilled ++;
							}
						}
					}
				}
			}
			
			// Spawning explosive stuff on the ground, it looks so good.
			Utils.blitInto(sRegistry.level.background, Cache.getInstance().getBitmap(R.drawable.bomb_exploded_48),
					getCenterX(), getCenterY(),
					170 + sRegistry.random.nextInt(50), sRegistry.random.nextInt(360));
			sRegistry.level.drawToBitmap();
			
			if (sRegistry.getPrefBoolean("vibrate")) {
				Vibrator vibrator = (Vibrator) sRegistry.gamePanel.getContext().getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(100);
			}
			// Flags the object for removal; dead is not set here.
			cleanUp = true;
		}
	}
	
	@Override
	public void update(long millis, BaseObject obj) {
		if (active) {
			// Advances one animation frame once more than frameMillis have passed, wrapping
			// back to frame 0.
			if (millis > (frameTimer + frameMillis)) {
				frameTimer = millis;
				currentFrame ++;
				if (currentFrame >= frameCount)
					currentFrame = 0;
			}
			bitmapRect.left = currentFrame*(int)width;
			bitmapRect.right = bitmapRect.left + (int)width;
			
			// With a fuse of F ms, blasts fall at F, F+1000, … F+14000 ms after millisStart. After
			// the fifteenth, explCount is 15 and the next line sets dead.
			if (!dead && millis > (millisStart + millisToExplode + explCount * explInterval)) {
				explosion(sRegistry.random.nextInt(sRegistry.gameThread.gameRight),
						sRegistry.random.nextInt(sRegistry.gameThread.gameBottom) / 2);
				explCount ++;
			}
			dead = explCount > 14;
		}
	}
	
	public void explosion(int xs, int ys ) {
		if (!dead) {
			CastleSounds.playBombSound();
			sRegistry.spawnExplosion(xs, ys);
			sRegistry.gameThread.shakeScreen();
			
			int bricksDestroyed = 0;
			for (int i=0; i < sRegistry.level.brickCount; i++) {
				// Distance is taken to each brick's x and y values, and for enemies to the
				// collision sprite's x and y.
				if (com.norlenex.engine.util.Utils.distance(xs, ys, sRegistry.level.bricks[i].x, sRegistry.level.bricks[i].y) < radius) {
					sRegistry.level.bricks[i].onBomb(this);
					if (sRegistry.level.bricks[i].dead)
						bricksDestroyed++;
				}
			}
			
			int enemiesKilled = 0;
			if (sRegistry.level.enemies != null) {
				for (int i=0; i < sRegistry.level.enemies.length; i++) {
					if (sRegistry.level.enemies[i] != null) {
						if (sRegistry.level.enemies[i].active) {
							if (com.norlenex.engine.util.Utils.distance(xs, ys, sRegistry.level.enemies[i].collisionSprite.x,
									sRegistry.level.enemies[i].collisionSprite.y) < radius) {
								sRegistry.level.enemies[i].onBomb(strenght, this);
								if (sRegistry.level.enemies[i].dead)
									enemiesKilled ++;
							}
						}
					}
				}
			}
			
			// Spawning explosive stuff on the ground, it looks so good.
			Utils.blitInto(sRegistry.level.background, Cache.getInstance().getBitmap(R.drawable.bomb_exploded_48),
					xs, ys, 170 + sRegistry.random.nextInt(50), sRegistry.random.nextInt(360));
			sRegistry.level.drawToBitmap();
			if (sRegistry.getPrefBoolean("vibrate")) {
				Vibrator vibrator = (Vibrator) sRegistry.gamePanel.getContext().getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(100);
			}
		}
	}
}
