/*
 * Checks the treasure map activity and the level rules beneath it, and supplies the shared helpers
 * the shop test also uses. newPlayer resets the static registry so each test begins from a fresh
 * save, complete replays level completions in order, and openMap builds the activity. Touches go
 * straight to the TreasureMap view's onTouchEvent at each button's drawn spot. Results are read
 * from the shadow's started-for-result queue. The path from the map to the weapons screen and back
 * is traced by feeding the weapons result into the map with receiveResult.
 */
package com.norlenex.castle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlenex.engine.BaseObject;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The treasure map and the weapons screen: which levels show, what a tap opens, the weapon pick
 * going back through the map, panning, quitting, and the unlocking and requirement rules.
 */
@RunWith(RobolectricTestRunner.class)
public class TreasureMapTest {

	/** A new player with fresh catalogues, as the menu's loadGame leaves them; the context is the one the game's bootstrap sets. */
	static Player newPlayer() {
		// The registry is static and outlives each test, so the context is set and the three
		// catalogues are nulled before loadGame builds them again; otherwise one test's unlocks
		// and purchases would carry into the next.
		Context app = RuntimeEnvironment.getApplication();
		BaseObject.sRegistry.context = app;
		BaseObject.sRegistry.levelMap = null;
		BaseObject.sRegistry.shop = null;
		BaseObject.sRegistry.quests = null;
		BaseObject.sRegistry.player = new Player();
		BaseObject.sRegistry.player.loadGame(app);
		return BaseObject.sRegistry.player;
	}

	/** Plays levels 0, 98, ... in order, as finishing them in the game does. */
	static void complete(Player player, int... levels) {
		// Levels are completed one by one in the order given, so later ones see what the earlier
		// ones unlocked; for example, 0, 98, 1 opens level 2.
		for (int level : levels) {
			player.levelCompleted(level, 60000);
		}
	}

	/** The map as the game opens it (request 7, no extras). */
	static ActivityTreasureMap openMap() {
		return Robolectric.buildActivity(ActivityTreasureMap.class, new Intent()).setup().get();
	}

