/*
 * Level variant whose end is decided by flooding: the goal check returns false on every call, and
 * the fail check looks at the first WaterBrick among indices 60 to 79 and fails once that brick
 * holds water. A helper reports whether a brick has at least two water-filled edge neighbours.
 */
package com.norlenex.castle.level;

import android.graphics.Canvas;

import com.norlenex.castle.brick.Brick;
import com.norlenex.castle.brick.WaterBrick;
import com.norlenex.engine.BaseObject;

public class SaveFromWater2Level extends Level {
	public SaveFromWater2Level( Level lvl ) {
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
	@Override
	public boolean checkGoalComplete() {
		return false;
	}
	@Override
	public boolean checkFailComplete() {
		// only the first water brick among bricks 60..79 decides
		boolean flooded = false;
		// Needs bricks to hold at least 80 entries; with no WaterBrick in this range the level
		// does not fail.
		for (int i=60; i<80; i++) {
			if (bricks[i] instanceof WaterBrick) {
				flooded= ((WaterBrick)bricks[i]).isWater;
				break;
			}
		}
		return flooded;
	}
	public boolean isBrickFlooded( Brick br ) {
		int floodedSides = 0;

		if ((br.id != 0) && (br.id % columnCount != 0) && bricks[ br.id-1 ] instanceof WaterBrick && ((WaterBrick)bricks[ br.id-1]).isWater ) floodedSides++;
		if (br.id-columnCount >= 0 && bricks[ br.id-columnCount ] instanceof WaterBrick && ((WaterBrick)bricks[ br.id-columnCount]).isWater) floodedSides++; 
		if ((br.id == 0 || br.id % columnCount != columnCount-1) && br.id+1 <= bricks.length-1 && bricks[ br.id+1 ] instanceof WaterBrick && ((WaterBrick)bricks[ br.id+1]).isWater ) floodedSides++;
		if (br.id+columnCount < bricks.length && bricks[ br.id+columnCount ] instanceof WaterBrick && ((WaterBrick)bricks[ br.id+columnCount]).isWater) floodedSides++;

		// Two or more flooded sides are needed, so one wet neighbour is not enough.
		return floodedSides > 1;
	}
}
