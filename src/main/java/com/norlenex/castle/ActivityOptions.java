/*
 * Shows the game's preferences from R.xml.preferences, stored in the same private file the main
 * menu uses. Settings take effect on Back: the clouds, shake and sound values are copied onto the
 * shared registry and CastleSounds before the screen closes.
 */
package com.norlenex.castle;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.norlenex.engine.BaseObject;

/**
 * Options screen for the game 
 *
 */
public class ActivityOptions extends PreferenceActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
        // Must match ActivityMainMenu.PREFERENCE_NAME so that both screens read and write the same
        // values.
        getPreferenceManager().setSharedPreferencesName("KilgamoreCastlePrefs");
        
        addPreferencesFromResource(R.xml.preferences);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Only Back is handled here; other keys, such as the volume keys, go on to the system.
		boolean result = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SharedPreferences prefs = this.getSharedPreferences("KilgamoreCastlePrefs", PreferenceActivity.MODE_PRIVATE);
			if (prefs != null) {
				if (prefs.getBoolean("clouds", true)) {
					// A new Clouds object replaces any existing one each time Back is pressed with
					// clouds enabled; when disabled the value is null, which the game screen
					// checks for.
					BaseObject.sRegistry.clouds = new Clouds();
				} else {
					BaseObject.sRegistry.clouds = null;
				}
				
				if (BaseObject.sRegistry.gameThread != null) {
					BaseObject.sRegistry.gameThread.shakeEnabled = prefs.getBoolean("shake", true);
				}
			}
			
			if (BaseObject.sRegistry.context == null) BaseObject.sRegistry.context = this.getApplicationContext();
			
			CastleSounds.getInstance();
			CastleSounds.updateVolume();
			
			if (prefs != null) {
				CastleSounds.mute = prefs.getBoolean("muteSounds", false);
			}

			finish();
			result = true;
		}
		
		return result;
	}
    
	@Override
	public void onResume() {
		super.onResume();
	
	}
}
