/*
 * Level variant where specific bricks must be kept dry while a skull is handled. The goal depends
 * on whether the player already owns the 11_skull item: if so, it waits for activeSpecificCount to
 * reach zero, otherwise it waits for skullCollected. Failure comes from skullMissed or from any
 * specific brick having two or more flooded neighbours.
 */
package com.norlenex.castle.level;

import android.graphics.Canvas;

import com.norlenex.castle.brick.Brick;
import com.norlenex.castle.brick.WaterBrick;
import com.norlenex.engine.BaseObject;

public class SaveFromWaterLevel extends Level {
	public SaveFromWaterLevel( Level lvl ) {
		super(lvl);
	}
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}
	@Override
	public void update(long gameTime, BaseObject parent,long deltaMillis) {
		super.update(gameTime, parent,deltaMillis);
	}
	
	/**
	 * When set, checkFailComplete reports failure without scanning bricks.
	 */
	public boolean skullMissed = false;
	/**
	 * Read as the goal only when the player does not already hold the skull item.
	 */
	public boolean skullCollected = false;
	
	@Override
	public boolean checkGoalComplete() {
		boolean hasSkull = sRegistry.player.hasCollectedItem("11_skull");
		if (hasSkull) { // skull
			return (activeSpecificCount <= 0);
		} else {
			return skullCollected;
		}
	}
	
	@Override
	public boolean checkFailComplete() {
		if (!skullMissed) {
			for (int i=0; i<bricks.length; i++) {
				if (bricks[i].specific) {
					if (isBrickFlooded( bricks[i] )) {
						return true;
					}
				}
			}			
			return false;
		} else {
			return true;
		}
	}
	public boolean isBrickFlooded( Brick br ) {
		int floodedSides = 0;

		if ((br.id != 0) && (br.id % columnCount != 0) && bricks[ br.id-1 ] instanceof WaterBrick && ((WaterBrick)bricks[ br.id-1]).isWater ) floodedSides++;
		if (br.id-columnCount >= 0 && bricks[ br.id-columnCount ] instanceof WaterBrick && ((WaterBrick)bricks[ br.id-columnCount]).isWater) floodedSides++; 
		if ((br.id == 0 || br.id % columnCount != columnCount-1) && br.id+1 <= bricks.length-1 && bricks[ br.id+1 ] instanceof WaterBrick && ((WaterBrick)bricks[ br.id+1]).isWater ) floodedSides++;
		if (br.id+columnCount < bricks.length && bricks[ br.id+columnCount ] instanceof WaterBrick && ((WaterBrick)bricks[ br.id+columnCount]).isWater) floodedSides++;

		return floodedSides > 1;
	}
}
