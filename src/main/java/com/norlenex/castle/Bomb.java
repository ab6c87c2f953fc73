/*
 * A bomb sprite that explodes once its fuse time has passed since it was created. update compares
 * the given time with the start time plus millisToExplode. explode plays a sound, spawns an
 * explosion, shakes the screen, and damages bricks and active enemies in range. It then stamps a
 * scorch bitmap onto the level background and redraws the level only if a brick died. It can also
 * vibrate, and it sets cleanUp.
 */
package com.norlenex.castle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.os.Vibrator;

import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.AnimatedSprite;
import com.norlenex.engine.graphics.Utils;

public class Bomb extends AnimatedSprite {
	
	public boolean dead = false;
	
	public long millisStart;
	/**
	 * The fuse is in milliseconds, on the same clock as millisStart.
	 */
	public long millisToExplode = 2 * 1000; // Set to 2 seconds per default
	public int strenght = 1;
	
	public int radius = 50;
	public float tileRadius;
	
	public Bomb() {
		super(Cache.getInstance().getBitmap(R.drawable.bomb_24_2));
		initialize(24, 24, 5, 5);
		update(0, null);
		// The start uses uptimeMillis, so update must get times from the same clock; a bomb made
		// at 10000 explodes on the first update after 12000.
		millisStart = SystemClock.uptimeMillis();
		tileRadius = 56.0f;
	}
	
	public boolean updatePhysics() { return false; }
	
	@Override
	public void draw(Canvas canvas) {
		if(!dead)
			super.draw(canvas);
	}
	
	public void explode() {
		// A dead bomb or a missing level makes this a no-op.
		if(dead || sRegistry.level == null)
			return;
		
		// Play sound
		CastleSounds.playBombSound();
		
		sRegistry.spawnExplosion((int)x, (int)y);
		
		sRegistry.gameThread.shakeScreen();
		
		// Let bricks get damage
		int bricksDestroyed = 0;
		for(int i = 0; i < sRegistry.level.brickCount; i++) {
			// Bricks are hit by Manhattan distance; dx 30 and dy 30 sum to 60, which is over 56
			// and misses, while dx 50 and dy 0 hits.
			int dist = (int)Math.abs(sRegistry.level.bricks[i].x - this.x);
			dist += (int)Math.abs(sRegistry.level.bricks[i].y - this.y);
			
			if(dist <= tileRadius) {
				sRegistry.level.bricks[i].onBomb(this);
				
				if(sRegistry.level.bricks[i].dead)
					bricksDestroyed++;
			}
		}
		
		int enemiesKilled = 0;
		if(sRegistry.level.enemies != null) {
			for(int i = 0; i < sRegistry.level.enemies.length; i++) {
				// Null and inactive enemy slots are skipped.
				if(sRegistry.level.enemies[i] == null || !sRegistry.level.enemies[i].active)
					continue;
				int dist = (int)this.distance(sRegistry.level.enemies[i].collisionSprite);
				
				// Enemies use a strict less-than against radius, while bricks use less-or-equal
				// against tileRadius.
				if(dist < radius) {
					sRegistry.level.enemies[i].onBomb(strenght, this);
					if(sRegistry.level.enemies[i].dead)
						enemiesKilled++;
				}
			}
		}
		
		Bitmap expl = Cache.getInstance().getBitmap(R.drawable.bomb_exploded_48);
		// The two random arguments range from 170 to 219 and from 0 to 359.
		Utils.blitInto(sRegistry.level.background, expl, 
				this.getCenterX(), this.getCenterY(), 
				170 + ObjectRegistry.random.nextInt(50),
				ObjectRegistry.random.nextInt(360));
		
		// The level is redrawn only when at least one brick died, since only then does its bitmap
		// change.
		if(bricksDestroyed > 0)
			sRegistry.level.drawToBitmap();
		
		if(ObjectRegistry.getPrefBoolean("vibrate")) {
			Vibrator vibrator = (Vibrator)sRegistry.gamePanel.getContext()
				.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
		}
		
		
		cleanUp = true;
	}
	
	@Override
	public void update(long millis, BaseObject parent) {
		super.update(millis, parent);
		
		if(!dead) {
			// The explosion triggers once millis is more than millisStart plus millisToExplode.
			if((millis - millisToExplode) > millisStart) {
				this.explode();
			}
		}
	}
	
}
