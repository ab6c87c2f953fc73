/*
 * Shows the splash layout full screen. After splashTime (2000 ms), or on the first touch-down, it
 * finishes itself and starts the main menu activity. The delayed exit and the touch both go
 * through exitSplash(), and the touch path removes the pending callback first so the menu opens
 * only once.
 */
package com.norlenex.castle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

public class KilgamoreCastle extends Activity
{
	public static final int splashTime = 2000;
	public static final String GAME_ID = "YOUR_GAME_ID";
	public static final String GAME_SECRET = "YOUR_GAME_SECRET";
	public static Context context = null;
	public boolean active = true;
	protected Handler exitHandler = null;
	protected Runnable exitRunnable = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Kept in a static field so it outlives this activity.
		context = getApplicationContext();

        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.splash);
		
		exitRunnable = new Runnable() {
			public void run() {
				exitSplash();
			}
		};
		exitHandler = new Handler();
		exitHandler.postDelayed(exitRunnable, splashTime);
	}
	
	
	@Override 
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			exitHandler.removeCallbacks(exitRunnable);
			exitSplash();
		}
	    // Consumes every touch, but only ACTION_DOWN leaves the splash.
	    return true;
	}
	
	/**
	 * Back or a rotation destroys the splash; its pending exit must not open the menu after that.
	 */
	@Override
	protected void onDestroy()
	{
		exitHandler.removeCallbacks(exitRunnable);
		super.onDestroy();
	}
	
	private void exitSplash()
	{
		this.finish();
		
		Intent intent = new Intent(this, ActivityMainMenu.class);
		startActivity(intent);
	}
}
