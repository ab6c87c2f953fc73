/*
 * Checks engine pieces on their own, without the game. It covers AStarPathFinder on a small grid
 * and AnimationSet's lookup of the child running at a given time. It also covers the Conversions
 * and ReflectionUtils calls that read and write object properties by name. Holder gives reflection
 * one property reachable only through a setter and one plain Date field.
 */
package com.norlenex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.norlenex.engine.util.Conversions;
import com.norlenex.engine.util.ReflectionUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The engine's own rules: the path finder, an animation set's timing (Android's Interpolator,
 * drawn natively), and the conversions that reflection reads and writes values through.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {

	/** A property reached through its setter alone, and a field read back as a date. */
	public static class Holder {
		/**
		 * This field is named unlike its setter, so setting "shown" can only succeed through
		 * setShown.
		 */
		private Boolean on;
		private Date at;
		/**
		 * A known starting value for getFieldDateValue to read back.
		 */
		private Date created = new Date(1000L);

		public void setShown(Boolean shown) {
			on = shown;
		}

		public void setStarted(Date started) {
			at = started;
		}
	}

	@Test
	public void aPathGoesRoundTheWallTheShortestWayVisitingEachCellOnce() {
		// Five columns by three rows, where the 0 cells form a wall two cells high in the middle
		// column; the only way from (0,0) to (4,0) runs through the bottom row.
		int[] map = {
				1, 1, 0, 1, 1,
				1, 1, 0, 1, 1,
				1, 1, 1, 1, 1 };
		AStarPathFinder finder = new AStarPathFinder(0, 0, 4, 0, map, 5);
		finder.findPath();
		AStarPathFinder.PathNode node = finder.closed.get(finder.closed.size() - 1);
		assertEquals(4, node.x);
		assertEquals(0, node.y);
		// Down 2, across 4 and up 2 make 8 steps at 10 each, so G is 80 and the parent chain has 8
		// links.
		assertEquals("down round the wall and up: 8 steps", 80, node.G);
		int steps = 0;
		for (; node.parent != null; node = node.parent) steps++;
		assertEquals(8, steps);
		Set<String> cells = new HashSet<String>();
		for (AStarPathFinder.PathNode closed : finder.closed) cells.add(closed.x + "," + closed.y);
		// No cell appears twice in the closed list.
		assertEquals(finder.closed.size(), cells.size());
	}

	@Test
	public void anAnimationSetHandsTheRightChildItsOwnTime() {
		AnimationSet set = new AnimationSet();
		Animator first = new Animator(0f, 1f, 300);
		Animator second = new Animator(10f, 20f, 100);
		set.add(first);
		set.add(second);
		// The first child spans 0 to 300 ms, so 350 ms lies 50 ms into the 100 ms second child,
		// halfway from 10 to 20.
		assertSame(second, set.findAnim(350));
		assertEquals("50 ms into the second", 15f, set.getValue(350), 0.01f);
	}

	@Test
	public void datesAndBooleansPassThroughReflectionAsTheyAre() {
		Calendar noon = Calendar.getInstance();
		noon.setTime(Conversions.parseDate("2026-12-18 12:30:00", null));
		assertEquals(12, noon.get(Calendar.HOUR_OF_DAY));

		Holder holder = new Holder();
		// Holder has no field named shown, so the value goes through setShown into on; "started"
		// likewise reaches at through setStarted.
		ReflectionUtils.setFieldValue(holder, "shown", Boolean.TRUE);
		assertEquals(Boolean.TRUE, holder.on);
		Date date = new Date(5000L);
		ReflectionUtils.setFieldValue(holder, "started", date);
		assertEquals(date, holder.at);
		assertEquals(new Date(1000L), ReflectionUtils.getFieldDateValue(holder, "created"));
	}
}
