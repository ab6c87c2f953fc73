/*
 * Shows the full-screen treasure map with buttons to the quest and shop screens, a middle text
 * that announces new quests or shop items from the player's flags, and the TreasureMap view.
 * startWeaponsActivity opens the weapons screen for a level. When that screen returns OK, its
 * intent becomes this activity's own OK result and the activity finishes, so the chosen level and
 * weapon pass to whatever started the map. Back opens a quit dialog whose confirm button finishes
 * with an exit_game extra. Every result that comes back reloads the map's levels and bitmap
 * position.
 */
package com.norlenex.castle;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.norlenex.engine.BaseObject;

public class ActivityTreasureMap extends Activity {
	
	public static final int QUIT_GAME_DIALOG = 0;
	
	public TreasureMap treasureMap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.treasuremap);
		
	    // The volume keys change the music stream here, which works because onKeyDown returns
	    // false for them.
	    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		Button questsButton = (Button)findViewById(R.id.go_to_quests);
		questsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent questsIntent = new Intent(ActivityTreasureMap.this, ActivityQuests.class);
				// The request code lets onActivityResult tell the screens apart; a quests result
				// only triggers the shared map refresh.
				startActivityForResult(questsIntent, ObjectRegistry.ACTIVITY_QUESTS);
			}
		});
		
		Button shopButton = (Button)findViewById(R.id.go_to_shop);
		shopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shopIntent = new Intent(ActivityTreasureMap.this, ActivityShop.class);
				startActivityForResult(shopIntent, ObjectRegistry.ACTIVITY_SHOP);
			}
		});
		
		TextView middleText = (TextView)findViewById(R.id.treasuremap_middle);
		// With both flags set the text is two lines joined by a newline; with neither it stays
		// empty and the view shows nothing.
		String txt = "";
		
		if(BaseObject.sRegistry.player.newQuests)
			txt = ObjectRegistry.getStr(R.string.new_quests);
		if(BaseObject.sRegistry.player.newShopItems) {
			if(txt.equals("")) {
				txt = ObjectRegistry.getStr(R.string.new_items);
			} else {
				txt += "\n"+ ObjectRegistry.getStr(R.string.new_items);
			}
		}
		
		middleText.setText(txt);
		
		// The view lookup is cached in the field, and onActivityResult repeats the same null
		// check; the treasuremap id must exist in this layout, or the call below throws
		// NullPointerException.
		if(this.treasureMap == null) {
			this.treasureMap = (TreasureMap)this.findViewById(R.id.treasuremap);
		}
		
		this.treasureMap.setBitmapPosition();
	}
	
	/**
	 * onActivityResult forwards the weapons result upward.
	 */
	public void startWeaponsActivity(int levelNo) {
		Intent weaponsIntent = new Intent(this, ActivityWeapons.class);
		// ActivityWeapons reads this key with a default of 1 and uses it as an index into
		// levelMap.items.
		weaponsIntent.putExtra("selected_level", levelNo);
		startActivityForResult(weaponsIntent, ObjectRegistry.ACTIVITY_WEAPONS);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back opens the quit dialog instead of finishing. Returning true consumes every other key
		// but the volume keys, so Menu and the rest get no default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(QUIT_GAME_DIALOG);
		} else if(keyCode == KeyEvent.KEYCODE_MENU) {
			
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// Returning false lets the system change the music stream volume.
			return false;
		} else {
			// Other keys hold the UI thread for 4 ms and are then consumed; an interruption is
			// ignored.
			try {
			Thread.sleep(4);
			} catch(InterruptedException ie) {}
		}
		
		return true;
	}
	
	/**
	 * Passes the given intent unchanged as the OK result and closes the screen, so the caller gets
	 * the weapons screen's selected_level and weapon extras.
	 */
	public void onClick(Intent i) {
		setResult(Activity.RESULT_OK, i);
		finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The shop's result refreshes the money text, and the weapons' result is forwarded. The map
		// refresh below runs for every result, even canceled ones.
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == ObjectRegistry.ACTIVITY_SHOP) {
				// The money view may be missing from this layout, so the update is skipped when
				// the lookup returns null.
				TextView moneyView = (TextView)findViewById(R.id.levelmap_money);
				if(moneyView != null)
					moneyView.setText(ObjectRegistry.getStr(R.string.money) + ": " + BaseObject.sRegistry.player.money);
			} else if(requestCode == ObjectRegistry.ACTIVITY_WEAPONS) {
				// finish() does not return early, so the map refresh below still runs after
				// forwarding.
				this.onClick(data);
			}
		}
		if(BaseObject.sRegistry.dog != null)
			BaseObject.sRegistry.dog.setBitmap();
		
		if(this.treasureMap == null) {
			this.treasureMap = (TreasureMap)this.findViewById(R.id.treasuremap);
		}
		this.treasureMap.initLevels();
		this.treasureMap.setBitmapPosition();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only QUIT_GAME_DIALOG builds a dialog; any other id returns null.
		if (id == QUIT_GAME_DIALOG) {
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setMessage(R.string.quit_game_dialog_message)
			.setPositiveButton(R.string.quit_game_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent data = new Intent();
							// The caller can read exit_game to tell a quit apart from a level
							// choice, since both return RESULT_OK.
							data.putExtra("exit_game", true);
							setResult(Activity.RESULT_OK, data);
							finish();
						}
					}).setNegativeButton(R.string.quit_game_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = customBuilder.create();
		}
		return dialog;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
