/*
 * A brick that explodes instead of simply taking bomb damage. onBomb arms a 1250 ms countdown, and
 * update subtracts the real time between calls. When the countdown passes zero the brick kills
 * itself with its own Bomb, and onDie damages nearby bricks and enemies, lights surviving burning
 * bricks, scorches the background and may vibrate. Nearby exploding bricks arm in turn, so
 * explosions chain. init must run first, because it builds the Bomb that onDie hands to its
 * neighbours.
 */
package com.norlenex.castle.brick;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.os.Vibrator;

import com.norlenex.castle.Bomb;
import com.norlenex.castle.Cache;
import com.norlenex.castle.CastleSounds;
import com.norlenex.castle.ObjectRegistry;
import com.norlenex.castle.R;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.Utils;

public class ExplodingBrick extends Brick {

	public final int EXPLODE_AFTER = 1250;
	public int radius = 50;
	public int strenght = 10;
	public Bomb bomb;
	public boolean exploding = false;	
	public float tileRadius;
	
	public int explodeAfter = -1;
	
	public long lastUpdate = 0;
	
	public ExplodingBrick(Brick brick) {
		super(brick);
		
		// Brick reach in pixels. For a width of 32, (int)(4.5*32) gives 144.
		tileRadius = (int)(4.5*width);
	}
	
	@Override
	public void onDogHit(int side) {
		super.onDogHit(side);
		sRegistry.dog.currentPanic += 500;
	}
	
	@Override
	public void onBomb(Bomb bomb) {
		// Arms once only; later bombs do not restart the countdown.
		if (exploding==false) {
			this.exploding = true;
			explodeAfter = EXPLODE_AFTER;
		}
	}
	
	@Override
	public void update(long timer, BaseObject parent) {
		super.update(timer, parent);
		
		// Count down the time passed since the last update until the explosion
		int timePassed = (int) (timer-lastUpdate);
	
		if (exploding) {
			explodeAfter -= timePassed;
			if (explodeAfter < 0) {
				// Passing the bomb as source marks the death as bomb-caused and runs onDie. Later
				// calls only lower life further, because dead blocks a second die.
				modifyLife(-1000, bomb);
			}
		}
		
		lastUpdate = timer;
	}
	
	@Override
	public void init() {
		
		// Bomb settings
		int paramRadius = getParamInt("radius");
		int paramStrenght = getParamInt("strenght");
		
		if (paramRadius > 0) {
			radius = paramRadius;
		}
		if (paramStrenght > 0) {
			strenght = paramStrenght;
		}
		
		// Built once with position and settings fixed at init. radius and strenght from data apply
		// only when positive.
		bomb = new Bomb();
		bomb.strenght = strenght;
		bomb.radius = radius;
		bomb.x = x;
		bomb.y = y;
	}
	
	@Override
	public void onDie() {
		CastleSounds.playBombSound();
		sRegistry.spawnExplosion((int) x, (int) y);
		sRegistry.gameThread.shakeScreen();
		
		// MANDA TUTTI GLI ALTRI IN LOSE LIFE
		int bricksDestroyed = 0;
		for (int i=0;i<sRegistry.level.brickCount;i++) {
			if (i == id) continue;
			
			int xDif = (int) Math.abs(sRegistry.level.bricks[i].x - x);
			int yDif = (int) Math.abs(sRegistry.level.bricks[i].y - y);
		
			// Uses the sum of the x and y gaps between top-left corners. With width 32, a brick
			// two tiles right and one down (64+32=96) is reached, but one five tiles right (160)
			// is not.
			if (xDif+yDif<=tileRadius) {
				sRegistry.level.bricks[i].onBomb(bomb);
				if (sRegistry.level.bricks[i].dead) bricksDestroyed += 1;
				else {
					// Burning bricks that survive the blast are set alight.
					if (sRegistry.level.bricks[i] instanceof BurningBrick) {
						((BurningBrick)sRegistry.level.bricks[i]).startFire(SystemClock.uptimeMillis());
					}
				}
			}
		}
		
		int enemiesKilled = 0;
		if (sRegistry.level.enemies != null) {
			for (int i=0;i<sRegistry.level.enemies.length;i++) {
				if (sRegistry.level.enemies[i]!=null&&sRegistry.level.enemies[i].active) {
					// Enemies use the pixel radius and the distance to their collision sprite, not
					// the brick reach.
					if (distance(sRegistry.level.enemies[i].collisionSprite)<radius) {
						sRegistry.level.enemies[i].onBomb(strenght, this);
						if (sRegistry.level.enemies[i].dead) enemiesKilled+=1;
					}
				}
			}
		}
		
		Bitmap background = sRegistry.level.background;
		Bitmap scorch = Cache.getInstance().getBitmap(R.drawable.bomb_exploded_48);
		
		// The scorch is blended with alpha 170 to 219 and a random rotation from 0 to 359.
		int alpha = (sRegistry.random.nextInt(50) + 170);
		
		Utils.blitInto(background, scorch, this.getCenterX(), this.getCenterY(), alpha, sRegistry.random.nextInt(360));
		
		// Redraw the bitmap before erasing the brick's image,
		// So it doesn't flicker for a bit
		if (bricksDestroyed > 0) {
			sRegistry.level.drawToBitmap();
		}
		
		if (ObjectRegistry.getPrefBoolean("vibrate")) {
			((Vibrator)sRegistry.gamePanel.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
		}
	}

}
