/*
 * Both tests start from the main menu and click New game, then hand off to introThenGame. That
 * helper reads the intro the menu started for a result, builds and skips the conversation, returns
 * its result to the menu, and polls until the menu's worker thread starts ActivityGame. The test
 * with a save first writes one, so the click goes through a confirm dialog whose No and Yes
 * buttons are checked in turn.
 */
package com.norlenex.castle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norlenex.engine.BaseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * New game from the main menu: the player is reset, the intro conversation runs, and its result
 * starts ActivityGame for a fresh game. With a save, a confirm dialog asks first.
 */
@RunWith(RobolectricTestRunner.class)
public class NewGameTest {

	@Test
	public void withoutASaveTheIntroRunsAndAFreshGameStarts() throws Exception {
		ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
		assertFalse(Player.saveExists(menu));
		// Money is set to 5 before the click, so the 100 after it shows that the reset took place.
		BaseObject.sRegistry.player.money = 5;

		menu.findViewById(R.id.new_game).performClick();
		assertEquals("player reset", 100, BaseObject.sRegistry.player.money);
		introThenGame(menu);
	}

	@Test
	public void withASaveTheConfirmAsksNoKeepsItYesStartsOver() throws Exception {
		ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
		Player player = BaseObject.sRegistry.player;
		player.money = 5;
		// A save on disk is what routes the New game click through the confirm dialog.
		assertTrue(player.saveGame(menu));
		assertTrue(Player.saveExists(menu));

		menu.findViewById(R.id.new_game).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		assertEquals(menu.getString(R.string.cancel_game_question), ((TextView) confirm.findViewById(R.id.message)).getText().toString());
		// No closes the dialog, starts nothing and keeps the 5 money; the second click below gets
		// a fresh dialog.
		confirm.findViewById(R.id.negativeButton).performClick();
		assertFalse(confirm.isShowing());
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(5, player.money);

		menu.findViewById(R.id.new_game).performClick();
		confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		// Yes resets the player to 100 money and starts the same intro as the case without a save.
		confirm.findViewById(R.id.positiveButton).performClick();
		assertFalse(confirm.isShowing());
		assertEquals("player reset", 100, player.money);
		introThenGame(menu);
	}

	/** Runs the intro the menu started, hands its result back, and waits for ActivityGame. */
	private static void introThenGame(ActivityMainMenu menu) throws InterruptedException {
		// loadGame is set to true here so the final check shows it was set back to false along the
		// way.
		ActivityGame.loadGame = true;
		// The intro is started for a result, and the conversation is built from that same intent,
		// skipped, and its result code and intent handed back to the menu.
		ShadowActivity.IntentForResult intro = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(6, intro.requestCode);
		assertEquals("level_0_dialog_intro", intro.intent.getStringExtra("fullDialogIdn"));
		// Robolectric lists that start among the plain ones too; take it off before the game's.
		assertEquals(ActivityConversationDialog.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		ActivityConversationDialog conversation = Robolectric.buildActivity(ActivityConversationDialog.class, intro.intent).setup().get();
		conversation.findViewById(R.id.skip_dialog).performClick();
		shadowOf(menu).receiveResult(intro.intent, shadowOf(conversation).getResultCode(), shadowOf(conversation).getResultIntent());

		// Receiving the intro's result shows the menu's static loadingDialog.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertSame(ActivityMainMenu.loadingDialog, loading);
		assertTrue(loading.isShowing());

		// The menu starts the game from its own worker thread.
		Intent game = null;
		// Polls for up to 5 seconds in 10 ms steps, because the start comes from another thread.
		// The main looper is idled before the dialog check, which expects the dialog dismissed.
		for (long end = System.currentTimeMillis() + 5000; game == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
			game = shadowOf(menu).getNextStartedActivity();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull("ActivityGame started", game);
		assertEquals(ActivityGame.class.getName(), game.getComponent().getClassName());
		assertTrue(game.getBooleanExtra("new_game", false));
		assertFalse(ActivityGame.loadGame);
		assertFalse("loading dialog dismissed", loading.isShowing());
	}
}
