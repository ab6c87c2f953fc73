/*
 * Shows a conversation loaded through ConversationUtils one page at a time. onCreate works out the
 * dialog's full name, loads the conversation and splits its pages, marks a one-time conversation
 * as done on the player, and shows page 0. After that, onClick either moves to the next page or
 * ends, and the back key also ends. The only state between calls is the page index. Every page
 * calls setContentView again, so its views and listeners are found and bound anew each time.
 */
package com.norlenex.castle;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenex.engine.BaseObject;

/**
 * Shows a conversation page by page. It always ends with RESULT_OK and the full dialog name in
 * the "dialogIdn" extra, also when the conversation file does not exist.
 */
public class ActivityConversationDialog extends Activity implements View.OnClickListener {
	private String fullDialogIdn;
	private ConversationUtils.Conversation conversation;
	private int page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Intent intent = getIntent();
		// The name either comes whole from "fullDialogIdn" or is built from "level" and
		// "dialogIdn". For example, level 3 and "intro" give "level_3_dialog_intro", and a missing
		// level counts as 0.
		fullDialogIdn = intent.getStringExtra("fullDialogIdn");
		if (fullDialogIdn == null) {
			fullDialogIdn = "level_" + intent.getIntExtra("level", 0) + "_dialog_" + intent.getStringExtra("dialogIdn");
		}

		conversation = ConversationUtils.loadDialog(fullDialogIdn, this);
		// A missing or empty conversation ends at once, before splitPages and before anything is
		// marked on the player.
		if (conversation == null || conversation.pages.isEmpty()) {
			end();
			return;
		}
		ConversationUtils.splitPages(conversation);

		// The conversation is marked done when it opens, not when it closes, so skipping it or
		// backing out still counts it as seen.
		if (conversation.oneTime && BaseObject.sRegistry.player != null) {
			BaseObject.sRegistry.player.dialogDone(fullDialogIdn);
		}

		showPage();
	}

	private void showPage() {
		ConversationUtils.ConversationPage current = conversation.pages.get(page);

		// A positive bigImageResource picks the full-image layout, which has no speaker row.
		// Otherwise the speaker image is hidden when imageResource is 0 or less.
		if (current.bigImageResource > 0) {
			setContentView(R.layout.conversation_big_image);
			((ImageView) findViewById(R.id.big_image)).setImageResource(current.bigImageResource);
		} else {
			setContentView(R.layout.conversation_dialog);
			ImageView speaker = (ImageView) findViewById(R.id.speaker);
			if (current.imageResource > 0) {
				speaker.setImageResource(current.imageResource);
			} else {
				speaker.setVisibility(View.GONE);
			}
			TextView speakerName = (TextView) findViewById(R.id.speakername);
			speakerName.setText(current.title);
			speakerName.setTypeface(BaseObject.sRegistry.font);
		}

		TextView text = (TextView) findViewById(R.id.typewritertext);
		text.setText(current.text);
		text.setTypeface(BaseObject.sRegistry.font);

		Button ok = (Button) findViewById(R.id.conversation_ok);
		ok.setTypeface(BaseObject.sRegistry.font);
		ok.setOnClickListener(this);
		Button skip = (Button) findViewById(R.id.skip_dialog);
		skip.setTypeface(BaseObject.sRegistry.font);
		skip.setOnClickListener(this);
	}

	public void onClick(View view) {
		// Only OK with a page still left moves on; skip, or OK on the last page, ends. With 3
		// pages, OK on page 2 gives 2 + 1 = 3, which is not below 3, so it ends.
		if (view.getId() == R.id.conversation_ok && page + 1 < conversation.pages.size()) {
			page++;
			showPage();
		} else {
			end();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and returns the same RESULT_OK as reaching the end.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			end();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void end() {
		Intent result = new Intent();
		result.putExtra("dialogIdn", fullDialogIdn);
		setResult(Activity.RESULT_OK, result);
		finish();
	}
}
