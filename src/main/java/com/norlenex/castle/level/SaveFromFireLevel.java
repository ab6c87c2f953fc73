/*
 * Level variant where selected bricks must be kept from burning. initBricks records the indices of
 * bricks flagged specific, and both end checks scan only those. The goal is met once any recorded
 * brick touches a dead or extinguished BurningBrick, and failure comes once any recorded brick is
 * itself burning; either outcome re-enables the water and fire sound flags.
 */
package com.norlenex.castle.level;

import android.graphics.Canvas;

import com.norlenex.castle.CastleSounds;
import com.norlenex.castle.brick.Brick;
import com.norlenex.castle.brick.BurningBrick;
import com.norlenex.engine.BaseObject;

public class SaveFromFireLevel extends Level {
	/**
	 * Indices into bricks of each brick flagged specific, filled by initBricks; both end checks
	 * need it filled first.
	 */
	public int[] specificBricks;
	public SaveFromFireLevel( Level lvl ) {
		super(lvl);
		flyingBombs = false;
		CastleSounds.fireSoundDisabled = true;
		CastleSounds.stopFireSound();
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
		int result = 0;
		for (int i=0; i<specificBricks.length; i++) {
			if (isBrickExtinguished( bricks[specificBricks[i]] )) {
				result++;
			}
		}	

		if (result>0) {
			CastleSounds.waterSoundDisabled = false;
			CastleSounds.fireSoundDisabled = false;
		}
		return (result>0);
	}
	@Override
	public boolean checkFailComplete() {
		boolean burnt = false;
		for (int i=0; i<specificBricks.length; i++) {
			// Each specific brick must be a BurningBrick or this cast throws.
			if ( ((BurningBrick)bricks[specificBricks[i]]).isBurning) {
				CastleSounds.waterSoundDisabled = false;
				CastleSounds.fireSoundDisabled = false;
				return true;
			}
		}	
		return burnt;
	}
	public boolean isBrickExtinguished( Brick br ) {
		int extinguishedSides = 0;

		// Counts the four edge neighbours that are dead or extinguished BurningBricks; with
		// columnCount 10, id 20 sits in the first column so the left test is skipped, and id 19
		// sits in the last column so the right test is skipped.
		if ((br.id != 0) && (br.id % columnCount != 0) && bricks[ br.id-1 ] instanceof BurningBrick && (bricks[br.id-1].dead || ((BurningBrick)bricks[ br.id-1]).extinguished) ) extinguishedSides++;
		if (br.id-columnCount >= 0 && bricks[ br.id-columnCount ] instanceof BurningBrick && (bricks[br.id-columnCount].dead || ((BurningBrick)bricks[ br.id-columnCount]).extinguished) ) extinguishedSides++; 
		if ( (br.id == 0 || br.id % columnCount != columnCount-1) && br.id+1 <= bricks.length-1 && bricks[ br.id+1 ] instanceof BurningBrick && (bricks[br.id+1].dead || ((BurningBrick)bricks[ br.id+1]).extinguished) ) extinguishedSides++;
		if (br.id+columnCount < bricks.length && bricks[ br.id+columnCount ] instanceof BurningBrick && (bricks[br.id+columnCount].dead || ((BurningBrick)bricks[ br.id+columnCount]).extinguished) ) extinguishedSides++;

		return extinguishedSides > 0;
	}
	@Override
	public void initBricks() {
		super.initBricks();
		// specificCount must equal the number of bricks flagged specific for this fill to line up.
		specificBricks = new int[specificCount];
		int curr = 0;
		for (int i=0; i<bricks.length; i++) {
			if (bricks[i].specific) {
				specificBricks[curr] = i;
				curr++;				
			}	
		}
	}
}
