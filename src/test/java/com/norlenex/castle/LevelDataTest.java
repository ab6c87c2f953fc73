package com.norlenex.castle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.norlenex.castle.level.Level;
import com.norlenex.engine.BaseObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The level data: every level the map lists (and level 0) loads when the map picks it, and plays
 * a few seconds with the dog (or the flying bomb) launched without an error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class LevelDataTest {

	@Test
	public void everyLevelOnTheMapLoadsAndPlays() {
		GameHost.defaultOptions();
		GameHost host = new GameHost();
		assertNotNull("level_0", BaseObject.sRegistry.level);
		LevelItem[] items = BaseObject.sRegistry.levelMap.items;
		List<Integer> loaded = new ArrayList<Integer>();
		for (int n = 1; n < items.length; n++) {
			if (items[n] == null) continue;
			loaded.add(n);
			host.game.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("selected_level", n).putExtra("weapon", "bomb"));
			Level lvl = BaseObject.sRegistry.level;
			assertNotNull("level_" + n + " loads", lvl);
			assertEquals(n, lvl.number);
			assertEquals("level_" + n + " rows of 20", 0, lvl.brickCount % 20);
			host.surface();
			host.press(4);
			host.frames(150);
			assertTrue("level_" + n + " still loaded", lvl.isLoaded);
		}
		assertTrue("levels on the map", loaded.containsAll(Arrays.asList(98, 1, 2, 10, 4, 5, 7, 30, 97)));
	}
}