	/**
	 * Each synthetic event has the same down and event time.
	 */
	private static void touch(TreasureMap map, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		map.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A tap where the level's button is drawn. */
	private static void tap(TreasureMap map, int level) {
		TreasureMap.LevelButton button = map.levelButtons[level];
		// The button's map position minus its pan offset gives the screen point where it is drawn;
		// down and up at the same point read as a tap, not a drag.
		touch(map, MotionEvent.ACTION_DOWN, button.x - button.modifierX, button.y - button.modifierY);
		touch(map, MotionEvent.ACTION_UP, button.x - button.modifierX, button.y - button.modifierY);
	}

	@Test
	public void aTapOnAnOpenLevelChecksItsRequirementAndOpensTheWeapons() {
		Player player = newPlayer();
		complete(player, 0, 98);
		// Setting both flags makes the middle label show both notices, joined by a newline.
		player.newQuests = true;
		player.newShopItems = true;

		ActivityTreasureMap map = openMap();
		assertEquals(map.getString(R.string.new_quests) + "\n" + map.getString(R.string.new_items),
				((TextView) map.findViewById(R.id.treasuremap_middle)).getText().toString());
		TreasureMap treasureMap = map.treasureMap;
		// Completing 0 and 98 leaves 98 at status 0, level 1 after it at 1, and level 2 at 2.
		assertEquals("completed", 0, treasureMap.levelButtons[98].status);
		assertEquals("next of a completed level", 1, treasureMap.levelButtons[1].status);
		assertEquals("locked", 2, treasureMap.levelButtons[2].status);

		tap(treasureMap, 2);
		assertNull("a locked level ignores taps", shadowOf(map).getNextStartedActivityForResult());

		// Level 1 has a candle requirement, so without a candle the tap starts the darkness dialog
		// with request 6 instead of the weapons screen.
		tap(treasureMap, 1);
		IntentForResult noEntry = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(6, noEntry.requestCode);
		assertEquals("dark hall needs a candle", "dialog_darkness", noEntry.intent.getStringExtra("fullDialogIdn"));

		// Once the candle is bought, the same tap starts ActivityWeapons with request 9 and passes
		// the level in selected_level.
		assertTrue(player.buyItem("candle"));
		tap(treasureMap, 1);
		IntentForResult weapons = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(9, weapons.requestCode);
		assertEquals(ActivityWeapons.class.getName(), weapons.intent.getComponent().getClassName());
		assertEquals(1, weapons.intent.getIntExtra("selected_level", -1));
	}

	@Test
	public void theWeaponPickUsesUpTheRequirementAndReturnsThroughTheMap() {
		Player player = newPlayer();
		complete(player, 0, 98);
		// The map lies over a running game, whose thread shows the "item used" toast.
		Robolectric.buildActivity(ActivityGame.class).setup();
		// Buying two candles means using one still leaves a count to check; the starting 100 money
		// covers 15 + 15 + 20.
		assertTrue(player.buyItem("candle"));
		assertTrue(player.buyItem("candle"));
		assertTrue(player.buyItem("fire_bomb"));

		ActivityTreasureMap map = openMap();
		tap(map.treasureMap, 1);
		IntentForResult toWeapons = shadowOf(map).getNextStartedActivityForResult();
		ActivityWeapons weapons = Robolectric.buildActivity(ActivityWeapons.class, toWeapons.intent).setup().visible().get();
		assertEquals(weapons.getString(R.string.level) + ": Dark hall", ((TextView) weapons.findViewById(R.id.level_text)).getText().toString());
		ListView list = (ListView) weapons.findViewById(R.id.weapons_list);
		// Only owned weapons are offered: the bomb and the fire bomb just bought.
		assertEquals(Arrays.asList("bomb", "fire_bomb"), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
		assertEquals(2, list.getCount());

		// The looper is idled so that the list lays out its rows before getChildAt.
		shadowOf(Looper.getMainLooper()).idle();
		View fireBombRow = list.getChildAt(1);
		assertEquals("Fire bomb (" + weapons.getString(R.string.you_own) + ": 1)",
				((TextView) fireBombRow.findViewById(R.id.weapon_description)).getText().toString());
		// Picking a weapon finishes the screen with the level and the weapon, and uses up one
		// candle for the level's requirement, taking the count from 2 to 1. The toast is posted,
		// so the looper is idled again before it is read.
		list.performItemClick(fireBombRow, 1, list.getItemIdAtPosition(1));

		assertTrue(weapons.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(weapons).getResultCode());
		Intent picked = shadowOf(weapons).getResultIntent();
		assertEquals(1, picked.getIntExtra("selected_level", -1));
		assertEquals("fire_bomb", picked.getStringExtra("weapon"));
		assertEquals("one candle used", 1, player.getItemCount("candle"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Candle (1)", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_description)).getText().toString());

		// Feeding the weapons result back into the map makes it finish with the same two extras
		// for its own caller.
		shadowOf(map).receiveResult(toWeapons.intent, Activity.RESULT_OK, picked);
		assertTrue(map.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		assertEquals(1, shadowOf(map).getResultIntent().getIntExtra("selected_level", -1));
		assertEquals("fire_bomb", shadowOf(map).getResultIntent().getStringExtra("weapon"));
	}

	@Test
	public void aDragPansTheMapByTheLengthOfEachStep() {
		complete(newPlayer(), 0);
		TreasureMap treasureMap = openMap().treasureMap;
		// The starting top is read first, because the pan moves the rect from wherever the layout
		// put it.
		int top = treasureMap.bitmapRect.top;

		touch(treasureMap, MotionEvent.ACTION_DOWN, 200, 100);
		touch(treasureMap, MotionEvent.ACTION_MOVE, 200, 110);
		// Each step pans by its length squared over 100: a 10 px step gives 100 / 100 = 1, and a
		// 20 px step then gives 400 / 100 = 4 more, 5 in all.
		assertEquals("a 10 px step pans 10 * 10 / 100 px", top - 1, treasureMap.bitmapRect.top);
		touch(treasureMap, MotionEvent.ACTION_MOVE, 200, 130);
		assertEquals("a 20 px step pans 20 * 20 / 100 px", top - 5, treasureMap.bitmapRect.top);
		// Buttons follow the pan at half its distance, so button 98's vertical offset is half the
		// new top.
		assertEquals(treasureMap.bitmapRect.top / 2, treasureMap.levelButtons[98].modifierY);
	}

	/**
	 * Native graphics make the bitmap hold real pixels, so getPixel can tell a baked button from
	 * the background.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theBakedMapShowsItsButtonsAndTakesATapAtOnce() {
		complete(newPlayer(), 0);
		ActivityTreasureMap activity = openMap();
		TreasureMapNew map = new TreasureMapNew(activity);
		map.drawToBitmap();
		TreasureMapNew.LevelButton button = map.levelButtons[98];
		// Buttons are baked at twice their coordinates, so the pixel at double the button's place
		// must differ from the plain map image's pixel there.
		int bx = (int) button.x * 2, by = (int) button.y * 2;
		assertNotEquals("baked in at twice its place", Cache.getInstance().getBitmap(R.drawable.treasure_map).getPixel(bx, by), map.bitmap.getPixel(bx, by));

		long now = SystemClock.uptimeMillis();
		// The tap point undoes the pan, dividing the rect offset by zoom to bring it back into the
		// button's coordinate space.
		float x = button.x - map.bitmapRect.left / map.zoom, y = button.y - map.bitmapRect.top / map.zoom;
		map.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(98, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("selected_level", -1));
	}

	@Test
	public void backAsksWhetherToQuitTheGameAndTheVolumeKeysPassOn() {
		complete(newPlayer(), 0);
		ActivityTreasureMap map = openMap();
		// Volume keys return false, so the system still handles them.
		assertFalse("left to the system", map.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		// Back opens the quit dialog; its negative button only dismisses it and leaves the map
		// running.
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog quit = ShadowDialog.getLatestDialog();
		assertEquals(map.getString(R.string.quit_game_dialog_message), ((TextView) quit.findViewById(R.id.message)).getText().toString());
		quit.findViewById(R.id.negativeButton).performClick();
		assertFalse(quit.isShowing());
		assertFalse(map.isFinishing());

		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The positive button finishes the map with RESULT_OK and exit_game set to true.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(map.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		assertTrue(shadowOf(map).getResultIntent().getBooleanExtra("exit_game", false));
	}

	@Test
	public void nextLevelsFollowTheDataAndHiddenLevelsWaitForTheirQuestOrKey() {
		Player player = newPlayer();
		LevelMap levelMap = BaseObject.sRegistry.levelMap;
		// Next levels come from the level data: 0 leads to 98, and 2 leads to 10, with 97 hidden
		// until the player holds an ah_key.
		assertEquals(Arrays.asList(levelMap.items[98]), levelMap.getNextLevels(0));
		assertEquals("97 is hidden", Arrays.asList(levelMap.items[10]), levelMap.getNextLevels(2));
		player.addItem("ah_key", 1);
		assertEquals("the key shows 97", Arrays.asList(levelMap.items[10], levelMap.items[97]), levelMap.getNextLevels(2));

		// Completing through 2 opens level 10, which starts the anchorite_spider quest at status
		// 0; completing 10 raises it to 1, and only questCompleted shows 23 beside 4.
		complete(player, 0, 98, 1, 2);
		assertEquals("level 10 open: the anchorite's quest starts", 0, player.getQuestStatus("anchorite_spider"));
		complete(player, 10);
		assertEquals("the spider's story makes it completable", 1, player.getQuestStatus("anchorite_spider"));
		assertEquals("23 is hidden", Arrays.asList(levelMap.items[4]), levelMap.getNextLevels(10));
		player.questCompleted("anchorite_spider");
		assertEquals("the quest done shows 23", Arrays.asList(levelMap.items[4], levelMap.items[23]), levelMap.getNextLevels(10));

		TreasureMap treasureMap = openMap().treasureMap;
		// The map's statuses agree: 10 is done; 4, 23 and 97 are open; and 5 is still locked
		// because 4 is not done.
		assertEquals(0, treasureMap.levelButtons[10].status);
		assertEquals(1, treasureMap.levelButtons[4].status);
		assertEquals(1, treasureMap.levelButtons[23].status);
		assertEquals(1, treasureMap.levelButtons[97].status);
		assertEquals("nothing after 4 yet", 2, treasureMap.levelButtons[5].status);
	}

	@Test
	public void requirementsCountEachItemAndAOneTimeRequirementOnlyTheFirstTime() {
		Player player = newPlayer();
		complete(player, 0);
		TreasureMap treasureMap = openMap().treasureMap;
		assertTrue("no requirement", treasureMap.checkRequirement(BaseObject.sRegistry.levelMap.items[98]));

		// A hand-built level whose requirement is a comma list matched to the counts by position:
		// 2 candles and 150 gold, where gold is checked against player.money.
		LevelItem twoItems = new LevelItem();
		twoItems.number = 1;
		twoItems.requirement = "candle,gold";
		twoItems.requirementCounts = new int[] { 2, 150 };
		player.addItem("candle", 2);
		// Two candles are held, but the money is only the 100 the new player starts with, so the
		// gold part fails.
		assertFalse("100 gold is short", treasureMap.checkRequirement(twoItems));
		player.money = 150;
		assertTrue(treasureMap.checkRequirement(twoItems));
		player.dropItems("candle", 1);
		assertFalse("one candle is short", treasureMap.checkRequirement(twoItems));

		// A one-time requirement is still checked until the level has been played; levelFailed
		// counts as played, after which the requirement passes even with one candle.
		twoItems.requirementOneTime = true;
		assertFalse(treasureMap.checkRequirement(twoItems));
		player.levelFailed(1);
		assertTrue("played once: no longer asked", treasureMap.checkRequirement(twoItems));
	}
}
