// Stand-in for the OpenFeint SDK class of this name. The real OpenFeint service is defunct and
// can't be had; this stand-in keeps all its state in memory in this process.
package com.openfeint.api.resource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Achievement
{
	/**
	 * Unlock state of every achievement known in this process, by resource ID, in the order they
	 * became known. An achievement becomes known when it is constructed or unlocked.
	 */
	private static final Map<String, Boolean> unlockedById = new LinkedHashMap<String, Boolean>();

	public abstract static class ListCB
	{
		public abstract void onSuccess(List<Achievement> achievements);

		public void onFailure(String exceptionMessage)
		{
		}
	}

	public abstract static class LoadCB
	{
		public abstract void onSuccess();

		public void onFailure(String exceptionMessage)
		{
		}
	}

	public abstract static class UnlockCB
	{
		public abstract void onSuccess(boolean newUnlock);

		public void onFailure(String exceptionMessage)
		{
		}
	}

	private final String resourceID;

	public boolean isUnlocked;
	/** There is no server to give a title, so it is the resource ID once loaded. */
	public String title;

	public Achievement(String resourceID)
	{
		this.resourceID = resourceID;
		if (resourceID != null)
		{
			synchronized (unlockedById)
			{
				if (!unlockedById.containsKey(resourceID)) unlockedById.put(resourceID, Boolean.FALSE);
			}
		}
	}

	public String resourceID()
	{
		return resourceID;
	}

	/**
	 * Calls back synchronously with every achievement known in this process, loaded.
	 */
	public static void list(ListCB cb)
	{
		List<Achievement> result = new ArrayList<Achievement>();
		synchronized (unlockedById)
		{
			for (Map.Entry<String, Boolean> e : unlockedById.entrySet())
			{
				Achievement a = new Achievement(e.getKey());
				a.isUnlocked = e.getValue();
				a.title = e.getKey();
				result.add(a);
			}
		}
		cb.onSuccess(result);
	}

	/**
	 * Fills isUnlocked and title from this process's state, then calls back synchronously.
	 */
	public void load(LoadCB cb)
	{
		if (resourceID == null)
		{
			cb.onFailure("Achievement has no resource ID");
			return;
		}
		synchronized (unlockedById)
		{
			Boolean unlocked = unlockedById.get(resourceID);
			isUnlocked = unlocked != null && unlocked;
		}
		title = resourceID;
		cb.onSuccess();
	}

	/**
	 * Marks the achievement unlocked in this process. newUnlock is true only the first time.
	 */
	public void unlock(UnlockCB cb)
	{
		if (resourceID == null)
		{
			cb.onFailure("Achievement has no resource ID");
			return;
		}
		boolean newUnlock;
		synchronized (unlockedById)
		{
			Boolean before = unlockedById.put(resourceID, Boolean.TRUE);
			newUnlock = before == null || !before;
		}
		isUnlocked = true;
		title = resourceID;
		cb.onSuccess(newUnlock);
	}
}
