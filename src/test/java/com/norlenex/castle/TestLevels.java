package com.norlenex.castle;

import android.graphics.Bitmap;

import com.norlenex.castle.brick.Brick;
import com.norlenex.castle.level.Level;
import com.norlenex.castle.level.LevelLoader;
import com.norlenex.engine.BaseObject;

/**
 * Test support for the rule tests (with the game booted by GameHost): small levels laid out as
 * LevelLoader lays them out, 20 bricks a row, id = index.
 */
final class TestLevels {

	/** Clears lvl, fills it with n plain bricks of life 1 and makes it the loaded level. */
	static <T extends Level> T level(T lvl, int n) {
		ObjectRegistry r = BaseObject.sRegistry;
		lvl.clearAll();
		lvl.bricks = new Brick[n];
		lvl.bricksImage = new int[n];
		for (int i = 0; i < n; i++) {
			lvl.bricks[i] = new Brick(1, -10 + 16 * (i % 20), r.gameThread.gameTop + 16 * (i / 20));
			lvl.bricks[i].width = lvl.bricks[i].height = 16;
			lvl.bricks[i].id = i;
			lvl.bricksImage[i] = 1;
		}
		lvl.brickCount = lvl.activeBrickCount = n;
		lvl.background = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		lvl.initializeBitmaps();
		lvl.isLoaded = true;
		r.level = LevelLoader.lvl = lvl;
		return lvl;
	}

	/** Puts a typed brick (built from the plain one, as the loader does) in its place. */
	static <B extends Brick> B put(Level lvl, B br) {
		lvl.bricks[br.id] = br;
		return br;
	}

	static void specific(Level lvl, int... ids) {
		for (int i : ids) {
			lvl.bricks[i].specific = true;
			lvl.specificCount++;
			lvl.activeSpecificCount++;
		}
	}
}
