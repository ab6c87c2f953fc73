/*
 * The Builder gathers a message resource id and, for each of three slots (positive, neutral,
 * negative), a button text id and a listener. create() inflates dialog_window, sets the message in
 * the registry font, and then walks the three slots in that same order. A slot with a listener
 * gets its text, the font and a click handler; a slot without one is hidden.
 */
package com.norlenex.castle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norlenex.engine.BaseObject;

/**
 * A dialog in the game's own look: a message and up to three buttons. A button that was not set
 * is hidden.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.Dialog);
	}

	public static class Builder {
		private Context context;
		private int messageId;
		/**
		 * Slot 0 is positive, 1 is neutral and 2 is negative, matching the order of buttonIds and
		 * which in create().
		 */
		private int[] buttonTextIds = new int[3];
		private DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(int messageId) {
			this.messageId = messageId;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setButton(0, textId, listener);
		}

		public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
			return setButton(1, textId, listener);
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setButton(2, textId, listener);
		}

		/**
		 * Calling again for the same slot replaces its earlier text and listener.
		 */
		private Builder setButton(int index, int textId, DialogInterface.OnClickListener listener) {
			buttonTextIds[index] = textId;
			listeners[index] = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			dialog.setContentView(R.layout.dialog_window);
			TextView message = (TextView) dialog.findViewById(R.id.message);
			// messageId is passed as a string resource id, so it has to be set before create().
			message.setText(messageId);
			message.setTypeface(BaseObject.sRegistry.font);

			int[] buttonIds = { R.id.positiveButton, R.id.neutralButton, R.id.negativeButton };
			final int[] which = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE };
			for (int i = 0; i < 3; i++) {
				Button button = (Button) dialog.findViewById(buttonIds[i]);
				// Whether a button shows depends only on its listener: a slot given text but a
				// null listener is still hidden.
				if (listeners[i] == null) {
					button.setVisibility(View.GONE);
					continue;
				}
				button.setText(buttonTextIds[i]);
				button.setTypeface(BaseObject.sRegistry.font);
				final int index = i;
				final DialogInterface.OnClickListener listener = listeners[i];
				// A click calls the slot's listener with the dialog and its
				// DialogInterface.BUTTON_* constant. Nothing here dismisses the dialog, so a
				// listener that wants it closed has to do that itself.
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						listener.onClick(dialog, which[index]);
					}
				});
			}
			return dialog;
		}
	}
}
