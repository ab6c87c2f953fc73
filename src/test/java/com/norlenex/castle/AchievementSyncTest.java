package com.norlenex.castle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norlenex.engine.BaseObject;
import com.norlenex.engine.feint.OFAchievements;
import com.openfeint.api.resource.Achievement;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main menu's start merges the saved achievements with the OpenFeint stand-in, both ways, on
 * a thread of its own; the merge from the stand-in runs even while OFAchievements holds a cached
 * list.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementSyncTest {

	private static final String NEO = "com.norlenex.castle.neo";

	private static boolean unlockedInStandIn(String id) {
		Achievement a = OFAchievements.getAchievement(id);
		a.load(new Achievement.LoadCB() {
			@Override
			public void onSuccess() {
			}
		});
		return a.isUnlocked;
	}

	/** Waits up to 5 s for the menu's sync thread. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void theMenuStartMergesTheSaveAndTheStandInBothWays() throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		Player earlier = new Player();
		earlier.achievements.add(NEO);
		earlier.saveGame(app);

		// From the save to the stand-in.
		Robolectric.buildActivity(ActivityMainMenu.class).setup();
		await(() -> unlockedInStandIn(NEO));

		// A new game clears the player's achievements; the next start of the menu brings them back,
		// with the stand-in's list already cached.
		OFAchievements.loadAchievements();
		assertFalse(OFAchievements.achievements.isEmpty());
		BaseObject.sRegistry.player.reset();
		assertFalse(BaseObject.sRegistry.player.achievements.contains(NEO));
		Robolectric.buildActivity(ActivityMainMenu.class).setup();
		await(() -> {
			Player saved = new Player();
			saved.loadGame(app);
			return saved.achievements.contains(NEO);
		});
		assertTrue(BaseObject.sRegistry.player.achievements.contains(NEO));
	}
}
