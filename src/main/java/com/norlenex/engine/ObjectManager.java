package com.norlenex.engine;

import java.util.ArrayList;

/**
 * A list of game objects whose changes are queued and applied together by commitUpdates().
 * Readers (the render thread) see an array that is replaced whole on each commit.
 */
public class ObjectManager {
	private volatile BaseObject[] objects = new BaseObject[0];
	private final ArrayList<BaseObject> pendingAdds = new ArrayList<BaseObject>();
	private final ArrayList<BaseObject> pendingRemovals = new ArrayList<BaseObject>();
	private boolean pendingRemoveAll = false;

	public synchronized void add(BaseObject object) {
		if (object != null) pendingAdds.add(object);
	}

	public synchronized void remove(BaseObject object) {
		if (object != null) pendingRemovals.add(object);
	}

	public synchronized void removeAll() {
		pendingRemoveAll = true;
		pendingRemovals.clear();
	}

	/**
	 * Applies the queued changes: removals first, then additions. An object already present is
	 * not added twice.
	 */
	public synchronized void commitUpdates() {
		ArrayList<BaseObject> list = new ArrayList<BaseObject>();
		if (!pendingRemoveAll) {
			for (BaseObject object : objects) {
				if (!pendingRemovals.contains(object)) list.add(object);
			}
		}
		for (BaseObject object : pendingAdds) {
			if (!list.contains(object)) list.add(object);
		}
		pendingRemoveAll = false;
		pendingRemovals.clear();
		pendingAdds.clear();
		objects = list.toArray(new BaseObject[list.size()]);
	}

	public int getCount() {
		return objects.length;
	}

	/**
	 * @return the object at i, or null when i is past the end (the list may have shrunk).
	 */
	public BaseObject get(int i) {
		BaseObject[] current = objects;
		return i >= 0 && i < current.length ? current[i] : null;
	}
}
