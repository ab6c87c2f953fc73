/*
 * Shows the main menu, loads the saved player into the shared registry on first use, and syncs
 * achievements on a background thread. New Game asks for confirmation when a save exists, resets
 * the player and starts the intro conversation; that conversation's result launches ActivityGame
 * as a new game. Continue launches ActivityGame with loadGame set. Both launches show the LOADING
 * dialog and go through StartActivityThread, whose handler dismisses it. The other buttons open
 * options, achievements, the OpenFeint dashboard and credits.
 */
package com.norlenex.castle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.ui.Dashboard;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.feint.OFAchievements;

/**
 * The main menu screen of the game
 *
 */
public class ActivityMainMenu extends Activity implements View.OnClickListener {
	/**
	 * Created once per instance, but every onCreate starts a new thread to run it.
	 */
	public Runnable feintRunnable;

	/**
	 * The same preference file name is used by ActivityOptions.
	 */
	public static final String PREFERENCE_NAME = "KilgamoreCastlePrefs";

	/**
	 * Dialog ids for showDialog. LOADING covers the wait while the game activity starts.
	 */
	public static final int LOADING = 0;
	public static final int NEW_GAME = 1;
	
	/**
	 * Static so that StartActivityThread's handler and onActivityResult can reach the dialog built
	 * in onCreateDialog.
	 */
	public static CustomProgress loadingDialog = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide the window title.
    	this.requestWindowFeature(Window.FEATURE_PROGRESS);
    	
   		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);										
        
    	setContentView(R.layout.menu);
    	
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The save is loaded only when the registry has no player yet, so reopening the menu keeps
        // the player already in memory.
        if (BaseObject.sRegistry.player == null) {
        	BaseObject.sRegistry.player = new Player();
        	BaseObject.sRegistry.player.loadGame(this);
        }
        
        if (this.feintRunnable == null) {
	        this.feintRunnable = new Runnable() {
				public void run() {
					// Syncs off the UI thread and only when connected; otherwise nothing is sent
					// until the next onCreate.
					if (OpenFeint.isNetworkConnected()) {
						OFAchievements.syncLocalAchievements(BaseObject.sRegistry.player.achievements);
					}
				}
			};
        }
        (new Thread(this.feintRunnable)).start();

    	Button startGameButton = (Button) this.findViewById(R.id.new_game);
    	startGameButton.setOnClickListener(this);

    	Button continueGameButton = (Button) this.findViewById(R.id.continue_game);
    	// Continue is enabled only when a save exists; onActivityResult refreshes this after each
    	// child activity returns.
    	continueGameButton.setEnabled(Player.saveExists(this));
    	continueGameButton.setOnClickListener(this);

    	Button optionsButton = (Button) this.findViewById(R.id.options);
    	optionsButton.setOnClickListener(this);
    	
    	Button achievementsButton = (Button) this.findViewById(R.id.achievements);
    	achievementsButton.setOnClickListener(this);
    	
    	Button profileButton = (Button) this.findViewById(R.id.profile);
    	profileButton.setOnClickListener(this);
    	
    	Button creditsButton = (Button) this.findViewById(R.id.credits);
    	creditsButton.setOnClickListener(this);

    	SharedPreferences prefs = this.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    	
    	// A particleCount of -1 means the value is absent, so the defaults are filled in from
    	// R.xml.preferences.
    	if (prefs == null || prefs.getInt("particleCount", -1) == -1) {
    		// Set default preference values
    		PreferenceManager.setDefaultValues(this, PREFERENCE_NAME, Context.MODE_PRIVATE, R.xml.preferences, true);
    	}
    	
    	setFont();
    }
	
	/**
	 * Applies the registry font to every TextView that is a direct child of the three menu rows.
	 * Button extends TextView, so the buttons are included.
	 */
	public void setFont() {
    	ViewGroup grp = (ViewGroup) this.findViewById(R.id.menu_row1);
    	for (int i = 0; i < grp.getChildCount(); i++) {
    		View child = grp.getChildAt(i);
    		if (child instanceof TextView) {
    			((TextView) child).setTypeface(BaseObject.sRegistry.font);
    		}
    	}

    	grp = (ViewGroup) this.findViewById(R.id.menu_row2);
    	for (int i = 0; i < grp.getChildCount(); i++) {
    		View child = grp.getChildAt(i);
    		if (child instanceof TextView) {
    			((TextView) child).setTypeface(BaseObject.sRegistry.font);
    		}
    	}

    	grp = (ViewGroup) this.findViewById(R.id.menu_row3);
    	for (int i = 0; i < grp.getChildCount(); i++) {
    		View child = grp.getChildAt(i);
    		if (child instanceof TextView) {
    			((TextView) child).setTypeface(BaseObject.sRegistry.font);
    		}
    	}
	}
    
    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
    }	

	@Override
	public void onClick(View view) {
		
		// Stores the application context, not this activity, in the registry on the first click.
		if (BaseObject.sRegistry.context == null) BaseObject.sRegistry.context = this.getApplicationContext();
		
		if (view.getId() == R.id.new_game) {
			// With a save present, the NEW_GAME dialog asks before the player is reset; without
			// one, the intro starts at once.
			if (Player.saveExists(this)) {
				showDialog(NEW_GAME);
			} else {
				if (BaseObject.sRegistry.player != null) BaseObject.sRegistry.player.reset();
				ConversationUtils.startDialog(this, "level_0_dialog_intro"); 
			}
			CastleSounds.getInstance();

		} else if (view.getId() == R.id.continue_game) {
			showDialog(LOADING);
			
			CastleSounds.getInstance();
			
			// Tells ActivityGame to load the saved game; the new-game path sets it to false.
			ActivityGame.loadGame = true;
			
			Intent continueGameIntent = new Intent(this, ActivityGame.class);
			new StartActivityThread(continueGameIntent).start();
		} else if (view.getId() == R.id.options) {
			Intent optionsIntent = new Intent(this, ActivityOptions.class);
			startActivity(optionsIntent);
		} else if (view.getId() == R.id.achievements) {
			Intent achievementsIntent = new Intent(this, ActivityAchievements.class);
			startActivity(achievementsIntent);
		} else if (view.getId() == R.id.profile) {
			Dashboard.open();
		} else if (view.getId() == R.id.credits) {
			Intent creditsIntent = new Intent(this, ActivityCredits.class);
			startActivity(creditsIntent);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Button continueGameButton = (Button) findViewById(R.id.continue_game);
		continueGameButton.setEnabled(Player.saveExists(this));

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.hide();
		}
		
		// A conversation result here is the intro started from this menu. When it ends, a fresh
		// game starts with new_game set.
		if (requestCode == ObjectRegistry.ACTIVITY_CONVERSATION) { // conversation results
			showDialog(LOADING);

			ActivityGame.loadGame = false;
			
			Intent startGameIntent = new Intent(this, ActivityGame.class);
			startGameIntent.putExtra("new_game", true);

			new StartActivityThread(startGameIntent).start();
		}		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch(id) {
		case LOADING:
			CustomProgress.Builder progressBld = new CustomProgress.Builder(this);
			progressBld.setMessage(R.string.loading);
			loadingDialog = progressBld.create();  
			dialog = loadingDialog;
			
			break;
		case NEW_GAME:
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder
			    .setMessage(R.string.cancel_game_question)
			    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
	        			if (BaseObject.sRegistry.player != null) BaseObject.sRegistry.player.reset();
		  		  		
		  		  		ConversationUtils.startDialog(ActivityMainMenu.this, "level_0_dialog_intro");
		  		  		
			            dialog.dismiss();
			        }
			    })
			    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			            dialog.dismiss();
			        }
			    });
			dialog = customBuilder.create();
			break;
		default:
			dialog = null;
		}

		return dialog;
    }	
	
    /**
     * Starts the game activity for result, then sends an empty message so that the loading dialog
     * is dismissed.
     */
    private class StartActivityThread extends Thread {

        private Intent intent;

        public StartActivityThread(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            ActivityMainMenu.this.startActivityForResult(intent, ObjectRegistry.ACTIVITY_GAME);
            handler.sendEmptyMessage(0);
        }

        /**
         * The Handler is built when this thread object is constructed on the UI thread, so
         * handleMessage runs there.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (loadingDialog != null) {
                	loadingDialog.dismiss();
                }    
            }
   
        };
    }
}
