/*
 * Posts level times through ActivityScorePoster and reads them back through ActivityScores, both
 * built from intents shaped the way the game builds them: the level's leaderboard id from
 * OFLeaderboards.leaderboardIdsList, a level name and, for the poster, the time in milliseconds.
 * Posted scores land on the leaderboard the best-times screen lists, fastest first and at most
 * twenty, each row showing rank, formatted time, user and comment. Other tests cover the
 * empty-list message, levels with no or an empty id, cancelling the poster, and ActivityGame's
 * handling of the poster's result on request 11.
 */
package com.norlenex.castle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlenex.castle.level.Level;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.feint.OFLeaderboards;
import com.norlenex.engine.util.Utils;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Posting a level time (ActivityScorePoster) and seeing the best times (ActivityScores), through
 * the in-memory OpenFeint stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardsTest {

	/** The intent ActivityGame's _finish branch builds for the poster. */
	private static Intent posterIntent(int level, long time) {
		// The level number picks the leaderboard id and also names the level "Level n", which the
		// poster shows after "Level: ".
		return new Intent(RuntimeEnvironment.getApplication(), ActivityScorePoster.class).putExtra("level_time", time)
				.putExtra("level_name", "Level " + level).putExtra("leaderboard_id", OFLeaderboards.leaderboardIdsList[level]);
	}

	/**
	 * Builds the poster, types the comment and clicks post, so the returned poster has already
	 * handled the click.
	 */
	private static ActivityScorePoster post(Intent intent, String comment) {
		ActivityScorePoster poster = Robolectric.buildActivity(ActivityScorePoster.class, intent).setup().get();
		((EditText) poster.findViewById(R.id.score_comment)).setText(comment);
		poster.findViewById(R.id.post_score_button).performClick();
		return poster;
	}

	/**
	 * Opens a level's best times directly, with the same two extras the weapons screen's button
	 * sends.
	 */
	private static ActivityScores scores(int level) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityScores.class)
				.putExtra("leaderboard_id", OFLeaderboards.leaderboardIdsList[level]).putExtra("level_name", "Level " + level);
		return Robolectric.buildActivity(ActivityScores.class, intent).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aPostedTimeComesBackInItsLevelsBestTimesWithItsComment() {
		// 83456 ms is shown through Utils.formatTimeWithMillis, and posting answers RESULT_OK and
		// finishes.
		ActivityScorePoster poster = post(posterIntent(1, 83456L), "slow but steady");
		assertEquals(Utils.formatTimeWithMillis(83456L), ((TextView) poster.findViewById(R.id.score_text)).getText().toString());
		assertEquals("Level: Level 1", ((TextView) poster.findViewById(R.id.level_text)).getText().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(poster).getResultCode());
		assertTrue(poster.isFinishing());
		// A faster second time, 61234 ms, with an empty comment.
		post(posterIntent(1, 61234L), "");

		// The weapons screen's leaderboard button opens the best times of the level; the game set up
		// the registry before.
		Context app = RuntimeEnvironment.getApplication();
		// ActivityWeapons reads context, player, level map and shop from the registry, so each is
		// set before it is built.
		BaseObject.sRegistry.context = app;
		BaseObject.sRegistry.player = new Player();
		BaseObject.sRegistry.levelMap = new LevelMap(app);
		BaseObject.sRegistry.shop = new Shop(app);
		ActivityWeapons weapons = Robolectric.buildActivity(ActivityWeapons.class,
				new Intent(app, ActivityWeapons.class).putExtra("selected_level", 1)).setup().get();
		View leaderboard = weapons.findViewById(R.id.leaderboard);
		// Level 1 has a leaderboard, so its button is visible; clicking it starts ActivityScores,
		// which is then run from that same intent.
		assertEquals(View.VISIBLE, leaderboard.getVisibility());
		leaderboard.performClick();
		Intent next = shadowOf(weapons).getNextStartedActivity();
		assertEquals(ActivityScores.class.getName(), next.getComponent().getClassName());
		ActivityScores scores = Robolectric.buildActivity(ActivityScores.class, next).setup().get();

		// With times to show, the message is hidden.
		assertEquals(View.GONE, scores.findViewById(R.id.scores_message).getVisibility());
		ListView list = (ListView) scores.findViewById(R.id.score_items_list);
		ListAdapter rows = list.getAdapter();
		// Both times, in ascending order: 61234 ms ranks "1." and 83456 ms ranks "2.", as the
		// shorter time is better.
		assertEquals(2, rows.getCount());
		View first = rows.getView(0, null, list), second = rows.getView(1, null, list);
		assertEquals("1.", text(first, R.id.score_no));
		assertEquals(Utils.formatTimeWithMillis(61234L), text(first, R.id.score_value));
		// The user line joins the formatted time and the name "You" with " - ".
		assertEquals(Utils.formatTimeWithMillis(61234L) + " - You", text(first, R.id.score_user));
		// The empty comment is stored as a null displayText.
		assertNull("an empty comment is posted as none", ((Score) rows.getItem(0)).displayText);
		assertEquals("2.", text(second, R.id.score_no));
		assertEquals(Utils.formatTimeWithMillis(83456L), text(second, R.id.score_value));
		assertEquals("slow but steady", text(second, R.id.score_comment));
	}

	@Test
	public void atMostTwentyBestTimesAreShown() {
		// Submits 25 scores, 25000 ms down to 1000 ms, straight to level 2's leaderboard, ignoring
		// the callback.
		for (int i = 25; i > 0; i--) {
			new Score(1000L * i, null).submitTo(new Leaderboard(OFLeaderboards.leaderboardIdsList[2]), new Score.SubmitToCB() {
				@Override
				public void onSuccess(boolean newHighScore) {
				}
			});
		}
		ListAdapter rows = ((ListView) scores(2).findViewById(R.id.score_items_list)).getAdapter();
		// Only the best twenty are listed, and the first is the smallest, 1000 ms.
		assertEquals(20, rows.getCount());
		assertEquals(1000L, ((Score) rows.getItem(0)).score);
	}

	@Test
	public void aLevelWithoutTimesSaysSo() {
		ActivityScores scores = scores(3);
		TextView message = (TextView) scores.findViewById(R.id.scores_message);
		// With no posted times the no_best_times message shows and the list gets no adapter.
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(scores.getString(R.string.no_best_times), message.getText().toString());
		assertNull(((ListView) scores.findViewById(R.id.score_items_list)).getAdapter());
	}

	@Test
	public void aLevelWithoutALeaderboardClosesTheBestTimes() {
		// Level 16 has no leaderboard id.
		assertTrue(scores(16).isFinishing());
		// An id given but empty also finishes the screen at once.
		Intent empty = new Intent(RuntimeEnvironment.getApplication(), ActivityScores.class).putExtra("leaderboard_id", "");
		assertTrue(Robolectric.buildActivity(ActivityScores.class, empty).setup().get().isFinishing());
	}

	@Test
	public void exitLeavesThePosterCancelledWithoutPosting() {
		// Exit finishes the poster with RESULT_CANCELED, and level 4 still has no times
		// afterwards, so nothing was posted.
		ActivityScorePoster poster = Robolectric.buildActivity(ActivityScorePoster.class, posterIntent(4, 5000L)).setup().get();
		poster.findViewById(R.id.exit_poster).performClick();
		assertTrue(poster.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(poster).getResultCode());
		ActivityScores scores = scores(4);
		assertEquals(scores.getString(R.string.no_best_times), ((TextView) scores.findViewById(R.id.scores_message)).getText().toString());
	}

	/** ActivityGame gets the poster's result (request 11) and goes on to the map, or the credits after level 30. */
	private static ActivityGame afterPosting(int levelNumber) {
		// A fresh game activity with a bare Level carrying the number under test, which decides
		// the screen shown after the poster's result.
		ActivityGame game = Robolectric.buildActivity(ActivityGame.class).setup().get();
		BaseObject.sRegistry.level = new Level();
		BaseObject.sRegistry.level.number = levelNumber;
		// As the _finish branch does after a better time.
		Intent request = posterIntent(levelNumber, 42000L);
		// Starting the poster from the game for request 11 lets its shadow record the intent; the
		// poster runs from that record and its result is fed back on the same request.
		game.startActivityForResult(request, 11);
		ActivityScorePoster poster = post(shadowOf(game).getNextStartedActivityForResult().intent, "");
		shadowOf(game).receiveResult(request, shadowOf(poster).getResultCode(), shadowOf(poster).getResultIntent());
		return game;
	}

	@Test
	public void afterPostingTheGameGoesToTheMapOrAfterLevel30ToTheCredits() {
		// After level 5 the game starts the map for request 7 and stays open.
		ActivityGame game = afterPosting(5);
		ShadowActivity.IntentForResult map = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(ActivityTreasureMap.class.getName(), map.intent.getComponent().getClassName());
		assertEquals(7, map.requestCode);
		assertFalse(game.isFinishing());

		// After level 30 the game starts the credits and finishes.
		game = afterPosting(30);
		assertEquals(ActivityCredits.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(game.isFinishing());
	}
}
