/*
 * Runs the game screen. It hosts a GameSurfaceView with its GameRenderer and drives a GameThread
 * whose state (RUNNING, PAUSED, NOT_RUNNING) is switched by lifecycle callbacks, keys and the quit
 * dialog. Touch and accelerometer input reach the thread only while it is RUNNING. Level flow
 * leaves for other activities and comes back through onActivityResult. A treasure map result loads
 * the chosen level and starts its opening conversation. A conversation result ends the level as
 * won or lost and returns to the map, possibly via the score poster. The score poster leads to the
 * map or, after level 30, the credits.
 */
package com.norlenex.castle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.openfeint.api.OpenFeint;
import com.norlenex.castle.level.LevelLoader;
import com.norlenex.engine.AccelerometerListener;
import com.norlenex.engine.AccelerometerManager;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.feint.OFLeaderboards;

import java.util.Map;

/**
 * The main game viewport
 *
 */
public class ActivityGame extends Activity implements AccelerometerListener {

	public static Player player = null;
	public static final boolean DEBUG = false;
	
	public static Map playerParams = null;
	/**
	 * Set by the main menu before it launches this activity: true for Continue, false for a new
	 * game.
	 */
	public static boolean loadGame = false;
	public static boolean isPlaying = false;
	public static boolean treasureMapMoved = false;
	
	/**
	 * Dialog id passed to showDialog by Back and matched in onCreateDialog.
	 */
	public static final int QUIT_GAME_DIALOG = 0;
	
	public GameThread gameThread;
	public GameRenderer renderer;
	public GameSurfaceView gamePanel;
	public AudioManager audioManager = null;
	
