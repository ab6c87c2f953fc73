/*
 * Handles a brick that fills with water and spreads it across the level grid one neighbour at a
 * time. init places the brick's own Water sprite, and a brick with a positive value becomes water
 * at once. While it holds water and is not flooded, update calls floodOthers once every
 * waterFlowTime ms. floodOthers works on the shared sRegistry.level.bricks array, finding
 * neighbours by id and columnCount, and then recomputes isFlooded. While the brick holds water,
 * updatePhysics bounces the dog off whichever side it hits.
 */
package com.norlenex.castle.brick;

import android.graphics.Canvas;
import android.os.SystemClock;

import com.norlenex.castle.Bomb;
import com.norlenex.castle.Cache;
import com.norlenex.castle.CastleSounds;
import com.norlenex.castle.ObjectRegistry;
import com.norlenex.castle.R;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.AnimatedSprite;

public class WaterBrick extends Brick {

	/**
	 * Animated overlay for a brick that holds water; it is shown through gameThread, not through
	 * the brick's own draw.
	 */
	public static class Water extends AnimatedSprite{
		
		public Water(){
			super(Cache.getInstance().getBitmap(R.drawable.water_24));
			this.initialize(24, 24, 6, 4);
		}
		
	}

	/**
	 * Bricks with value > 0 set isWater in init, so startWater later returns early and
	 * waterFlowStart keeps 0; their first spread happens as soon as gameTime passes 1000.
	 */
	public boolean isWater = false;
	/**
	 * Set only by checkIsFlooded, which only floodOthers calls, and floodOthers runs only while
	 * this is false, so once it is true it stays true.
	 */
	public boolean isFlooded = false;

	/**
	 * Time of the last spread; with a value of 5000 and the default waterFlowTime, the next spread
	 * happens once gameTime passes 6000.
	 */
	public long waterFlowStart;
	public long waterFlowTime = 1000;

	public boolean waterInitialized = false;
	public Water water = new Water();

	public WaterBrick(Brick brick) {
		super(brick);
	}

	/**
	 * Left empty; the visible water is the Water sprite that gameThread holds.
	 */
	@Override
	public void draw(Canvas canvas, float interpolation) {

	}

	@Override
	public void init() {
		// Runs before the value check, so the sprite is placed but still inactive, because isWater
		// is false at this point.
		this.initWater();
		if(value > 0) {
			isWater = true;
			this.water.active = true;
			// Registers the sprite directly, so a brick that starts as water plays no sound and
			// spawns no particles, unlike startWater.
			sRegistry.gameThread.addSprite(this.water);
		}
	}

	@Override
	public void update(long gameTime, BaseObject parent) {
		if(this.value > 0) {
			this.startWater(gameTime);
		}
		if(isWater && !isFlooded && gameTime > this.waterFlowStart+this.waterFlowTime) {
			this.floodOthers();
			// Resetting the timer here spaces spreads waterFlowTime apart.
			this.waterFlowStart = gameTime;
		}
		super.update(gameTime, parent);
	}

