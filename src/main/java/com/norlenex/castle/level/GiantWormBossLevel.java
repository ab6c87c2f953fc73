package com.norlenex.castle.level;

import com.norlenex.engine.BaseObject;

/**
 * The boss level with the giant worm. The screen keeps shaking,
 * flying bombs are enabled, and the level is failed once the
 * boss reaches row 17.
 * 
 * @see BossLevel
 */
public class GiantWormBossLevel extends BossLevel {

    /**
     * Create a GiantWormBossLevel entity.
     * @param _copy The Level entity to copy stuff from.
     */
    public GiantWormBossLevel(Level _copy) {
        super(_copy);
        
        // You can play with a flying bomb.
        flyingBombs = true;
    }

    @Override
    public void update(final long _gameTime, final BaseObject _caller, long _deltaMillis) {
        // The shake is requested on every update, after the level and boss have been updated.
        super.update(_gameTime, _caller, _deltaMillis);
        
        // Shake the screen.
        sRegistry.gameThread.shakeScreen(0.2f);
    }
    
    @Override
    public boolean checkFailComplete() {
        if (boss != null) {
            // The level fails once the boss is on row 17 or beyond. Without a boss it never fails.
            return boss.gridY >= 17;
        } else {
            return false;
        }
    }
}
