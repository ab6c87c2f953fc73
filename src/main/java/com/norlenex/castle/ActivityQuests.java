/*
 * Shows the player's quest list with their money. Clicking an item starts its conversation, or
 * shows a notice if it is locked. When a conversation returns RESULT_OK, onActivityResult reads
 * the clicked item's status again and shows a managed dialog. The completed and failed notices can
 * start the item's complete or fail conversation; the pending question offers complete, not now
 * and, if set, fail. The static clickedQuestItem and clickedAdapter carry the click into these
 * callbacks. afterDialog, cleared on each click and set by dialog buttons, makes the result of a
 * conversation started from a dialog button be ignored. Exit returns the current money in the
 * "money" extra.
 */
package com.norlenex.castle;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norlenex.castle.listadapters.QuestItemListAdapter;
import com.norlenex.engine.BaseObject;

import java.util.List;
import java.util.Map;

public class ActivityQuests extends Activity {
	public static Map playerParams = null;

	/**
	 * Set on every list click and read later by onActivityResult and the dialog buttons, so it
	 * stays pointing at the last clicked item until the next click.
	 */
	public static QuestItem clickedQuestItem = null;
	/**
	 * Kept so dialog buttons can refresh the list's adapter after changing a quest's status.
	 */
	public static AdapterView clickedAdapter;

