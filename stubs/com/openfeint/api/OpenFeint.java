// Stand-in for the OpenFeint SDK class of this name. The real OpenFeint service is defunct and
// can't be had; this stand-in keeps all its state in memory in this process.
package com.openfeint.api;

public class OpenFeint
{
	/**
	 * The in-memory stand-in is always reachable, so this is always true.
	 */
	public static boolean isNetworkConnected()
	{
		return true;
	}
}
