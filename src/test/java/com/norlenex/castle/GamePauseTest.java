package com.norlenex.castle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.norlenex.engine.BaseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * Pause and quit: MENU toggles RUNNING and PAUSED (nothing moves while paused and the renderer
 * writes "paused"); Back pauses and asks: Cancel resumes, Map opens the treasure map, Menu leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class GamePauseTest {

	@Test
	public void menuPausesAndBackAsksWhereToGo() {
		GameHost.defaultOptions();
		ActivityGame.loadGame = false;
		GameHost host = new GameHost();
		ActivityGame game = host.game;
		host.press(2);

		key(game, KeyEvent.KEYCODE_MENU);
		assertEquals(GameThread.PAUSED, host.thread.state);
		float dogY = BaseObject.sRegistry.dog.y;
		host.frames(10);
		assertEquals("nothing moves", dogY, BaseObject.sRegistry.dog.y, 0f);
		GameHost.Screen screen = new GameHost.Screen();
		game.renderer.drawFrame(screen);
		assertTrue(screen.drawn.contains(game.getString(R.string.paused)));
		key(game, KeyEvent.KEYCODE_MENU);
		assertEquals(GameThread.RUNNING, host.thread.state);
		host.frames(10);
		assertTrue("moves again", BaseObject.sRegistry.dog.y < dogY);

		key(game, KeyEvent.KEYCODE_BACK);
		assertEquals(GameThread.PAUSED, host.thread.state);
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(quit.isShowing());
		assertEquals(game.getString(R.string.return_to), ((TextView) quit.findViewById(R.id.message)).getText().toString());
		assertEquals(game.getString(R.string.menu), ((TextView) quit.findViewById(R.id.positiveButton)).getText().toString());
		assertEquals(game.getString(R.string.map), ((TextView) quit.findViewById(R.id.neutralButton)).getText().toString());
		assertEquals(game.getString(R.string.quit_game_dialog_cancel), ((TextView) quit.findViewById(R.id.negativeButton)).getText().toString());
		quit.findViewById(R.id.negativeButton).performClick();
		assertFalse(quit.isShowing());
		assertEquals(GameThread.RUNNING, host.thread.state);

		key(game, KeyEvent.KEYCODE_BACK);
		ShadowDialog.getLatestDialog().findViewById(R.id.neutralButton).performClick();
		IntentForResult map = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(ActivityTreasureMap.class.getName(), map.intent.getComponent().getClassName());
		assertEquals(7, map.requestCode);
		assertFalse(BaseObject.sRegistry.dog.started);

		key(game, KeyEvent.KEYCODE_BACK);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue("left to the menu", game.isFinishing());
		assertNull(BaseObject.sRegistry.level);
	}

	private static void key(ActivityGame game, int code) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}
}