	/**
	 * False from a click until a status dialog button runs; while true, onActivityResult ignores
	 * conversation results.
	 */
	public static boolean afterDialog = false;

	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	public static final int QUEST_COMPLETED = 0;
	public static final int QUEST_FAILED = 1;
	public static final int QUEST_LOCKED = 2;
	public static final int QUEST_QUESTION = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.quests);

		TextView moneyShow = (TextView) findViewById(R.id.quests_money);
		moneyShow.setText(ObjectRegistry.getStr(R.string.money) + ": "
				+ BaseObject.sRegistry.player.money);

		Button exitBtn = (Button) findViewById(R.id.exit_quests);
		exitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("money", BaseObject.sRegistry.player.money);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});

		ListView questList = (ListView) findViewById(R.id.quest_items_list);

		List<QuestItem> questItems = BaseObject.sRegistry.quests.getQuestItems();
		Player player = BaseObject.sRegistry.player;

		// The adapter gets the quest list and the player, and is refreshed from them after each
		// click.
		questList.setAdapter(new QuestItemListAdapter(this, R.layout.quest_item, questItems, player));
		questList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				afterDialog = false;
				// Each row's tag holds the quest identifier used to look up both the item and the
				// player's status for it.
				String item_idn = view.getTag().toString();

				QuestItem quest = BaseObject.sRegistry.quests.getByIdn(item_idn);

				clickedQuestItem = quest;
				clickedAdapter = parent;

				int status = BaseObject.sRegistry.player.getQuestStatus(item_idn);

				// Every non-locked status starts the same conversation, quest.dialogIdn; the
				// follow-up dialog for that status is chosen only when the conversation returns. A
				// locked item shows a notice with no conversation, and any other status does
				// nothing.
				switch (status) {
					case QuestItem.STATUS_NORMAL: {
						ConversationUtils.startDialog(ActivityQuests.this, quest.dialogIdn);
						break;
					}
					case QuestItem.STATUS_PENDING: {
						ConversationUtils.startDialog(ActivityQuests.this, quest.dialogIdn);
						break;
					}
					case QuestItem.STATUS_COMPLETED: {
						/* Complete */
						ConversationUtils.startDialog(ActivityQuests.this, quest.dialogIdn);
						break;
					}
					case QuestItem.STATUS_FAILED: {
						ConversationUtils.startDialog(ActivityQuests.this, quest.dialogIdn);
						break;
					}
					case QuestItem.STATUS_LOCKED: {
						showDialog(QUEST_LOCKED);
						break;
					}
				}

				((QuestItemListAdapter) parent.getAdapter()).refreshQuestItems();
				((QuestItemListAdapter) parent.getAdapter()).notifyDataSetChanged();
			}
		});
		setFont();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Clears the player's new-quests flag once the list has been opened.
		BaseObject.sRegistry.player.newQuests = false;
	}

	/**
	 * Only direct TextView children of quests_layout are reached by the loop (a Button is a
	 * TextView too). The money label and exit button are set by id as well, which also covers them
	 * if they sit deeper.
	 */
	public void setFont() {
		ViewGroup grp = (ViewGroup) findViewById(R.id.quests_layout);
		for (int i = 0; i < grp.getChildCount(); i++) {
			View child = grp.getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTypeface(BaseObject.sRegistry.font);
			}
		}
		TextView label = (TextView) findViewById(R.id.quests_money);
		label.setTypeface(BaseObject.sRegistry.font);

		label = (TextView) findViewById(R.id.exit_quests);
		label.setTypeface(BaseObject.sRegistry.font);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Only conversation results are handled, and only while no status dialog button
			// has run since the last click.
			if (requestCode == ObjectRegistry.ACTIVITY_CONVERSATION && !afterDialog) {
				// The status is read again here rather than reusing the value from the click. A
				// status of normal, locked or any other value shows nothing.
				switch (BaseObject.sRegistry.player.getQuestStatus(clickedQuestItem.idn)) {
					case QuestItem.STATUS_PENDING: {
						// Built anew for this item, whose fail conversation decides the fail button.
						removeDialog(QUEST_QUESTION);
						showDialog(QUEST_QUESTION);
						break;
					}
					case QuestItem.STATUS_COMPLETED: {
						showDialog(QUEST_COMPLETED);
						break;
					}
					case QuestItem.STATUS_FAILED: {
						showDialog(QUEST_FAILED);
						break;
					}
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for an id not listed below.
		Dialog dialog = null;
		if (id == QUEST_COMPLETED) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);

			customBuilder.setMessage(R.string.quest_already_completed).setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							// Set before the completion conversation starts, so its result does
							// not reopen this dialog.
							afterDialog = true;
							// With no complete conversation (null or empty), the OK button only
							// closes the dialog.
							if (clickedQuestItem.completeDialogIdn != null
									&& !clickedQuestItem.completeDialogIdn.equals("")) {
								ConversationUtils.startDialog(ActivityQuests.this,
										clickedQuestItem.completeDialogIdn);
							}

						}
					});
			dialog = customBuilder.create();
		}
		else if (id == QUEST_FAILED) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);

			customBuilder.setMessage(R.string.quest_already_failed).setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							// Same order as the completed notice: the flag is set first, then the
							// fail conversation, if any, starts.
							afterDialog = true;
							if (clickedQuestItem.failDialogIdn != null
									&& !clickedQuestItem.failDialogIdn.equals("")) {
								ConversationUtils.startDialog(ActivityQuests.this,
										clickedQuestItem.failDialogIdn);
							}
						}
					});
			dialog = customBuilder.create();
		}
		else if (id == QUEST_LOCKED) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);

			customBuilder.setMessage(R.string.quest_unavailable).setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
			dialog = customBuilder.create();
		}
		else if (id == QUEST_QUESTION) {

			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);

			customBuilder.setMessage(R.string.quest_complete_question)
					.setPositiveButton(R.string.complete_quest, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Completing records the status on the player, starts the complete
							// conversation and then refreshes the money label and the list from
							// the player in place.
							if (clickedQuestItem != null) {

								BaseObject.sRegistry.player.questCompleted(clickedQuestItem.idn);

								ConversationUtils.startDialog(ActivityQuests.this,
										clickedQuestItem.completeDialogIdn);

								TextView moneyShow = (TextView) findViewById(R.id.quests_money);
								moneyShow.setText(ObjectRegistry.getStr(R.string.money) + ": "
										+ BaseObject.sRegistry.player.money);

								((QuestItemListAdapter) clickedAdapter.getAdapter()).refreshQuestItems();
								((QuestItemListAdapter) clickedAdapter.getAdapter()).notifyDataSetChanged();
							}
							dialog.dismiss();
							// Set after the conversation is started; its result arrives only
							// later, so it is still ignored.
							afterDialog = true;
						}
					}).setNegativeButton(R.string.notnow_quest, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					// Not now leaves the status pending, so the next click shows the same question
					// after the conversation.
					afterDialog = true;
				}
			});
			// The fail button is added only if the clicked item has a fail conversation.
			// onActivityResult removes this managed dialog before showing it, so it is created for
			// each item.
			if (clickedQuestItem.failDialogIdn != null && !clickedQuestItem.failDialogIdn.equals("")) {
				customBuilder = customBuilder.setNeutralButton(R.string.fail_quest,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Mirrors the complete button, but calls questFailed and starts
								// the fail conversation.
								if (clickedQuestItem != null) {

									BaseObject.sRegistry.player.questFailed(clickedQuestItem.idn);

									ConversationUtils.startDialog(ActivityQuests.this, clickedQuestItem.failDialogIdn);

									TextView moneyShow = (TextView) findViewById(R.id.quests_money);
									moneyShow.setText(ObjectRegistry.getStr(R.string.money) + ": "
											+ BaseObject.sRegistry.player.money);

									((QuestItemListAdapter) clickedAdapter.getAdapter()).refreshQuestItems();
									((QuestItemListAdapter) clickedAdapter.getAdapter()).notifyDataSetChanged();
								}
								dialog.dismiss();
								afterDialog = true;
							}
						});
			}

			dialog = customBuilder.create();
		}
		// Built dialogs are cached by the activity under their id until removeDialog is called.
		return dialog;
	};

	@Override
	public void onResume() {
		super.onResume();
	}
}
