// Stand-in for the OpenFeint SDK class of this name. The real OpenFeint service is defunct and
// can't be had; this stand-in keeps all its state in memory in this process.
package com.openfeint.api.resource;

public class User
{
	/** The local player's name. There is no account, so it is always "You". */
	public String name = "You";
}