	@Override
	public boolean updatePhysics() {
		// A WaterBrick that has not started water never collides, so the dog passes through it.
		if(isWater) {
			int hitSide = this.checkCollisionSide(sRegistry.dog.collisionSprite);
			if(hitSide != 0) {
				// calcReflection gets the offset of the dog's centre from the brick's along the
				// hit face, negated for RIGHT and BOTTOM. The dog is then pushed out by the
				// overlap from checkCollisionSize: up for TOP, right for RIGHT, down for BOTTOM
				// and left for LEFT.
				switch(hitSide) {
				case TOP:
					sRegistry.dog.calcReflection(TOP, sRegistry.dog.collisionSprite.getCenterX() - this.getCenterX());
					sRegistry.dog.y -= this.checkCollisionSize(sRegistry.dog, hitSide);
					break;
				case RIGHT:
					sRegistry.dog.calcReflection(RIGHT, -(sRegistry.dog.collisionSprite.getCenterY() - this.getCenterY()));
					sRegistry.dog.x += this.checkCollisionSize(sRegistry.dog, hitSide);
					break;
				case BOTTOM:
					sRegistry.dog.calcReflection(BOTTOM, -(sRegistry.dog.collisionSprite.getCenterX() - this.getCenterX()));
					sRegistry.dog.y += this.checkCollisionSize(sRegistry.dog, hitSide);
					break;
				case LEFT:
					sRegistry.dog.calcReflection(LEFT, sRegistry.dog.collisionSprite.getCenterY() - this.getCenterY());
					sRegistry.dog.x -= this.checkCollisionSize(sRegistry.dog, hitSide);
					break;
				}
				this.onDogHit(hitSide);
				// Returning true reports that this brick took the hit.
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onDogHit(int hitSide){
		sRegistry.spawnParticles(R.drawable.waterpart_32, (int)this.x, (int)this.y).particles.smoke();
		CastleSounds.playWaterBrickSound();
	}

	public void startWater(long gameTime) {
		// Runs at most once per brick: later calls see isWater, and dead bricks never start.
		if(!isWater && !this.dead) {
			this.waterFlowStart = gameTime;
			this.isWater = true;
			this.water.active = true;
			sRegistry.gameThread.addSprite(this.water);
			int partCount = ObjectRegistry.getPrefInt("particleCount");
			// A particleCount preference of 0 or less skips the splash but keeps the sound.
			if(partCount > 0)
				sRegistry.spawnParticles(R.drawable.waterpart_32, partCount, (int)this.x, (int)this.y).particles.smoke();
			CastleSounds.playWaterSound();
		}
	}

	/**
	 * Reverses startWater by deactivating the sprite, removing it from gameThread and stopping the
	 * water sound.
	 */
	public void stopWater() {
		this.isWater = false;
		this.water.active = false;
		sRegistry.gameThread.removeSprite(this.water);
		CastleSounds.stopWaterSound();
	}

	// spreads water to one randomly chosen neighbour
	public void floodOthers() {
		// Picks one direction from 0 to 3. If that neighbour is off the grid nothing spreads this
		// time, so an edge brick spreads more slowly.
		switch(sRegistry.random.nextInt(4)) {
		case 0://left
			// A left neighbour exists unless the brick is in the first column; with 10 columns, id
			// 20 gives 20 % 10 == 0, so there is none.
			if(this.id != 0 && !(this.id % sRegistry.level.columnCount == 0)){
				// The first matching case wins: an existing WaterBrick is started, a burning
				// BurningBrick is put out, and a dead brick is turned into water. A live brick of
				// any other kind is left alone.
				if(sRegistry.level.bricks[this.id-1] instanceof WaterBrick){
					((WaterBrick)sRegistry.level.bricks[this.id-1]).startWater(SystemClock.uptimeMillis());
				}
				else if(sRegistry.level.bricks[this.id-1] instanceof BurningBrick){
					if(((BurningBrick)sRegistry.level.bricks[this.id-1]).isBurning){
						((BurningBrick)sRegistry.level.bricks[this.id-1]).stopFire();
						((BurningBrick)sRegistry.level.bricks[this.id-1]).extinguished = true;
						sRegistry.level.drawToBitmap();
					}
				}
				else if(sRegistry.level.bricks[this.id-1].dead){
					// The order matters. The brick is wrapped via the copy constructor, revived,
					// given image index 1 and initialised, and only then started. If the copied
					// value is positive, init already sets isWater, so startWater returns early
					// and plays no sound.
					sRegistry.level.bricks[this.id-1] = new WaterBrick(sRegistry.level.bricks[this.id-1]);
					sRegistry.level.bricks[this.id-1].dead = false;
					sRegistry.level.bricksImage[this.id-1] = 1;
					sRegistry.level.bricks[this.id-1].init();
					((WaterBrick)sRegistry.level.bricks[this.id-1]).startWater(SystemClock.uptimeMillis());
				}
			}
			break;
		case 1://top
			// With 10 columns, id 7 gives -3, so a top-row brick has no upper neighbour.
			if(this.id - sRegistry.level.columnCount >= 0){
				if(sRegistry.level.bricks[this.id-sRegistry.level.columnCount] instanceof WaterBrick){
					((WaterBrick)sRegistry.level.bricks[this.id-sRegistry.level.columnCount]).startWater(SystemClock.uptimeMillis());
				}
				else if(sRegistry.level.bricks[this.id-sRegistry.level.columnCount] instanceof BurningBrick){
					if(((BurningBrick)sRegistry.level.bricks[this.id-sRegistry.level.columnCount]).isBurning){
						((BurningBrick)sRegistry.level.bricks[this.id-sRegistry.level.columnCount]).stopFire();
						((BurningBrick)sRegistry.level.bricks[this.id-sRegistry.level.columnCount]).extinguished = true;
						sRegistry.level.drawToBitmap();
					}
				}
				else if(sRegistry.level.bricks[this.id-sRegistry.level.columnCount].dead){
					sRegistry.level.bricks[this.id-sRegistry.level.columnCount] = new WaterBrick(sRegistry.level.bricks[this.id-sRegistry.level.columnCount]);
					sRegistry.level.bricks[this.id-sRegistry.level.columnCount].dead = false;
					sRegistry.level.bricksImage[this.id-sRegistry.level.columnCount] = 1;
					sRegistry.level.bricks[this.id-sRegistry.level.columnCount].init();
					((WaterBrick)sRegistry.level.bricks[this.id-sRegistry.level.columnCount]).startWater(SystemClock.uptimeMillis());
				}
			}
			break;
		case 2://right
			// The last column has no right neighbour; with 10 columns, id 19 gives 19 % 10 == 9,
			// and this branch does nothing.
			if(this.id != 0 && this.id % sRegistry.level.columnCount == sRegistry.level.columnCount -1){
			}
			else if(this.id + 1 <= sRegistry.level.bricks.length - 1){
				if(sRegistry.level.bricks[this.id+1] instanceof WaterBrick){
					((WaterBrick)sRegistry.level.bricks[this.id+1]).startWater(SystemClock.uptimeMillis());
				}
				else if(sRegistry.level.bricks[this.id+1] instanceof BurningBrick){
					if(((BurningBrick)sRegistry.level.bricks[this.id+1]).isBurning){
						((BurningBrick)sRegistry.level.bricks[this.id+1]).stopFire();
						((BurningBrick)sRegistry.level.bricks[this.id+1]).extinguished = true;
						sRegistry.level.drawToBitmap();
					}
				}
				else if(sRegistry.level.bricks[this.id+1].dead){
					sRegistry.level.bricks[this.id+1] = new WaterBrick(sRegistry.level.bricks[this.id+1]);
					sRegistry.level.bricks[this.id+1].dead = false;
					sRegistry.level.bricksImage[this.id+1] = 1;
					sRegistry.level.bricks[this.id+1].init();
					((WaterBrick)sRegistry.level.bricks[this.id+1]).startWater(SystemClock.uptimeMillis());
				}
			}
			else {
				// Returning here skips checkIsFlooded for this call.
				return;
			}
			break;
		case 3://bottom
			// With 10 columns and 100 bricks, id 95 would look at 105, which is out of range, so
			// there is no lower neighbour.
			if(this.id + sRegistry.level.columnCount < sRegistry.level.bricks.length){
				if(sRegistry.level.bricks[this.id+sRegistry.level.columnCount] instanceof WaterBrick){
					((WaterBrick)sRegistry.level.bricks[this.id+sRegistry.level.columnCount]).startWater(SystemClock.uptimeMillis());
				}
				else if(this.id + sRegistry.level.columnCount < sRegistry.level.bricks.length && sRegistry.level.bricks[this.id+sRegistry.level.columnCount] instanceof BurningBrick){
					if(((BurningBrick)sRegistry.level.bricks[this.id+sRegistry.level.columnCount]).isBurning){
						((BurningBrick)sRegistry.level.bricks[this.id+sRegistry.level.columnCount]).stopFire();
						((BurningBrick)sRegistry.level.bricks[this.id+sRegistry.level.columnCount]).extinguished = true;
						sRegistry.level.drawToBitmap();
					}
				}
				else if(sRegistry.level.bricks[this.id+sRegistry.level.columnCount].dead){
					sRegistry.level.bricks[this.id+sRegistry.level.columnCount] = new WaterBrick(sRegistry.level.bricks[this.id+sRegistry.level.columnCount]);
					sRegistry.level.bricks[this.id+sRegistry.level.columnCount].dead = false;
					sRegistry.level.bricksImage[this.id+sRegistry.level.columnCount] = 1;
					sRegistry.level.bricks[this.id+sRegistry.level.columnCount].init();
					((WaterBrick)sRegistry.level.bricks[this.id+sRegistry.level.columnCount]).startWater(SystemClock.uptimeMillis());
				}
			}
			break;
		}
		// Recomputed after every spread attempt, so a brick stops spreading once its surroundings
		// are all water.
		this.checkIsFlooded();
	}

	/**
	 * A missing top, left or right neighbour counts as water, but the bottom neighbour must exist
	 * and hold water, so a brick in the bottom row never becomes flooded.
	 */
	public void checkIsFlooded() {
		Brick top = null, 
		right = null, 
		bottom = null, 
		left = null;
		if(this.id - sRegistry.level.columnCount >= 0){
			top = sRegistry.level.bricks[this.id-sRegistry.level.columnCount];
		}
		// With 10 columns, id 9 gives 10 % 10 == 0, so a last-column brick has no right neighbour.
		if((this.id + 1) % sRegistry.level.columnCount != 0){
			right = sRegistry.level.bricks[this.id+1];
		}
		if(this.id + sRegistry.level.columnCount < sRegistry.level.bricks.length){
			bottom = sRegistry.level.bricks[this.id+sRegistry.level.columnCount];
		}
		// (id-1) % columnCount == columnCount-1 means the brick is in the first column; with 10
		// columns, id 10 gives 9 == 9.
		if(this.id > 0 && !((this.id-1) % sRegistry.level.columnCount == sRegistry.level.columnCount - 1)){
			left = sRegistry.level.bricks[this.id-1];
		}
		this.isFlooded = (top == null || (top instanceof WaterBrick && ((WaterBrick)top).isWater)) &&
				(right == null || (right instanceof WaterBrick && ((WaterBrick)right).isWater)) &&
				(bottom != null && (bottom instanceof WaterBrick && ((WaterBrick)bottom).isWater)) &&
				(left == null || (left instanceof WaterBrick && ((WaterBrick)left).isWater));
	}

	@Override
	public void onDie() {
		// Dying removes the water sprite and stops the sound.
		this.stopWater();
	}

	@Override
	public void onBomb(Bomb bomb) {}

	public void initWater(){
		this.water.setCenterX(this.getCenterX()+6);
		this.water.setCenterY(this.getCenterY()+6);
		// The sprite's active flag follows isWater, so it stays hidden until water starts.
		this.water.active = this.isWater;
		this.waterInitialized = true;
	}
}
