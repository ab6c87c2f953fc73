/*
 * Lets the player send a level time to the leaderboard named by the "leaderboard_id" extra,
 * showing the formatted time, level name and an optional comment field. A null or empty id
 * finishes the activity at once with the default RESULT_CANCELED. Sending disables the button
 * until the callback arrives. Success returns RESULT_OK and failure shows a toast with the message
 * and returns RESULT_CANCELED, as the exit button does.
 */
package com.norlenex.castle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.norlenex.engine.util.Utils;

public class ActivityScorePoster extends Activity {

	String mLeaderboardID;
	Long scoreValue;
	String levelName;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLeaderboardID = getIntent().getExtras().getString("leaderboard_id");
		// Bundle.getLong yields 0 when "level_time" is absent; the value is boxed into the Long
		// field.
		scoreValue = getIntent().getExtras().getLong("level_time");
		levelName = getIntent().getExtras().getString("level_name");

		if (mLeaderboardID != null && !mLeaderboardID.equals("")) {
			setContentView(R.layout.score_poster);

			TextView scoreTitle = (TextView) findViewById(R.id.score_text);
			scoreTitle.setText(Utils.formatTimeWithMillis(scoreValue));

			TextView scoreLevel = (TextView) findViewById(R.id.level_text);
			scoreLevel.setText(ObjectRegistry.getStr(R.string.level) + ": " + levelName);

			final Button postButton = (Button) findViewById(R.id.post_score_button);
			postButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					postButton.setText(R.string.sending);
					// Disabled so repeated taps cannot send the score again while the request is
					// running.
					postButton.setEnabled(false);

					TextView textTV = (TextView) findViewById(R.id.score_comment);
					String comment = textTV.getText().toString();

					// An empty comment is sent as null rather than as an empty string.
					Score score = new Score(scoreValue, comment.length() > 0 ? comment : null);

					Leaderboard leaderboard = new Leaderboard(mLeaderboardID);

					score.submitTo(leaderboard, new Score.SubmitToCB() {

						@Override
						public void onSuccess(boolean newHighScore) {
							// The button is re-enabled although the activity finishes right after.
							postButton.setText(R.string.done);
							postButton.setEnabled(true);

							setResult(RESULT_OK);
							finish();
						}

						@Override
						public void onFailure(String exceptionMessage) {

							Toast.makeText(ActivityScorePoster.this,
									ObjectRegistry.getStr(R.string.posting_failed) + " (" + exceptionMessage + ")",
									Toast.LENGTH_SHORT).show();
							setResult(RESULT_CANCELED);
							finish();
						}
					});
				}
			});

			Button exitPoster = (Button) findViewById(R.id.exit_poster);
			exitPoster.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}
		else {
			finish();
		}
	}

}
