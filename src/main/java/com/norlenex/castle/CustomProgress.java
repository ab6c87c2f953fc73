/*
 * The Builder holds a single message id. create() inflates dialog_progress, makes the dialog
 * non-cancelable and shows the message in the registry font.
 */
package com.norlenex.castle;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.norlenex.engine.BaseObject;

/**
 * A loading dialog in the game's own look: a message beside a progress image.
 */
public class CustomProgress extends Dialog {

	public CustomProgress(Context context) {
		super(context, R.style.Dialog);
	}

	public static class Builder {
		private Context context;
		private int messageId;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(int messageId) {
			this.messageId = messageId;
			return this;
		}

		public CustomProgress create() {
			CustomProgress dialog = new CustomProgress(context);
			dialog.setContentView(R.layout.dialog_progress);
			// Since it cannot be cancelled, the back key does not close it, and whoever shows it
			// has to dismiss it.
			dialog.setCancelable(false);
			TextView message = (TextView) dialog.findViewById(R.id.message);
			message.setText(messageId);
			message.setTypeface(BaseObject.sRegistry.font);
			return dialog;
		}
	}
}
