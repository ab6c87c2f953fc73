package com.norlenex.castle.level;

import android.graphics.Canvas;

import com.norlenex.engine.BaseObject;

/**
 * A level where you have to get an item.
 * 
 * @see Level
 */
public class GetItemLevel extends Level {

    /**
     * Has the item been missed?
     * @see #checkFailComplete()
     */
    public boolean itemMissed = false;

    /**
     * Has the item been collected?
     */
    public boolean itemCollected = false;

    /**
     * Instantiate a GetItemLevel entity.
     * @param _copy The object to copy stuff from.
     */
    public GetItemLevel(final Level _copy) {
        super(_copy);
    }
    
    @Override
    public void draw(final Canvas _canvas) {
        // Default drawing stuff.
        super.draw(_canvas);
    }
    
    @Override
    public void update(final long _gameTime, final BaseObject _caller, long _deltaMillis) {
        super.update(_gameTime, _caller, _deltaMillis);
    }
    
    @Override
    public boolean checkGoalComplete() {
        // If the player already holds the goal item, the goal needs activeSpecificCount to reach
        // zero. Otherwise it needs the itemCollected flag.
        if (sRegistry.player.hasCollectedItem(goal)) {
            return activeSpecificCount <= 0;
        } else {
            return itemCollected;
        }
    }

    @Override
    public boolean checkFailComplete() {
        // This class never sets itemMissed, so failing depends on it being set from outside.
        return itemMissed;
    }
}
