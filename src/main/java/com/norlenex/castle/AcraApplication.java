package com.norlenex.castle;

import android.app.Application;
import android.content.Context;

/**
 * The game's Application. It keeps the application context for code that has none of its own,
 * such as the object registry, which is built on first use.
 */
public class AcraApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
