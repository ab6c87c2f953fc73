package com.norlenex.castle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norlenex.engine.BaseObject;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * A level ends: its goal met opens its finish conversation, whose result completes the level
 * (saved) and opens the treasure map; its fail rule opens the fail conversation, whose result
 * fails the level; a fall with no lives left opens dialog_gameover. Each ends on the map
 * (request 7), from which the next level is picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class GameEndTest {

	@Test
	public void goalFailAndGameOverEachLeadToTheMap() {
		GameHost.defaultOptions();
		ActivityGame.loadGame = false;
		GameHost host = new GameHost();
		Player player = BaseObject.sRegistry.player;

		// level 0: all bricks broken, the goal is met once the bonuses have gone
		GameHost.breakAllBricks();
		IntentForResult finish = host.untilDialog("dialogIdn", "finish", 1500);
		assertEquals(6, finish.requestCode);
		assertEquals(0, finish.intent.getIntExtra("level", -1));
		host.answer(finish);
		assertEquals("completed", 0, player.getLevelStatus(0));
		assertEquals(98, player.currentLevel);
		assertTrue("saved", Player.saveExists(host.game));
		IntentForResult map = map(host);

		// level 98: all bricks broken before the spider is killed fails it
		host.pick(map, 98);
		assertEquals(98, BaseObject.sRegistry.level.number);
		GameHost.breakAllBricks();
		IntentForResult fail = host.untilDialog("dialogIdn", "fail", 1500);
		assertEquals(98, fail.intent.getIntExtra("level", -1));
		host.answer(fail);
		assertEquals(1L, ((Map) player.levels.get("98")).get("failed_count"));
		map = map(host);

		// level 2 with no lives: the dog falls past the paddle
		host.pick(map, 2);
		player.lives = 0;
		host.press(4);
		BaseObject.sRegistry.dog.y = host.thread.gameBottom;
		host.answer(host.untilDialog("fullDialogIdn", "dialog_gameover", 5));
		assertEquals(1L, ((Map) player.levels.get("2")).get("failed_count"));
		assertEquals(2, player.currentLevel);
		map(host);
	}

	private static IntentForResult map(GameHost host) {
		IntentForResult map = shadowOf(host.game).getNextStartedActivityForResult();
		assertEquals(ActivityTreasureMap.class.getName(), map.intent.getComponent().getClassName());
		assertEquals(7, map.requestCode);
		return map;
	}
}
