package com.norlenex.castle.level;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.RectF;

import com.norlenex.castle.Cache;
import com.norlenex.castle.R;
import com.norlenex.castle.enemy.BaseEnemy;
import com.norlenex.engine.BaseObject;

/**
 * A level whose goal is to kill the boss enemy.
 * 
 * What it does:
 * - It finds the boss among the enemies once the level is loaded.
 * - It shows the boss's life bar while the boss is alive.
 * 
 * @see Level
 */
public class BossLevel extends Level {

    //*************************
    // Bitmaps and settings
    //*************************
    /**
     * The bitmap that will be used as a life bar.
     */
    public NinePatch bossLifeBitmap;
    public boolean drawBossLife = false;
    public RectF bossLifeRect;
    public float bossLifeWidth;
    public boolean bossInitialized = false;
    
    /**
     * The boss that the player has to kill.
     */
    public BaseEnemy boss;

    /**
     * Instantiate a BossLevel entity.
     * @param _copy The Level entity to copy stuff from.
     */
    public BossLevel(final Level _copy) {
        super(_copy);

        // Initialize the bossLifeBitmap and
        // the rect that will be used.
        final Bitmap energyBar = Cache.getInstance().getBitmap(R.drawable.energy_bar_24);
        bossLifeBitmap = new NinePatch(energyBar, energyBar.getNinePatchChunk(), null);
        // This rect is replaced by initBossLife once the boss is found.
        bossLifeRect = new RectF(10, 30, 310, 54);
        // The width is recomputed in initBossLife, so this value only matters if a boss is already
        // set here.
        if (boss != null) {
            bossLifeWidth = (bossLifeRect.right - bossLifeRect.left)
                    / (1.0f * boss.life);
        }
    }
    
    @Override
    public void draw(final Canvas _canvas) {
        super.draw(_canvas);
        
        if (drawBossLife) {
            bossLifeBitmap.draw(_canvas, bossLifeRect);
        }
    }

    @Override
    public void update(final long _gameTime, final BaseObject _caller, long _deltaMillis) {

        // Init the boss after loading.
        if (!bossInitialized){
            // Retried on every update until a boss is found. A level without a boss keeps
            // retrying.
            initBoss();
        }
        
        // Update the enemies.
        super.update(_gameTime, _caller, _deltaMillis);

        if (boss != null) {

            // Update the boss's life bar.
            bossLifeRect.right = bossLifeRect.left + bossLifeWidth * boss.life;

            // Stop drawing the life bar if the boss is dead.
            if (boss.life <= 0) {
                // The bar is hidden once life is zero or below, so a zero or negative width is
                // never drawn.
                drawBossLife = false;
            }
        }
    }
    
    /**
     * Initialize the boss for the bar and other stuff.
     * The reason this is separated from the constructor
     * is that it has to wait until the level is loaded,
     * since the enemies don't exist before that.
     */
    public void initBoss() {
        
        // Wait until the level is loaded.
        if (!isLoaded || enemies == null) {
            // Returning here leaves bossInitialized false, so the next update tries again.
            return;
        }
        
        // Now initialize the boss.
        for (int i = 0; i < enemies.length; i++) {
            // The first enemy flagged isBoss becomes the boss. Every entry of enemies is
            // dereferenced.
            if (enemies[i].isBoss) {
                boss = enemies[i];
                break;
            }
        }
        if (boss != null) {
            initBossLife(boss.life);
        }
        bossInitialized = boss != null;
    }

    /**
     * Initialize the boss life bar with the initial life of the boss.
     * 
     * @param _life The boss life.
     */
    public void initBossLife(final int _life) {
        bossLifeRect = new RectF(10, 50, 310, 70);
        // Pixels per life point. For example, 300 / 20 life = 15, so the bar's right edge is 15 *
        // life.
        bossLifeWidth = (bossLifeRect.right - bossLifeRect.left)
                / (1.0f * boss.life);
        drawBossLife = true;
    }
    
    @Override
    public boolean checkGoalComplete() {

        // If there's a boss, the goal is complete when it's dead.
        if (boss != null) {
            // With a boss, the goal depends only on its dead flag. Without one, it is never
            // complete.
            return boss.dead;
        } else {
            return false;
        }
    }
    
    @Override
    public BaseEnemy addEnemyAtRuntime(final String _type,
            final int _x, final int _y,
            final int _dir, final float _speed,
            final int _life) {
        final BaseEnemy enemy = super.addEnemyAtRuntime(
                _type, _x, _y, _dir, _speed, _life);

        // If the enemy is a boss, init it immediately.
        if (enemy.isBoss) {
            boss = enemy;
            initBossLife(boss.life);
            bossInitialized = true;
        }

        return enemy;
    }
}
