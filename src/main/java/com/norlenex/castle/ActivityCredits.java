/*
 * Shows the credits layout full-screen with no title bar, sends the volume keys to the music
 * stream, and puts the registry font on the text views directly under credits_layout.
 */
package com.norlenex.castle;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norlenex.engine.BaseObject;

/**
 * The credits screen.
 */
public class ActivityCredits extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android needs requestWindowFeature before setContentView, which is why the window setup
		// comes before the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.credits);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ViewGroup grp = (ViewGroup) findViewById(R.id.credits_layout);
		for (int i = 0; i < grp.getChildCount(); i++) {
			View child = grp.getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTypeface(BaseObject.sRegistry.font);
			}
		}
	}
}
