// Stand-in for the OpenFeint SDK class of this name. The real OpenFeint service is defunct and
// can't be had; this stand-in keeps all its state in memory in this process.
package com.openfeint.api;

public class Notification
{
	public enum Category
	{
		Foreground,
		Achievement,
	}

	/**
	 * Decides whether a notification may be shown. By default every notification may be shown.
	 */
	public static class Delegate
	{
		public Delegate()
		{
		}

		public boolean canShowNotification(Notification notification)
		{
			return true;
		}
	}

	private final Category category;

	public Notification(Category category)
	{
		this.category = category;
	}

	public Category getCategory()
	{
		return category;
	}
}
