/*
 * A brick that can catch fire when the dog touches it while on fire, or when a nearby exploding
 * brick spares it. startFire stamps three timers, and update then drains one life per
 * loseLifeTime, tries to ignite one random grid neighbour every fireUpTime, and puts the fire out
 * after burnTime. A FireAndSmoke animation is added to the game thread by init and follows
 * isBurning. Dying stops the fire and its sound.
 */
package com.norlenex.castle.brick;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

import com.norlenex.castle.Cache;
import com.norlenex.castle.CastleSounds;
import com.norlenex.castle.R;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.AnimatedSprite;

public class BurningBrick extends Brick {

	/**
	 * Times in milliseconds, compared against the timer passed to update. By default the fire
	 * lasts 10 s and costs one life every 2 s.
	 */
	public long burnTime = 10000, burnStart;
	public boolean isBurning = false;
	public boolean extinguished = false;

	public float fireUpChance = 0.7f;
	public long fireUpStart, fireUpTime = 2000;
	
	public long loseLifeStart, loseLifeTime = 2000;
	
	public Rect srcRect = new Rect(0, 0, 32, 32);
	public RectF destRect = new RectF(-16, -16, 16, 16);
	
	public boolean fireAndSmokeInitialized = false;
	public FireAndSmoke fireAndSmoke;
	
	public BurningBrick(Brick brick) {
		super(brick);
	
		fireAndSmoke = new FireAndSmoke();
	}

	@Override
	public void draw(Canvas c, float interpolation) {
		super.draw(c, interpolation);
		
		// When extinguished, a 32×32 water image is drawn centred 16 px right of and below the
		// brick's x,y.
		if (dead==false&&extinguished) {
			c.save();
			c.translate(x+16, y+16);
			c.drawBitmap(Cache.getInstance().getBitmap(R.drawable.waterpart_32), srcRect, destRect, null);
			c.restore();
		}
	}

	
	@Override
	public void onDogHit(int side) {
		// If the dog is on fire, ignite me
		if (sRegistry.dog.onFire) startFire(SystemClock.uptimeMillis());
	}
	
	public void startFire(long timer) {
		// Does nothing for a brick that is burning, dead or extinguished. A brick whose fire ran
		// out after burnTime can be lit again.
		if (isBurning || dead || extinguished) return;
		
		burnStart = timer;
		fireUpStart = timer;
		loseLifeStart = timer;
		isBurning = true;
		
		fireAndSmoke.active = isBurning;
				
		CastleSounds.playFireSound();
	}
	
	public void stopFire() {
		isBurning = false;
		
		fireAndSmoke.active = isBurning;
		
		CastleSounds.stopFireSound();
	}
	
	public void fireUpOthers() {
		
		// Set on fire a block at random
		if (sRegistry.random.nextInt(10) < fireUpChance * 10f) {
			
			switch (sRegistry.random.nextInt(4)) {
				case 0:
				// LEFT
					if (id != 0 && (id % sRegistry.level.columnCount != 0) && sRegistry.level.bricks[id-1] instanceof BurningBrick) {
						((BurningBrick)sRegistry.level.bricks[id-1]).startFire(SystemClock.uptimeMillis());
					}
					break;
				case 1:
				// UP
					if (id-sRegistry.level.columnCount >= 0) {
						if (sRegistry.level.bricks[id-sRegistry.level.columnCount] instanceof BurningBrick) {
							((BurningBrick)sRegistry.level.bricks[id-sRegistry.level.columnCount]).startFire(SystemClock.uptimeMillis());
						}
					}
					break;
				case 2:
				// RIGHT
					if (id !=0 && (id % sRegistry.level.columnCount) == (sRegistry.level.columnCount-1)) break;
					
					if (id+1 < sRegistry.level.bricks.length) {							
						if (sRegistry.level.bricks[id+1] instanceof BurningBrick) {
							((BurningBrick)sRegistry.level.bricks[id+1]).startFire(SystemClock.uptimeMillis());
						}
					}
					break;
				case 3:
					// DOWN
					if (id+sRegistry.level.columnCount < sRegistry.level.bricks.length) {
						if (sRegistry.level.bricks[id + sRegistry.level.columnCount] instanceof BurningBrick) {
							((BurningBrick)sRegistry.level.bricks[id + sRegistry.level.columnCount]).startFire(SystemClock.uptimeMillis());
						}
					}
					break;
			}
		}
		
	}
	
	@Override
	public void update(long timer, BaseObject parent) {
		// This check runs on every update, whether or not the brick is burning.
		if(timer > burnStart + burnTime) {
			stopFire();
		}
		
		if (isBurning) {
			// Example: lit at t=0, life drops at the first update after 2000 ms, and the countdown
			// restarts from that update's timer.
			if (timer > loseLifeStart + loseLifeTime) {
				modifyLife(-1);
				loseLifeStart = timer;
			}
			
			if (timer > fireUpStart + fireUpTime) {
				fireUpOthers();
				fireUpStart = timer;
			}
		}
		
		fireAndSmoke.active = isBurning;
		
		super.update(timer, parent);
	}
	
	public void initFireAndSmoke() {
		// The fire animation sits 8 px right of the brick's centre.
		fireAndSmoke.setCenterX(getCenterX()+8);
		fireAndSmoke.setCenterY(getCenterY());
		fireAndSmoke.active = isBurning;
		
		fireAndSmokeInitialized = true;
		sRegistry.gameThread.addSprite(fireAndSmoke);
		
		// A value of -1 from getParam means "not set", so the defaults stay.
		if (getParamFloat("fireUpChance")>-1) {
			fireUpChance = getParamFloat("fireUpChance");
		}
		if (getParamInt("fireUpTime")>-1) {
			fireUpTime = getParamInt("fireUpTime");
		}
	}

	@Override
	public void onDie() {
		stopFire();
	}
	
	@Override
	public void init() {
		initFireAndSmoke();
	}
	
	public static class FireAndSmoke extends AnimatedSprite {
		public FireAndSmoke() {
			super(Cache.getInstance().getBitmap(R.drawable.fire_and_smoke_96));
			initialize(96, 96, 10, 5);
		}
	}
}
