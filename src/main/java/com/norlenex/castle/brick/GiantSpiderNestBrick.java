/*
 * Spawns one giant spider from the nest once the level is loaded and the director's enemy cap
 * allows it, checking on every update. The spawn puts the enemy on the nest's tile, resets its
 * poison state, adds smoke and opens a dialog; giantSpiderSpawned then blocks any further spawn.
 */
package com.norlenex.castle.brick;

import android.os.SystemClock;

import com.norlenex.castle.ConversationUtils;
import com.norlenex.castle.Director;
import com.norlenex.castle.ObjectRegistry;
import com.norlenex.castle.R;
import com.norlenex.castle.enemy.BaseEnemy;
import com.norlenex.castle.enemy.GiantSpider;
import com.norlenex.engine.BaseObject;

public class GiantSpiderNestBrick extends Brick {

    public boolean giantSpiderSpawned = false;

    public GiantSpiderNestBrick(Brick brick) {
        super(brick);
    }

    @Override
    public void update(long currentTime, BaseObject object) {
        super.update(currentTime, object);
        spawnGiantSpider();
    }

    public void spawnGiantSpider() {
        if(sRegistry.director!=null)
            if(sRegistry.director.visibleEnemies>=Director.MAX_ENEMIES)
                return;
        if(sRegistry.level!=null && sRegistry.level.isLoaded && !giantSpiderSpawned) {
            // The pixel centre is cast to int and then divided by the tile size; for example, a
            // centre of 80 with 32-pixel tiles gives column 2.
            int col = (int)getCenterX()/sRegistry.tileSet.tileWidth;
            int row = (int)getCenterY()/sRegistry.tileSet.tileHeight;
            BaseEnemy enemy = sRegistry.level.addEnemyAtRuntime("giant_spider", col, row, ObjectRegistry.random.nextInt(4), 1.0f, 20);
            ((GiantSpider)enemy).lastPoisonSpit = SystemClock.uptimeMillis();
            ((GiantSpider)enemy).poisonVisible = false;
            sRegistry.spawnParticles(R.drawable.smokepart_32, (int)enemy.getCenterX(), (int)enemy.getCenterY()).particles.smoke();
            ConversationUtils.startDialog(sRegistry.gamePanel.getContext(), "level_10_dialog_spawn");
            // The flag is set only after a spawn, so a full enemy cap or an unloaded level just
            // puts the spawn off to a later update.
            giantSpiderSpawned = true;
        }
    }
}