	/**
	 * Uptime in ms of the last touch handled while RUNNING, used to throttle move events.
	 */
	private long mLastTouchTime = 0;
	public static float startX, startY, lastX, lastY;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);										

		if (gamePanel == null) {
			this.renderer = new GameRenderer();
			this.gamePanel = new GameSurfaceView(this);
			this.gamePanel.setRenderer(this.renderer);
		}

		DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	
    	// The surface is told a fixed 320x480 size, and the layout params below use the same size,
    	// whatever the display metrics.
    	gamePanel.surfaceChanged(gamePanel.getHolder(), 0, 320, 480);
    	
    	ViewGroup.LayoutParams gamePanelLayout = gamePanel.getLayoutParams();
    	if (gamePanelLayout == null) {
    		gamePanelLayout = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    	}
    	
    	gamePanelLayout.width = 320;
    	gamePanelLayout.height = 480;
        
    	gamePanel.setLayoutParams(gamePanelLayout);
        
    	// The thread is given the panel and renderer created above, so it must be built after
    	// them.
    	if (gameThread == null) {    	
			gameThread = new GameThread(gamePanel, this.renderer);
		}

		setContentView(gamePanel);
		
        // The volume keys then adjust the music stream, which onKeyDown relies on when it returns
        // false for them.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Marks the thread PAUSED, pauses the surface and stops accelerometer updates until
		// onResume starts them again.
		gameThread.state = GameThread.PAUSED;
		gamePanel.onPause();
		
		if (AccelerometerManager.isListening()) {
			AccelerometerManager.stopListening();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Sets RUNNING unconditionally, so a game paused with Menu runs again when the activity
		// comes back.
		gameThread.state = GameThread.RUNNING;
		gamePanel.onResume();
		
		if (AccelerometerManager.isSupported()) {
			AccelerometerManager.startListening(this);
		}		

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean result = false;
		
		// Touches are forwarded only while RUNNING; otherwise false is returned and mLastTouchTime
		// is left unchanged.
		if (gameThread.state == GameThread.RUNNING) {	
			gameThread.onTouchEvent(e);
			result = true;
			
			// throttle move events that arrive faster than every 16 ms
			long thisTime = SystemClock.uptimeMillis();
			// Example: last event at 1000 ms and a move at 1010 ms gives 10 < 16, so the UI thread
			// sleeps 16 ms. The stored time is the one read before the sleep.
			if (e.getAction() == MotionEvent.ACTION_MOVE && thisTime - mLastTouchTime < 16) {
				try {
					Thread.sleep(16);
					} catch (InterruptedException ex) {
					}
			}
			mLastTouchTime = thisTime;
		}
		
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean result = true;
		
    	// Back pauses a running game and shows the quit dialog; that dialog's cancel button
    	// restores RUNNING.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (gameThread.state == GameThread.RUNNING) {
    			gameThread.state = GameThread.PAUSED;
    		}

    		showDialog(ActivityGame.QUIT_GAME_DIALOG);
		
    		result = true; 
    	} else if (keyCode == KeyEvent.KEYCODE_MENU) {
    			
    		result = true; 
    	
    		// Menu toggles between RUNNING and PAUSED; NOT_RUNNING is left unchanged.
    		if (gameThread.state == GameThread.RUNNING) {
    			gameThread.state = GameThread.PAUSED;
    		} else if (gameThread.state == GameThread.PAUSED) {
    			gameThread.state = GameThread.RUNNING;
    		}
    		
    	} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
    		// Returning false lets the system still apply the volume change.
    		CastleSounds.updateVolume();
    		result = false;
    	} else {
	    	// Any other key sleeps the UI thread for 4 ms and is reported as handled.
	    	try {
	    		Thread.sleep(4);
	    	} catch (InterruptedException ex) {
	    	}
	    }
	    	
		return result;
	}
	
	
	
	/**
	 * Only treasure map results require RESULT_OK; score posting and conversation results are
	 * handled whatever the result code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {			
		if (resultCode == RESULT_OK) {
		  	if (requestCode == ObjectRegistry.ACTIVITY_TREASUREMAP) { // treasure map results
		  		// exit_game ends this activity without loading a level.
		  		if (data.getBooleanExtra("exit_game", false)) {
		  			finish();
		  		} else {
	    			CastleSounds.updateVolume();  
			  			  	  		
			  		// clear board
	    			gameThread.reset();
		  		  	
	    			// reset game state for new game
	    			BaseObject.sRegistry.director.visibleBonuses = 0;
	    			BaseObject.sRegistry.director.visibleEnemies = 0;
	    			BaseObject.sRegistry.director.killedEnemies = 0;
	    			BaseObject.sRegistry.director.levelTime = 0l;
	    			// selected_level defaults to 1, and the same number picks the opening
	    			// conversation below.
	    			BaseObject.sRegistry.level = LevelLoader.load(data.getIntExtra("selected_level", 1));
	    			BaseObject.sRegistry.director.betweenLevels = false;
	    			
	    			BaseObject.sRegistry.player.setWeapon(data.getStringExtra("weapon"));
	    			
	    			// This conversation's result comes back as ACTIVITY_CONVERSATION, which sets
	    			// the thread RUNNING.
	    			ConversationUtils.startDialog(this, data.getIntExtra("selected_level", 1), "start");
		  		}
		  	}
  		}

		// Level 30 goes to the credits and ends this activity; any other level goes back to the
		// treasure map.
		if (requestCode == ObjectRegistry.ACTIVITY_SCORE_POSTER) { // score post results
			if (BaseObject.sRegistry.level.number == 30) {
				Intent creditsIntent = new Intent(this, ActivityCredits.class);
				startActivity(creditsIntent);
				
				finish();
				
				return;
			}
			
			// show map
			Intent levelMapIntent = new Intent(this, ActivityTreasureMap.class);
			startActivityForResult(levelMapIntent, ObjectRegistry.ACTIVITY_TREASUREMAP);
			return;	
		}

		if (requestCode == ObjectRegistry.ACTIVITY_CONVERSATION) { // conversation results
			// RUNNING is set before any null check, so even a conversation returning no data
			// resumes play.
			gameThread.state = GameThread.RUNNING;
						
			if (data == null) return;
			
			String dialogIdn = data.getStringExtra("dialogIdn");
			
			if (dialogIdn == null) return;
			
			// Exact ids are tested before the _finish, _fail and _start suffixes. Each losing
			// branch reads the level number before gameThread.reset(), passes it to levelFailed,
			// resets the shared objects and reopens the map.
			if (dialogIdn.equals("dialog_gameover")) {
				BaseObject.sRegistry.player.lives = 0;
				
				int lastLevelNo = BaseObject.sRegistry.level.number;
				gameThread.reset();
				BaseObject.sRegistry.player.levelFailed(lastLevelNo);
	  		  	BaseObject.sRegistry.dog.reset();
	  		  	BaseObject.sRegistry.paddle.reset();
	  		  	if (BaseObject.sRegistry.clouds != null) BaseObject.sRegistry.clouds.reset();
	  		  	BaseObject.sRegistry.buttonBar.reset();

	  		  	BaseObject.sRegistry.player.saveGame(this);
  		  		CastleSounds.stopAllSounds();
	  		  	Intent levelMapIntent = new Intent(this, ActivityTreasureMap.class);		

				startActivityForResult(levelMapIntent, ObjectRegistry.ACTIVITY_TREASUREMAP);
				
			} else if (dialogIdn.equals("dialog_nobombs_gameover")) {
	  		  	// This branch differs from plain game over by zeroing ammo instead of lives and by
	  		  	// resetting flyingBomb instead of dog.
	  		  	BaseObject.sRegistry.player.ammo = 0;
		  		  
		  		int lastLevelNo = BaseObject.sRegistry.level.number;
			  	gameThread.reset();
			  	BaseObject.sRegistry.player.levelFailed(lastLevelNo);
  		  		BaseObject.sRegistry.flyingBomb.reset();
  		  		BaseObject.sRegistry.paddle.reset();
  		  		if (BaseObject.sRegistry.clouds != null) BaseObject.sRegistry.clouds.reset();
  		  		BaseObject.sRegistry.buttonBar.reset();
	  		  	BaseObject.sRegistry.player.saveGame(this);
  		  		CastleSounds.stopAllSounds();
	  		  	Intent levelMapIntent = new Intent(this, ActivityTreasureMap.class);		

				startActivityForResult(levelMapIntent, ObjectRegistry.ACTIVITY_TREASUREMAP);
				
			} else if (dialogIdn.equals("dialog_hurt_gameover") || dialogIdn.equals("dialog_dying_gameover")) {
				// Hurt and dying endings leave lives and ammo as they are.
				int lastLevelNo = BaseObject.sRegistry.level.number;
			  	gameThread.reset();
			  	BaseObject.sRegistry.player.levelFailed(lastLevelNo);
  		  		BaseObject.sRegistry.dog.reset();
  		  		BaseObject.sRegistry.paddle.reset();
  		  		if (BaseObject.sRegistry.clouds != null) BaseObject.sRegistry.clouds.reset();
  		  		BaseObject.sRegistry.buttonBar.reset();
	  		  	BaseObject.sRegistry.player.saveGame(this);
	  		  	CastleSounds.stopAllSounds();
	  		  	Intent levelMapIntent = new Intent(this, ActivityTreasureMap.class);		

				startActivityForResult(levelMapIntent, ObjectRegistry.ACTIVITY_TREASUREMAP);
			} else if (dialogIdn.endsWith("_finish")) { // show overall game map
				// The level number and time are read before gameThread.reset() and then passed to
				// levelCompleted.
				int lastLevelNo = BaseObject.sRegistry.level.number;
			  	long lastLevelTime = BaseObject.sRegistry.director.levelTime;
			  	gameThread.reset();
				BaseObject.sRegistry.player.levelCompleted(lastLevelNo, lastLevelTime);
  		  		BaseObject.sRegistry.dog.reset();
  		  		BaseObject.sRegistry.paddle.reset();
  		  		if (BaseObject.sRegistry.clouds != null) BaseObject.sRegistry.clouds.reset();
  		  		BaseObject.sRegistry.buttonBar.reset();
  		  		
	  		  	CastleSounds.stopAllSounds();
	  		  	// Posting needs a better time, a weapon other than dynamite, a network connection,
	  		  	// and a level other than 0, 97, 98 or 99. Otherwise the credits-or-map path below
	  		  	// runs.
	  		  	if (BaseObject.sRegistry.player.betterTime && !BaseObject.sRegistry.player.weapon.equals("dynamite") && OpenFeint.isNetworkConnected() && lastLevelNo != 0 && lastLevelNo != 97 && lastLevelNo != 98 && lastLevelNo != 99) {
		  		  	Intent scoreIntent = new Intent(this, ActivityScorePoster.class);

		  		  	scoreIntent.putExtra("level_time", lastLevelTime);

		  		  	// levelMap.items is indexed by level number; with no entry there is no name or
		  		  	// leaderboard, so the map opens instead.
		  		  	LevelItem li = BaseObject.sRegistry.levelMap.items[lastLevelNo];
		  		  	
		  		  	if (li == null) {
		  		  		// show map
		  		  		Intent levelMapIntent = new Intent(this, ActivityTreasureMap.class);		

						startActivityForResult(levelMapIntent, ObjectRegistry.ACTIVITY_TREASUREMAP);
						return;
		  		  	} else {
		  		  		scoreIntent.putExtra("level_name", li.name);
		  		  	}
		  		  	
		  		  	// The leaderboard is picked by the item's own number, and the poster's result
		  		  	// returns through the ACTIVITY_SCORE_POSTER branch above.
		  		  	scoreIntent.putExtra("leaderboard_id", OFLeaderboards.leaderboardIdsList[li.number]);

		  		  	startActivityForResult(scoreIntent, ObjectRegistry.ACTIVITY_SCORE_POSTER);
	  		  	} else {

	  		  		// Mirrors the score-poster branch, so level 30 reaches the credits whether or
	  		  		// not a score was posted.
	  		  		if (lastLevelNo == 30) {
	  		  			Intent creditsIntent = new Intent(this, ActivityCredits.class);
	  		  			startActivity(creditsIntent);
	  		  			finish();
	  		  			return;
	  		  		}

	  		  		// show map
	  		  		Intent levelMapIntent = new Intent(this, ActivityTreasureMap.class);		

					startActivityForResult(levelMapIntent, ObjectRegistry.ACTIVITY_TREASUREMAP);
				}
			} else if (dialogIdn.endsWith("_fail")) {
	  		  	int lastLevelNo = BaseObject.sRegistry.level.number;
			  	gameThread.reset();
			  	BaseObject.sRegistry.player.levelFailed(lastLevelNo);
  		  		BaseObject.sRegistry.dog.reset();
  		  		BaseObject.sRegistry.paddle.reset();
  		  		if (BaseObject.sRegistry.clouds != null) BaseObject.sRegistry.clouds.reset();
  		  		BaseObject.sRegistry.buttonBar.reset();
	  		  	CastleSounds.stopAllSounds();
	  		  	Intent levelMapIntent = new Intent(this, ActivityTreasureMap.class);		

				startActivityForResult(levelMapIntent, ObjectRegistry.ACTIVITY_TREASUREMAP);
			} else if (dialogIdn.endsWith("_start")) {
				// Opening conversations only clear betweenLevels; the thread was already set
				// RUNNING above.
				if (BaseObject.sRegistry.director != null) BaseObject.sRegistry.director.betweenLevels = false;
			}
		}
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

	    CustomDialog.Builder customBuilder;
	    // Menu clears the level and ends this activity; Map resets the board and opens the
	    // treasure map; Cancel resumes a paused game.
	    switch(id) {
	    	case QUIT_GAME_DIALOG:
			    customBuilder = new CustomDialog.Builder(this);
			    customBuilder
			        .setMessage(R.string.return_to)
			        .setPositiveButton(R.string.menu, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
			                // clearAll runs only when a level is loaded, and the registry entry is
			                // then set to null.
			                if (BaseObject.sRegistry.level != null) BaseObject.sRegistry.level.clearAll();
			                BaseObject.sRegistry.level = null;
			                CastleSounds.stopAllSounds();
			                
			                ActivityGame.this.finish();			                
			            }
			        })
			        .setNeutralButton(R.string.map, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss(); 	

			                gameThread.reset();
	  		  		  		BaseObject.sRegistry.dog.reset();
	  		  		  		BaseObject.sRegistry.paddle.reset();
	  		  		  		if (BaseObject.sRegistry.clouds != null) BaseObject.sRegistry.clouds.reset();
	  		  		  		BaseObject.sRegistry.buttonBar.reset();
			  		  	  	CastleSounds.stopAllSounds();
			  		  	  	// The map's result comes back as ACTIVITY_TREASUREMAP, which loads the
			  		  	  	// chosen level.
			  		  	  	Intent levelMapIntent = new Intent(BaseObject.sRegistry.appContext, ActivityTreasureMap.class);		

							ActivityGame.this.startActivityForResult(levelMapIntent, ObjectRegistry.ACTIVITY_TREASUREMAP);
			            }
			        })
			        .setNegativeButton(R.string.quit_game_dialog_cancel, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	// Only PAUSED is turned back to RUNNING, so a stopped thread stays
			            	// stopped.
			            	if (gameThread.state == GameThread.PAUSED) {
			            		gameThread.state = GameThread.RUNNING;
			            	}
			            	dialog.dismiss();
			            }
			        });
			    dialog = customBuilder.create();
	    }
	    
	    return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (AccelerometerManager.isListening()) {
            AccelerometerManager.stopListening();
        }
		
	   	gamePanel = null;
	   	renderer = null;
	   		   	   
	   	boolean retry = true;
	   	// NOT_RUNNING is set before joining. The loop retries join after each interruption until
	   	// the thread has ended, then drops the reference.
	   	gameThread.state = GameThread.NOT_RUNNING;
	   
	    while(retry) {
	    	try {
	    		gameThread.join();
	    		gameThread = null;
	    		retry = false;
	    	} catch(InterruptedException e) {
	    	}
	    }
	    
	}	
	
	@Override
	public void onShake(float force) {
		// no-op		
	}

	@Override
	public void onAccelerationChanged(float x, float y, float z) {
		// The null check covers the reference that onDestroy clears.
		if (gameThread != null && gameThread.state == GameThread.RUNNING) {
			gameThread.onAccelerationChanged(x, y, z);
		}
	}
	
}
