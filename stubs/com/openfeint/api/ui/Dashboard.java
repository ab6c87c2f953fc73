// Stand-in for the OpenFeint SDK class of this name. The real OpenFeint service is defunct and
// can't be had; this stand-in keeps all its state in memory in this process.
package com.openfeint.api.ui;

import android.util.Log;

public class Dashboard
{
	/**
	 * There is no OpenFeint dashboard to show, so this only logs that it was opened.
	 */
	public static void open()
	{
		Log.i("OpenFeint", "Dashboard opened (in-memory stand-in, nothing to show)");
	}
}
