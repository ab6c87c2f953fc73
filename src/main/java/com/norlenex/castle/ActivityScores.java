/*
 * Shows at most 20 scores of the leaderboard named by the "leaderboard_id" extra, titled with the
 * level name. A null or empty id finishes the activity before any layout is set. downloadScores
 * shows a loading message, requests the scores, and in the callback either hides the message and
 * sets a list adapter or shows a no-times or failure text. onActivityResult downloads again on any
 * result but RESULT_CANCELED, such as the RESULT_OK that ActivityScorePoster sets after a
 * successful post.
 */
package com.norlenex.castle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.norlenex.castle.listadapters.ScoreItemListAdapter;
import com.norlenex.engine.BaseObject;

import java.util.List;

public class ActivityScores extends Activity {

	private String mLeaderboardID;
	private String levelName;

	public static QuestItem clickedQuestItem = null;
	public static AdapterView clickedAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLeaderboardID = getIntent().getExtras().getString("leaderboard_id");
		levelName = getIntent().getExtras().getString("level_name");

		if (mLeaderboardID != null && !mLeaderboardID.equals("")) {
			// Window features are requested only in the valid branch, and before setContentView as
			// required.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			setContentView(R.layout.scores);
			TextView levelTitle = (TextView) findViewById(R.id.level_title);
			levelTitle.setText(ObjectRegistry.getStr(R.string.level) + ": " + levelName);

			downloadScores();
			setFont();
		}
		else {
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child, such as a poster closed without sending, leaves the current list
		// untouched.
		if (resultCode != RESULT_CANCELED) {
			downloadScores();
		}
	}

	public void setFont() {
		ViewGroup grp = (ViewGroup) findViewById(R.id.scores_layout);
		for (int i = 0; i < grp.getChildCount(); i++) {
			View child = grp.getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTypeface(BaseObject.sRegistry.font);
			}
		}
		TextView label = (TextView) findViewById(R.id.scores_title);
		label.setTypeface(BaseObject.sRegistry.font);
	}

	public void downloadScores() {

		// Final so the asynchronous callback can use the list and message views.
		final ListView list = (ListView) findViewById(R.id.score_items_list);

		final TextView message = (TextView) findViewById(R.id.scores_message);
		message.setText(R.string.loading);
		message.setVisibility(View.VISIBLE);

		Leaderboard leaderboard = new Leaderboard(mLeaderboardID);

		leaderboard.getScores(new Leaderboard.GetScoresCB() {

			@Override
			public void onSuccess(List<Score> scoreArray) {

				// A null or empty result shows the no-times text instead of a list; the old
				// adapter, if any, is kept.
				if (scoreArray != null && scoreArray.size() > 0) {

					message.setVisibility(View.GONE);

					List<Score> shownScores;
					// subList gives a view of the first entries, for example 35 scores show
					// indices 0 to 19; 20 or fewer are shown unchanged.
					if (scoreArray.size() > 20) {
						shownScores = scoreArray.subList(0, 20);
					}
					else {
						shownScores = scoreArray;
					}
					list.setAdapter(new ScoreItemListAdapter(ActivityScores.this, R.layout.score_item,
							shownScores, BaseObject.sRegistry.player));
				}
				else {
					message.setVisibility(View.VISIBLE);
					message.setText(R.string.no_best_times);
				}
			}

			@Override
			public void onFailure(String exceptionMessage) {
				// The server's message is appended in parentheses after the localized failure
				// text.
				message.setText(ObjectRegistry.getStr(R.string.scores_get_failed) + " (" + exceptionMessage + ")");
				message.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
