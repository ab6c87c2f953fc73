/*
 * A bomb sprite that rides above the paddle until started is set. After that, each update moves it
 * by direction times speed, rebounds it off the side walls, top wall and paddle, and sets
 * outOfArea when it crosses the bottom. Touching an active enemy, or a GiantWorm body segment that
 * passes the segment test, calls explode. explode spends one ammo, damages enemies in range and
 * returns the registry's flying bomb to the paddle.
 */
package com.norlenex.castle;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Vibrator;

import com.norlenex.castle.enemy.GiantWorm;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.AnimatedSprite;
import com.norlenex.engine.graphics.Utils;

public class FlyingBomb extends AnimatedSprite {

	public boolean dead = false;
	
	public int strenght = 1;
	public int radius = 50;
	
	public boolean started = false;
	public boolean outOfArea = false;
	
	public FlyingBomb() {
		super(Cache.getInstance().getBitmap(R.drawable.bomb_24_2));
		initialize(24, 24, 5, 5);
		
		
		// This runs updatePhysics with started still false, which places the bomb above the
		// paddle, so sRegistry.paddle must exist before a FlyingBomb is built.
		this.update(0, null);
		
		started = false;
		speed = 1.5f;
	}
	
	public boolean updatePhysics() {
		if (!started) {
			setCenterX(sRegistry.paddle.getCenterX());
			setCenterY(sRegistry.paddle.getCenterY() - sRegistry.paddle.height);
		} else {
			setCenterX(getCenterX() + xDir * speed);
			setCenterY(getCenterY() + yDir * speed);
			
			if (x < sRegistry.gameThread.gameLeft) {
				xDir = -xDir;
				x = -x;
			} else if (x + width > sRegistry.gameThread.gameRight) {
				xDir = -xDir;
				// This puts the right edge exactly on gameRight: with gameRight 480 and width 24,
				// x becomes 456.
				x = x + sRegistry.gameThread.gameRight - (x + width);
			}
			if (y < sRegistry.gameThread.gameTop) {
				yDir = -yDir;
				y = sRegistry.gameThread.gameTop;
			} else if (y + height > sRegistry.gameThread.gameBottom) {
				// The bottom edge does not rebound; it only sets outOfArea, which reset clears.
				outOfArea = true;
			}
			
			int collSide = sRegistry.paddle.checkCollisionSide(this);
			
			// 1 = top, 2 = right, 4 = left side of the paddle
			if (collSide == TOP) {
				yDir = -1;				
			} else if (collSide == RIGHT) {
				xDir = 1;
			} else if (collSide == LEFT) {
				xDir = -1;
			}
			
			if (sRegistry.level.enemies != null) {
				for (int i = 0; i < sRegistry.level.enemies.length; i++) {
					if (sRegistry.level.enemies[i] != null && sRegistry.level.enemies[i].active) {						
						if (checkCollision(sRegistry.level.enemies[i].collisionSprite)) {
							explode();
						} else  if (sRegistry.level.enemies[i] instanceof GiantWorm) {
							GiantWorm worm = (GiantWorm)sRegistry.level.enemies[i];
							for (int j = worm.bodyRects.length - 1; j >= 0; j--) {
								// Segments whose top is greater than the worm's y are skipped, so
								// only segments at or above it are hit-tested, from last to first.
								if (worm.bodyRects[j].top > worm.y)
									continue;
									
								if (checkCollision(worm.bodyRects[j])) {
									explode();
								}
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	@Override
	public void reset() {
		started = false;
		outOfArea = false;
		
		setCenterX(sRegistry.paddle.getCenterX());
		setCenterY(sRegistry.paddle.getCenterY() - sRegistry.paddle.height);
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (!dead)
			super.draw(canvas);		
	}
	
	public void explode() {
		if (!dead) {
			// The lowered ammo count is written back to the inventory under the current weapon
			// name, keeping the two counts equal.
			sRegistry.player.ammo -= 1;
			sRegistry.player.inventory.put(sRegistry.player.weapon, sRegistry.player.ammo);
			
			CastleSounds.playBombSound();
			// The fire_bomb weapon gets the fire explosion effect; every other weapon gets the
			// plain explosion.
			if (sRegistry.player.weapon.equals("fire_bomb")) 
				sRegistry.spawnFireExplosion((int)x, (int)y);
			else
				sRegistry.spawnExplosion((int)x, (int)y);
			sRegistry.gameThread.shakeScreen();
			int enemiesKilled = 0;
			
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
			
			Utils.blitInto(sRegistry.level.background, Cache.getInstance().getBitmap(R.drawable.bomb_exploded_48),
					this.getCenterX(), this.getCenterY(),
					170 + sRegistry.random.nextInt(50), sRegistry.random.nextInt(360));	
				
			if (ObjectRegistry.getPrefBoolean("vibrate")) {
				Vibrator vibrator = (Vibrator)sRegistry.gamePanel.getContext().getSystemService(
						Context.VIBRATOR_SERVICE);
				vibrator.vibrate(100);
			}
			
			// The shared flying bomb is returned to the paddle with started false rather than
			// removed, so the same sprite can be launched again.
			sRegistry.flyingBomb.reset();
		}
	}
	
	@Override
	public void update(long time, BaseObject parent) {
		super.update(time, parent);
		
		// Physics runs after the parent update, so movement and collision checks happen once per
		// update call.
		updatePhysics();
	}

}
