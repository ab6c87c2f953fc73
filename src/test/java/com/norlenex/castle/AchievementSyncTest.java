package com.norlenex.castle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norlenex.engine.BaseObject;
import com.norlenex.engine.feint.OFAchievements;
import com.openfeint.api.resource.Achievement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main menu's start merges the saved achievements with the OpenFeint stand-in, both ways. Its
 * own class: the merge from the stand-in runs only while OFAchievements' process-wide cache is
 * empty, as it is in a fresh process.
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

	@Test
	public void theMenuStartMergesTheSaveAndTheStandInBothWays() {
		Context app = RuntimeEnvironment.getApplication();
		Player earlier = new Player();
		earlier.achievements.add(NEO);
		earlier.saveGame(app);

		// From the save to the stand-in.
		Robolectric.buildActivity(ActivityMainMenu.class).setup();
		assertTrue(unlockedInStandIn(NEO));

		// A new game clears the player's achievements; the next start of the menu brings them back.
		BaseObject.sRegistry.player.reset();
		assertFalse(BaseObject.sRegistry.player.achievements.contains(NEO));
		Robolectric.buildActivity(ActivityMainMenu.class).setup();
		assertTrue(BaseObject.sRegistry.player.achievements.contains(NEO));
		Player saved = new Player();
		saved.loadGame(app);
		assertTrue(saved.achievements.contains(NEO));
	}
}
