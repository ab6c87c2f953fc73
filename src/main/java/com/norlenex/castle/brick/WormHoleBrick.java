/*
 * Swallows the dog on contact and later releases it next to a randomly chosen live wormhole.
 * updatePhysics tests a collision sprite kept centred on the brick. onDogHit cancels the life loss
 * and, outside a 1000 ms cooldown, parks the dog off-screen. After inHoleTime, update gathers the
 * other live wormholes and places the dog diagonally beside one of them with random directions.
 */
package com.norlenex.castle.brick;

import android.os.SystemClock;

import com.norlenex.castle.Bomb;
import com.norlenex.castle.Cache;
import com.norlenex.castle.R;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.Sprite;

public class WormHoleBrick extends Brick {

	public boolean dogInside = false;
	public long inHoleStart, inHoleEnd;
	public long inHoleTime;

	public int[] otherHoles;
	public int otherHoleCount;
	
	public Sprite collisionSprite;

	public WormHoleBrick(Brick brick) {
		super(brick);
		// nextInt(2) yields 0 or 1, so the dog waits either 1000 or 2000 ms.
		this.inHoleTime = (sRegistry.random.nextInt(2)+1)*1000;
		this.otherHoles = new int[10];
		this.otherHoleCount = 0;
		// Re-centred on the brick in every update; this sprite, not the brick, is what the dog
		// must touch.
		this.collisionSprite = new Sprite(Cache.getInstance().getBitmap(R.drawable.default_8));
	}

	@Override
	public void update(long gameTime, BaseObject parent) {
		this.collisionSprite.setCenterX(this.getCenterX());
		this.collisionSprite.setCenterY(this.getCenterY());
		super.update(gameTime,parent);
		// after the wait, throw the dog out of a random other live wormhole
		if(this.dogInside && gameTime > this.inHoleStart+this.inHoleTime) {
			for(int i = 0; i < sRegistry.level.bricks.length; i++){
				if(sRegistry.level.bricks[i] instanceof WormHoleBrick &&
						!sRegistry.level.bricks[i].dead && this.id != i){
					this.otherHoles[this.otherHoleCount] = sRegistry.level.bricks[i].id;
					this.otherHoleCount+=1;
				}
			}
			// With no other live wormhole the dog comes back out of this one.
			int newHole = this.otherHoleCount > 0 ? this.otherHoles[sRegistry.random.nextInt(this.otherHoleCount)] : this.id;
			sRegistry.dog.xDir = (sRegistry.random.nextInt(2)==0?-1:1);
			sRegistry.dog.yDir = (sRegistry.random.nextInt(2)==0?-1:1);
			// With xDir -1, the dog lands one brick width to the left of the target brick's x.
			sRegistry.dog.setCenterX(sRegistry.level.bricks[newHole].x+sRegistry.dog.xDir*this.width);
			sRegistry.dog.setCenterY(sRegistry.level.bricks[newHole].y+sRegistry.dog.yDir*this.height);
			sRegistry.dog.updateDir();
			sRegistry.dog.inHole = false;
			this.dogInside = false;
			this.inHoleEnd = gameTime;
		}
	}

	@Override
	public boolean updatePhysics() {
		if(this.life > 0) {
			int hitSide = this.collisionSprite.checkCollisionSide(sRegistry.dog.collisionSprite);
			if(hitSide != 0){
				this.modifyLife(-sRegistry.dog.power);
				this.onDogHit(hitSide);
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onDogHit(int hitSide){
		// Adds back the power that updatePhysics just subtracted, so a hit leaves the wormhole's
		// life unchanged.
		this.life += sRegistry.dog.power;
		this.inHoleStart = SystemClock.uptimeMillis();
		// A hit within 1000 ms of the last exit still counts as a hit but does not swallow the dog
		// again.
		if(this.inHoleStart-this.inHoleEnd >= 1000){
			this.dogInside = true;
			sRegistry.dog.inHole = true;
			// Clearing the count lets update rebuild the list of other holes from scratch at exit.
			this.otherHoleCount = 0;
			// Parks the dog at -100, -100 while it waits inside.
			sRegistry.dog.x = -100;
			sRegistry.dog.y = -100;
			sRegistry.dog.updateDir();
		}
	}
	
	@Override
	public void onBomb(Bomb bomb){}

}
