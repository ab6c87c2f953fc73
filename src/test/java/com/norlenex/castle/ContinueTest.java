package com.norlenex.castle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.norlenex.engine.BaseObject;
import com.norlenex.engine.GameStateSerializer;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Continue: a finished level saves the player; the menu enables Continue once a save exists,
 * also when the player comes back from a first game; Continue in a fresh start brings the
 * progress back and opens the treasure map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class ContinueTest {

	@Test
	public void aSavedGameContinuesOnTheMapInAFreshStart() throws Exception {
		GameHost.defaultOptions();
		ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
		assertFalse("no save", menu.findViewById(R.id.continue_game).isEnabled());

		// a first game: level 0 is finished, a quest taken, items bought
		menu.findViewById(R.id.new_game).performClick();
		IntentForResult intro = shadowOf(menu).getNextStartedActivityForResult();
		shadowOf(menu).receiveResult(intro.intent, Activity.RESULT_OK, null);
		IntentForResult game = gameStartedBy(menu);
		assertFalse(ActivityGame.loadGame);
		GameHost host = new GameHost();
		Player player = BaseObject.sRegistry.player;
		GameHost.breakAllBricks();
		host.answer(host.untilDialog("dialogIdn", "finish", 1500));
		player.addItem("candle", 2);
		player.money = 321;
		player.lives = 5;
		player.newQuest("abandoned_house");

		// back in the menu, which started the game for a result
		shadowOf(menu).receiveResult(game.intent, Activity.RESULT_CANCELED, null);
		assertTrue("save made by the game", menu.findViewById(R.id.continue_game).isEnabled());

		// a fresh start of the process: the menu loads the player from the save
		BaseObject.sRegistry.player = null;
		menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
		player = BaseObject.sRegistry.player;
		assertEquals(321, player.money);
		assertEquals(5, player.lives);
		assertEquals(2, player.getItemCount("candle"));
		assertEquals(0, player.getLevelStatus(0));
		assertEquals(1, player.getLevelStatus(98));
		assertEquals(98, player.currentLevel);
		assertTrue(((Map) player.quests.get("abandoned_house")) != null);

		menu.findViewById(R.id.continue_game).performClick();
		gameStartedBy(menu);
		assertTrue(ActivityGame.loadGame);
		host = new GameHost();
		IntentForResult map = shadowOf(host.game).getNextStartedActivityForResult();
		assertEquals(ActivityTreasureMap.class.getName(), map.intent.getComponent().getClassName());
		assertEquals(7, map.requestCode);
		assertEquals(98, BaseObject.sRegistry.level.number);
		assertEquals(321, BaseObject.sRegistry.player.money);
	}

	@Test
	public void anUnreadableSaveGivesAFreshPlayer() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), GameStateSerializer.DIR_NAME);
		dir.mkdirs();
		FileWriter out = new FileWriter(new File(dir, Player.SAVE_NAME));
		out.write("not a save");
		out.close();

		BaseObject.sRegistry.player = null;
		ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
		Player player = BaseObject.sRegistry.player;
		assertEquals(new Player().money, player.money);
		assertEquals(1, player.currentLevel);
		assertTrue("the file is there", menu.findViewById(R.id.continue_game).isEnabled());
	}

	/** The menu starts the game from a worker thread; waits for that start. */
	private static IntentForResult gameStartedBy(ActivityMainMenu menu) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			IntentForResult r = shadowOf(menu).getNextStartedActivityForResult();
			if (r != null && r.intent.getComponent().getClassName().equals(ActivityGame.class.getName())) {
				assertTrue("for a result, not routed as a conversation", r.requestCode >= 0 && r.requestCode != 6);
				shadowOf(Looper.getMainLooper()).idle();
				return r;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("ActivityGame not started for a result");
	}
}
