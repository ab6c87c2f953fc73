/*
 * Spawns ordinary spiders on the nest's tile at a fixed interval for each brick, as long as the
 * director's enemy cap has not been reached.
 */
package com.norlenex.castle.brick;

import android.os.SystemClock;

import com.norlenex.castle.Director;
import com.norlenex.castle.ObjectRegistry;
import com.norlenex.castle.R;
import com.norlenex.engine.BaseObject;

public class SpiderNestBrick extends Brick {

    public long lastSpiderTime;
    public long spawnInterval;

    public SpiderNestBrick(Brick brick) {
        super(brick);
        // nextInt(4) adds 0 to 3, so the interval is 2000 to 2003 ms, chosen once for each brick.
        spawnInterval = ObjectRegistry.random.nextInt(4)+2000;
        lastSpiderTime = SystemClock.uptimeMillis();
    }

    @Override
    public void update(long currentTime, BaseObject object) {
        super.update(currentTime, object);
        spawnSpider();
    }

    public void spawnSpider() {
        if(sRegistry.director!=null)
            if(sRegistry.director.visibleEnemies>=Director.MAX_ENEMIES)
                return;
        // Timing uses SystemClock.uptimeMillis, not the currentTime passed to update.
        if(SystemClock.uptimeMillis() > (lastSpiderTime+spawnInterval)) {
            if(sRegistry.level!=null && sRegistry.level.isLoaded) {
                int col = (int)getCenterX()/sRegistry.tileSet.tileWidth;
                int row = (int)getCenterY()/sRegistry.tileSet.tileHeight;
                sRegistry.level.addEnemyAtRuntime("spider", col, row, ObjectRegistry.random.nextInt(4), 1.0f, 1);
                sRegistry.spawnParticles(R.drawable.smokepart_32, (int)x, (int)y).particles.smoke();
            }
            // The timer restarts even when the level is not loaded, so the next try waits a full
            // interval.
            lastSpiderTime = SystemClock.uptimeMillis();
        }
    }
}
