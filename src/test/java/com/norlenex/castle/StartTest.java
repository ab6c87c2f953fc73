/*
 * Checks the splash activity's two ways out to the main menu: a 2 s timer or a touch. It also
 * checks that a touch or Back leaves no timer to fire later. Time moves forward only by idling
 * Robolectric's paused main looper. Started activities are read from the shadow's queue, where
 * null means none was started.
 */
package com.norlenex.castle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: the splash screen leaves for the main menu after 2 s or on the first touch; Back
 * leaves it without the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensTheMainMenuAfterTwoSeconds() {
		KilgamoreCastle splash = Robolectric.buildActivity(KilgamoreCastle.class).setup().get();
		// At 1900 ms the delay has not passed, so nothing is started; another 200 ms then passes
		// the 2000 ms mark.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ActivityMainMenu.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class, next).setup().get();
		int[] buttons = { R.id.new_game, R.id.continue_game, R.id.profile, R.id.achievements, R.id.options, R.id.credits };
		for (int id : buttons) {
			assertEquals(View.VISIBLE, ((Button) menu.findViewById(id)).getVisibility());
		}
		// With no save the continue button is disabled, while new game stays enabled.
		assertFalse("no save yet", menu.findViewById(R.id.continue_game).isEnabled());
		assertTrue(menu.findViewById(R.id.new_game).isEnabled());
	}

	@Test
	public void aTouchLeavesTheSplashAtOnceAndOnlyOnce() {
		KilgamoreCastle splash = Robolectric.buildActivity(KilgamoreCastle.class).setup().get();
		long now = SystemClock.uptimeMillis();
		// A single down event is enough to start the menu at once.
		splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		assertEquals(ActivityMainMenu.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// Idling well past the 2 s mark shows the pending timer was dropped, since a second start
		// would appear in the queue here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull("the timer no longer fires", shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void backDuringTheSplashOpensNoMenu() {
		ActivityController<KilgamoreCastle> splash = Robolectric.buildActivity(KilgamoreCastle.class).setup();
		// Back followed by the full teardown must also drop the timer, so nothing starts even
		// after 3 s.
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
