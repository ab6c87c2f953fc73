/*
 * Checks pausing and the quit dialog of ActivityGame on a 320 by 480 dp screen with native
 * graphics, so text is really measured and drawn. A new game is started through GameHost and the
 * dog launched; keys go through dispatchKeyEvent as a down-and-up pair, and GameHost.frames
 * advances the loop. The single test runs in sequence: MENU pauses and resumes, then Back is
 * pressed three times, answered in turn with Cancel, Map and Menu, each step starting from the
 * state the one before left.
 */
package com.norlenex.castle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norlenex.engine.BaseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * Pause and quit: MENU toggles RUNNING and PAUSED (nothing moves while paused and the renderer
 * writes "paused"); Back pauses and asks (its three buttons whole, a line each, on a 320 dp
 * screen): Cancel resumes, Map opens the treasure map, Menu leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamePauseTest {

	@Test
	public void menuPausesAndBackAsksWhereToGo() {
		// The preference defaults and the new-game choice must be set before GameHost, whose
		// constructor boots the level.
		GameHost.defaultOptions();
		ActivityGame.loadGame = false;
		GameHost host = new GameHost();
		ActivityGame game = host.game;
		// Slot 2 of the button bar launches the dog, so later frames have something that moves.
		host.press(2);

		key(game, KeyEvent.KEYCODE_MENU);
		assertEquals(GameThread.PAUSED, host.thread.state);
		// The dog's height is the motion probe: unchanged after ten paused frames, smaller after
		// ten running ones as it flies up.
		float dogY = BaseObject.sRegistry.dog.y;
		host.frames(10);
		assertEquals("nothing moves", dogY, BaseObject.sRegistry.dog.y, 0f);
		GameHost.Screen screen = new GameHost.Screen();
		// Draws one frame onto the recording canvas; the paused string must be among the texts
		// drawn.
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
		// Runs pending main-looper work so the dialog is laid out before button widths and
		// positions are read.
		shadowOf(Looper.getMainLooper()).idle();
		View window = quit.getWindow().getDecorView();
		for (int id : new int[] { R.id.positiveButton, R.id.neutralButton, R.id.negativeButton }) {
			TextView button = (TextView) quit.findViewById(id);
			int[] at = new int[2];
			button.getLocationInWindow(at);
			// Each button must have a width, start inside the dialog window and end before its
			// right edge, and its label must fit on one line.
			assertTrue("whole in the dialog", button.getWidth() > 0 && at[0] >= 0 && at[0] + button.getWidth() <= window.getWidth());
			assertEquals("one line", 1, button.getLineCount());
		}
		// Cancel closes the dialog and puts the thread back to RUNNING.
		quit.findViewById(R.id.negativeButton).performClick();
		assertFalse(quit.isShowing());
		assertEquals(GameThread.RUNNING, host.thread.state);

		key(game, KeyEvent.KEYCODE_BACK);
		ShadowDialog.getLatestDialog().findViewById(R.id.neutralButton).performClick();
		// Map starts the treasure map for request 7 and leaves the dog no longer started.
		IntentForResult map = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(ActivityTreasureMap.class.getName(), map.intent.getComponent().getClassName());
		assertEquals(7, map.requestCode);
		assertFalse(BaseObject.sRegistry.dog.started);

		key(game, KeyEvent.KEYCODE_BACK);
		// Menu finishes the game activity and clears the registry's level.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue("left to the menu", game.isFinishing());
		assertNull(BaseObject.sRegistry.level);
	}

	private static void key(ActivityGame game, int code) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}
}
