/*
 * Uses a fresh player from TreasureMapTest.newPlayer with levels marked done by
 * TreasureMapTest.complete, and reaches the quests screen either from the treasure map or by
 * building ActivityQuests directly. Tapping a quest row starts a conversation for a result. talk
 * and endConversation build that conversation, skip it, return its result to the screen and report
 * the dialog the screen shows next. The asserted statuses are 0 pending, 1 completable, 2
 * completed, 3 failed and 4 locked or hidden, as the test messages name them.
 */
package com.norlenex.castle;

import static com.norlenex.castle.TreasureMapTest.complete;
import static com.norlenex.castle.TreasureMapTest.newPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlenex.engine.BaseObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * The quests screen: a tap runs the quest's conversation, then by status the complete / fail
 * question; completing pays the reward and opens the next quest of the chain. Also the status
 * and chaining rules.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestsTest {

	/** Taps the quest's row and runs the conversation it opens to its end; returns the screen's next dialog, if any. */
	private static Dialog talk(ActivityQuests quests, String questIdn, String conversationIdn) {
		// The main looper is idled first so the list has its rows laid out before getChildAt reads
		// one; the search expects questIdn to be listed.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) quests.findViewById(R.id.quest_items_list);
		int position = 0;
		while (!((QuestItem) list.getItemAtPosition(position)).idn.equals(questIdn)) {
			position++;
		}
		// The latest dialog from before the tap is kept. If the conversation's end leaves that
		// same dialog latest, no question was shown and null is returned.
		Dialog before = ShadowDialog.getLatestDialog();
		View row = list.getChildAt(position);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return endConversation(quests, conversationIdn) == before ? null : ShadowDialog.getLatestDialog();
	}

	/** Runs the conversation the screen started last and hands its result back. */
	private static Dialog endConversation(ActivityQuests quests, String conversationIdn) {
		// Every conversation here is expected under request code 6, the same code the new-game
		// intro uses, and is named by the fullDialogIdn extra.
		IntentForResult started = shadowOf(quests).getNextStartedActivityForResult();
		assertEquals(6, started.requestCode);
		assertEquals(conversationIdn, started.intent.getStringExtra("fullDialogIdn"));
		ActivityConversationDialog conversation = Robolectric.buildActivity(ActivityConversationDialog.class, started.intent).setup().get();
		conversation.findViewById(R.id.skip_dialog).performClick();
		// The skipped conversation's result code and intent reach the screen as an activity
		// result, which is what lets it go on to a question or to the next conversation.
		shadowOf(quests).receiveResult(started.intent, shadowOf(conversation).getResultCode(), shadowOf(conversation).getResultIntent());
		return ShadowDialog.getLatestDialog();
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	/**
	 * Quest ids in the order the list shows them.
	 */
	private static List<String> listed(ActivityQuests quests) {
		ListView list = (ListView) quests.findViewById(R.id.quest_items_list);
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			result.add(((QuestItem) list.getItemAtPosition(i)).idn);
		}
		return result;
	}

	@Test
	public void aQuestIsTalkedThroughAndCompletedForItsRewardAndTheNextQuest() {
		Player player = newPlayer();
		// With levels 0 and 98 done, abandoned_house is the only quest listed.
		complete(player, 0, 98);
		// The map lies over a running game, whose thread shows the reward toast.
		Robolectric.buildActivity(ActivityGame.class).setup();
		ActivityTreasureMap map = TreasureMapTest.openMap();
		map.findViewById(R.id.go_to_quests).performClick();
		IntentForResult toQuests = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(8, toQuests.requestCode);

		ActivityQuests quests = Robolectric.buildActivity(ActivityQuests.class, toQuests.intent).setup().visible().get();
		assertEquals(Arrays.asList("abandoned_house"), listed(quests));
		Dialog question = talk(quests, "abandoned_house", "quest_abandoned_house");
		assertEquals(quests.getString(R.string.quest_complete_question), message(question));
		assertEquals("no give-up for this quest", View.GONE, question.findViewById(R.id.neutralButton).getVisibility());

		// Yes completes the quest: status 2, the ah_key item, and 50 gold taken, leaving 50 here
		// and shown on the money label. The screen then runs the completion conversation, after
		// which the question is still the latest dialog, so no new one appeared.
		question.findViewById(R.id.positiveButton).performClick();
		assertFalse(question.isShowing());
		assertEquals(2, player.getQuestStatus("abandoned_house"));
		assertTrue(player.hasItem("ah_key"));
		assertEquals("50 gold paid", 50, player.money);
		assertEquals(quests.getString(R.string.money) + ": 50", ((TextView) quests.findViewById(R.id.quests_money)).getText().toString());
		assertEquals("the completion conversation", question, endConversation(quests, "quest_abandoned_house_completed"));
		assertNull("no second question", shadowOf(quests).getNextStartedActivityForResult());
		shadowOf(Looper.getMainLooper()).idle();

		// An ActivityQuests built after the completion lists the chained dynamite_2 ahead of the
		// completed quest.
		assertEquals("the chained quest shows on the next visit", Arrays.asList("dynamite_2", "abandoned_house"),
				listed(Robolectric.buildActivity(ActivityQuests.class, new Intent()).setup().get()));
	}

	@Test
	public void aPendingQuestCanBeGivenUpAndThenShowsAsFailed() {
		Player player = newPlayer();
		// Levels done, abandoned_house completed and the spider story item held make both
		// anchorite_spider and dynamite_2 pending; the 250 money lets the test show that giving up
		// pays nothing.
		complete(player, 0, 98, 1, 2);
		Robolectric.buildActivity(ActivityGame.class).setup();
		player.questCompleted("abandoned_house");
		player.setItemCount("10_giant_spider_story", 1);
		player.money = 250;

		ActivityQuests quests = Robolectric.buildActivity(ActivityQuests.class, new Intent()).setup().visible().get();
		// first the anchorite's question, which has no give-up: the next quest's is its own
		Dialog other = talk(quests, "anchorite_spider", "quest_anchorite_spider");
		assertEquals(View.GONE, other.findViewById(R.id.neutralButton).getVisibility());
		// anchorite_spider's question is answered No so that the next tap gets dynamite_2's own
		// question.
		other.findViewById(R.id.negativeButton).performClick();
		Dialog question = talk(quests, "dynamite_2", "quest_dynamite_2");
		assertEquals(View.VISIBLE, question.findViewById(R.id.neutralButton).getVisibility());
		// The neutral button gives up the quest: status 3, no money or dynamite, and then the fail
		// conversation.
		question.findViewById(R.id.neutralButton).performClick();
		assertEquals(3, player.getQuestStatus("dynamite_2"));
		assertEquals("nothing paid", 250, player.money);
		assertEquals(0, player.getItemCount("dynamite"));
		endConversation(quests, "quest_dynamite_2_fail");

		// Tapping a failed quest shows the already-failed message, and its positive button replays
		// the fail conversation.
		Dialog failed = talk(quests, "dynamite_2", "quest_dynamite_2");
		assertEquals(quests.getString(R.string.quest_already_failed), message(failed));
		failed.findViewById(R.id.positiveButton).performClick();
		endConversation(quests, "quest_dynamite_2_fail");
	}

	@Test
	public void statusFollowsTheEntryTheRequirementAndTheOutcomeAndQuestsChain() {
		Player player = newPlayer();
		Quests quests = BaseObject.sRegistry.quests;
		Robolectric.buildActivity(ActivityGame.class).setup();
		// Before level 1 is open, the registry's quests list nothing and abandoned_house reads 4.
		assertTrue("no quest before level 1 opens", quests.getQuestItems().isEmpty());
		assertEquals("locked: no entry", 4, player.getQuestStatus("abandoned_house"));

		complete(player, 0, 98);
		assertTrue(player.newQuests);
		assertEquals("50 gold held: completable", 1, player.getQuestStatus("abandoned_house"));
		player.money = 49;
		// One gold short of the 50 drops the quest from completable to pending.
		assertEquals(0, player.getQuestStatus("abandoned_house"));
		assertEquals("hidden until chained", 4, player.getQuestStatus("dynamite_2"));

		player.money = 60;
		// Completing from 60 gold leaves 10 and one ah_key, and unlocks dynamite_2 as pending,
		// listed ahead of abandoned_house.
		player.questCompleted("abandoned_house");
		assertEquals(2, player.getQuestStatus("abandoned_house"));
		assertEquals(10, player.money);
		assertEquals(1, player.getItemCount("ah_key"));
		assertEquals(0, player.getQuestStatus("dynamite_2"));
		List<String> order = new ArrayList<String>();
		for (QuestItem quest : quests.getQuestItems()) {
			order.add(quest.idn);
		}
		assertEquals(Arrays.asList("dynamite_2", "abandoned_house"), order);

		player.questFailed("dynamite_2");
		assertEquals(3, player.getQuestStatus("dynamite_2"));

		// Finishing levels 1 and 2 makes anchorite_spider pending, and questFailed leaves it that
		// way.
		complete(player, 1, 2);
		assertEquals("level 10 open", 0, player.getQuestStatus("anchorite_spider"));
		player.questFailed("anchorite_spider");
		assertEquals("the anchorite's quest cannot fail", 0, player.getQuestStatus("anchorite_spider"));
	}
}
