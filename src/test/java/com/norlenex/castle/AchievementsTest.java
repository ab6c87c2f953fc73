/*
 * Robolectric tests for achievements. The first adds two achievements to the registry's player,
 * opens the achievements screen through the menu's button, and checks the order of the rows and
 * how locked, unlocked and secret ones look. The second lets Player.addMoney cross a gold
 * threshold and checks the toast, the save and the unlock on OpenFeint's Achievement API, and that
 * a later call adds no second toast.
 */
package com.norlenex.castle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlenex.engine.BaseObject;
import com.norlenex.engine.feint.OFAchievements;
import com.openfeint.api.resource.Achievement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The achievements screen, and unlocking an achievement during a game.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Reads which drawable resource the row's icon was created from, through Robolectric's shadow
	 * of that drawable.
	 */
	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.award_item_image)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theScreenListsEveryAchievementUnlockedLockedOrSecret() {
		// The screen reads BaseObject.sRegistry.player, so the achievements are added to that
		// player once the menu is set up.
		ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
		BaseObject.sRegistry.player.achievements.add("com.norlenex.castle.neo");
		BaseObject.sRegistry.player.achievements.add("com.norlenex.castle.giantworm");
		menu.findViewById(R.id.achievements).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(ActivityAchievements.class.getName(), next.getComponent().getClassName());
		ActivityAchievements screen = Robolectric.buildActivity(ActivityAchievements.class, next).setup().get();

		ListView list = (ListView) screen.findViewById(R.id.award_items_list);
		ListAdapter rows = list.getAdapter();
		// There is one row per id in the id list's order, whether unlocked or not.
		assertEquals(OFAchievements.achievementIdsList.length, rows.getCount());
		for (int i = 0; i < rows.getCount(); i++) {
			assertEquals(OFAchievements.achievementIdsList[i], ((OFAchievements.LocalAchievement) rows.getItem(i)).textId);
		}

		// Row 0 is locked, so its name is shown disabled and it gets the disabled icon.
		View locked = rows.getView(0, null, list); // total_noob
		assertEquals("Total n00b", text(locked, R.id.award_item_name));
		assertFalse(locked.findViewById(R.id.award_item_name).isEnabled());
		assertEquals(R.drawable.achievement_disabled_32, icon(locked));

		View unlocked = rows.getView(9, null, list); // neo
		assertEquals("Neo", text(unlocked, R.id.award_item_name));
		assertTrue(unlocked.findViewById(R.id.award_item_description).isEnabled());
		assertEquals(R.drawable.achievement_32, icon(unlocked));

		// A secret locked achievement hides its name and description as "???". Row 8, secret but
		// unlocked by the giantworm id added above, shows its real name.
		View secret = rows.getView(7, null, list); // giantspider, secret and locked
		assertEquals("???", text(secret, R.id.award_item_name));
		assertEquals("???", text(secret, R.id.award_item_description));
		assertEquals("Worm's Armageddon", text(rows.getView(8, null, list), R.id.award_item_name)); // secret, unlocked
	}

	@Test
	public void anUnlockShowsAToastIsSavedAndReachesOpenFeint() {
		Context app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(ActivityGame.class).setup();
		BaseObject.sRegistry.context = app;
		Player player = new Player();

		// 1000 money unlocks gold1 ("Gold digger"). The main looper is idled so that anything
		// posted to it has run before the toasts are counted.
		player.addMoney(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		CustomToast toast = (CustomToast) ShadowToast.getLatestToast();
		assertEquals("Gold digger", toast.titleView.getText().toString());
		assertEquals(app.getString(R.string.achievement_unlocked), toast.messageView.getText().toString());

		// A fresh Player loaded from storage shows that the unlock was written to the save, not
		// only held in memory.
		Player saved = new Player();
		saved.loadGame(app);
		assertTrue(saved.achievements.contains("com.norlenex.castle.gold1"));
		Achievement remote = OFAchievements.getAchievement("com.norlenex.castle.gold1");
		// The achievement is loaded through the Achievement API before its isUnlocked flag is
		// read.
		remote.load(new Achievement.LoadCB() {
			@Override
			public void onSuccess() {
			}
		});
		assertTrue(remote.isUnlocked);

		// More money runs the threshold check again; the toast count staying at 1 shows that an
		// achievement already held is passed over.
		player.addMoney(10);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("an achievement is unlocked once", 1, ShadowToast.shownToastCount());
	}
}
