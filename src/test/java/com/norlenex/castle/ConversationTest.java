/*
 * Drives the conversation screen the way the game opens it: each test calls
 * ConversationUtils.startDialog on a main-menu activity, takes the recorded start-for-result, and
 * builds ActivityConversationDialog from that intent. Helpers read the shown text, speaker name
 * and portrait resource, and check the one way a conversation ends: finishing with RESULT_OK and
 * the full name in the dialogIdn extra. setUp resets the shared player before each test, so read
 * marks left by one test cannot make startDialog refuse in the next.
 */
package com.norlenex.castle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenex.engine.BaseObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The conversation screen, started the way the game starts it (ConversationUtils.startDialog from
 * an activity, request 6). It always answers RESULT_OK with the full conversation name.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
	/**
	 * The launching activity; startDialog records the conversation it starts on this activity's
	 * shadow, where started() picks it up.
	 */
	private ActivityMainMenu host;

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
		BaseObject.sRegistry.player.reset();
	}

	/**
	 * Takes the next activity the host started for a result and checks it used request code 6. It
	 * then runs the conversation screen through create, start and resume with that exact intent,
	 * so the screen gets the extras startDialog put in.
	 */
	private ActivityConversationDialog started() {
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(6, started.requestCode);
		return Robolectric.buildActivity(ActivityConversationDialog.class, started.intent).setup().get();
	}

	/**
	 * Every way out of a conversation is checked alike: the screen is finishing, answers
	 * RESULT_OK, and returns the full name, level prefix included, in dialogIdn.
	 */
	private static void assertEnded(ActivityConversationDialog conversation, String fullName) {
		assertTrue(conversation.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(conversation).getResultCode());
		assertEquals(fullName, shadowOf(conversation).getResultIntent().getStringExtra("dialogIdn"));
	}

	private static String shown(Activity conversation, int id) {
		return ((TextView) conversation.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the drawable resource id the speaker ImageView was set from, read through
	 * Robolectric's shadow, so a portrait can be compared with R.drawable ids.
	 */
	private static int portrait(Activity conversation) {
		return shadowOf(((ImageView) conversation.findViewById(R.id.speaker)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void pagesToTheEndSplittingALongPage() {
		// Reads the first page straight from the conversation data to know its whole text; it must
		// be over 250 characters so the screen has to split it.
		String longText = ConversationUtils.loadDialog("level_0_dialog_intro", host).pages.get(0).text.toString();
		assertTrue(longText.length() > 250);

		assertTrue(ConversationUtils.startDialog(host, "level_0_dialog_intro"));
		ActivityConversationDialog conversation = started();
		String first = shown(conversation, R.id.typewritertext);
		// At most 250 characters of a page are shown at a time.
		assertTrue(first.length() <= 250);
		assertEquals("Ernest", shown(conversation, R.id.speakername));
		assertEquals(R.drawable.ernest_normal, portrait(conversation));

		conversation.findViewById(R.id.conversation_ok).performClick();
		// The second part, joined to the first with one space, must give back the whole page, so
		// the split drops only the space it broke at.
		assertEquals("the rest of the long page, same speaker", longText, first + " " + shown(conversation, R.id.typewritertext));
		assertEquals("Ernest", shown(conversation, R.id.speakername));
		assertEquals(R.drawable.ernest_normal, portrait(conversation));

		// The third click moves to the next page, with a new speaker and portrait, and the screen
		// stays open.
		conversation.findViewById(R.id.conversation_ok).performClick();
		assertEquals("Barney", shown(conversation, R.id.speakername));
		assertEquals(R.drawable.barney_normal, portrait(conversation));
		assertFalse(conversation.isFinishing());

		// Clicking past the last page ends the conversation.
		conversation.findViewById(R.id.conversation_ok).performClick();
		assertEnded(conversation, "level_0_dialog_intro");
	}

	@Test
	public void skipAndBackEndAtOnce() {
		ConversationUtils.startDialog(host, "level_0_dialog_intro");
		ActivityConversationDialog conversation = started();
		conversation.findViewById(R.id.skip_dialog).performClick();
		assertEnded(conversation, "level_0_dialog_intro");

		// The level-and-name form of startDialog builds the full name: level 0 and "start" give
		// level_0_dialog_start, which is what the result carries.
		ConversationUtils.startDialog(host, 0, "start");
		conversation = started();
		// Only the ACTION_DOWN of Back is sent, and that alone ends the conversation.
		conversation.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEnded(conversation, "level_0_dialog_start");
	}

	@Test
	public void theApplicationStartsAConversationAsANewTask() {
		// Started from the application context instead of an activity, there is no result request:
		// the name goes in fullDialogIdn and the intent needs FLAG_ACTIVITY_NEW_TASK, as Android
		// requires when no activity task is there to join.
		assertTrue(ConversationUtils.startDialog(RuntimeEnvironment.getApplication(), "level_0_dialog_intro"));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("level_0_dialog_intro", started.getStringExtra("fullDialogIdn"));
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void aMissingConversationEndsAtOnceWithItsFullName() {
		// Level 16 has no finish conversation, yet startDialog still returns true and starts the
		// screen, which finishes at once with level_16_dialog_finish and leaves it unread.
		assertTrue(ConversationUtils.startDialog(host, 16, "finish"));
		assertEnded(started(), "level_16_dialog_finish");
		assertFalse(BaseObject.sRegistry.player.isDialogRead("level_16_dialog_finish"));
	}

	@Test
	public void aOneTimeConversationIsShownOnceOthersAgain() {
		assertTrue(ConversationUtils.startDialog(host, 0, "finish"));
		started();
		// level_0_dialog_finish is one-time: once shown, startDialog returns false and starts
		// nothing.
		assertFalse(ConversationUtils.startDialog(host, 0, "finish"));
		assertNull(shadowOf(host).getNextStartedActivityForResult());

		// dialog_fail has no level prefix and can be started again and again.
		assertTrue(ConversationUtils.startDialog(host, "dialog_fail"));
		started();
		assertTrue(ConversationUtils.startDialog(host, "dialog_fail"));
	}

	@Test
	public void theFallbacksAndGameOversAreNeverOneTime() {
		// Each of these names must load and must not be one-time, so startDialog shows it every
		// time it is asked.
		String[] names = { "dialog_fail", "level_2_dialog_finish", "dialog_gameover", "dialog_hurt_gameover",
				"dialog_nobombs_gameover", "dialog_dying_gameover", "dialog_nocandles_fail" };
		for (String name : names) {
			ConversationUtils.Conversation conversation = ConversationUtils.loadDialog(name, host);
			assertNotNull(name, conversation);
			assertFalse(name, conversation.oneTime);
		}
	}
}
