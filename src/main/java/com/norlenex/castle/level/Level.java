/*
 * Holds one castle level's state and turns it into gameplay and pictures: the brick grid, a fixed
 * pool of enemies, money, rock and ammo settings, goal and fail rules, a timer and the on-screen
 * texts. Bricks are painted into two off-screen bitmaps in turn by drawToBitmap, and draw() then
 * layers the background, the finished bitmap, an optional darkness layer with lights, the timer
 * and the zooming text. Each update advances the bricks once the dog has started, adds to
 * levelTime while the game thread is RUNNING, and recomputes goalCompleted and failCompleted.
 * Enemies are stored with addEnemy and registered with the game thread once by initEnemies after
 * isLoaded is set. initializeBitmaps must run before drawToBitmap or draw, and clearAll returns
 * the fields to their defaults for the next load.
 */
package com.norlenex.castle.level;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.norlenex.castle.Cache;
import com.norlenex.castle.CastleSounds;
import com.norlenex.castle.Director;
import com.norlenex.castle.GameThread;
import com.norlenex.castle.R;
import com.norlenex.castle.ZoomingText;
import com.norlenex.castle.brick.Brick;
import com.norlenex.castle.brick.BurningBrick;
import com.norlenex.castle.brick.WaterBrick;
import com.norlenex.castle.enemy.BaseEnemy;
import com.norlenex.castle.enemy.GiantSpider;
import com.norlenex.castle.enemy.GiantWorm;
import com.norlenex.castle.enemy.MaskedOne;
import com.norlenex.castle.enemy.Spider;
import com.norlenex.castle.enemy.Worm;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.Sprite;
import com.norlenex.engine.graphics.TextObject;
import com.norlenex.engine.util.Utils;

/**
 * A Sprite, so the game loop can draw and update the whole level as one object.
 */
public class Level extends Sprite
{
    public int number = 1;
    public String name;

    public String type;
    public boolean combosEnabled = true;
    public boolean weaponsRequired = false;

    public int[] bricksImage;
    public Brick[] bricks;
    /**
     * Defaults to 20, and clearAll sets it back to 20.
     */
    public int columnCount = 20;

    public String tileset;
    public Bitmap background;
    public int background_res;

    // bakedToDraw - to którego zdjęcia obecnie nie rysujemy
    public Bitmap[] bakedLevel;
    public Canvas[] bakedCanvas;
    /**
     * draw() copies bakedLevel[bakedToDraw] to the screen, while drawToBitmap renders into the
     * other index and then switches to it.
     */
    public int bakedToDraw = 0;
    /**
     * Set by initializeBitmaps and cleared by clearAll; nothing in this class reads it.
     */
    public boolean bitmapsInitialized = false;
    public boolean drawShadow = true;

    public int moneyProbability;
    public int moneyMinValue;
    public int moneyMaxValue;

    public int rockProbability;
    public int rockMinSpeed;
    public int rockMaxSpeed;
    public int ammoProbability;

    public String goal;
    /**
     * How it is read depends on goal: the most bricks that may still stand for "normal", specific
     * bricks to destroy for "destroy_specific", and kills for "kill".
     */
    public int goalAmount = 0;
    public boolean goalCompleted = false;

    public String fail;
    /**
     * For the "time" rule this is a number of seconds; for "destroy_specific" it is a count of
     * destroyed specific bricks.
     */
    public int failAmount = 0;
    public boolean failCompleted = false;

    /**
     * Loop bound for drawing and updating, so only bricks[0..brickCount-1] are touched there,
     * while the burning and water scans walk the whole array.
     */
    public int brickCount = 0;
    public int activeBrickCount = 0;

    public int specificCount = 0;
    public int activeSpecificCount = 0;

    public boolean isDark = false;
    public boolean flyingBombs = false;
    public Bitmap darkness;
    public Paint darknessPaint;

    /**
     * A null slot is free; addEnemy fills the first one, and addEnemyAtRuntime reuses inactive
     * entries instead of growing the array.
     */
    public BaseEnemy[] enemies = new BaseEnemy[Director.MAX_ENEMIES];

    public final int levelOffset = 32;

    public boolean isLoaded = false;
    public boolean enemiesInitialized = false;

    public long levelStartTime;
    /**
     * Milliseconds of running play, added to in update and compared with failAmount * 1000 by the
     * time rules.
     */
    public long levelTime;
    public TextObject timeText;

    public ZoomingText zoomingText;

    public boolean weaponUsed = false;
    public boolean hitByRock = false;

    public Level()
    {
        super(Cache.getInstance().getBitmap(R.drawable.default_24));
        timeText = new TextObject("00:00", 10, 50, 20, 0xAAAAAAAA);
        // The zooming text is anchored at the centre of the game area.
        zoomingText = new ZoomingText("", (int)sRegistry.gameThread.getGameCenterX(), (int)sRegistry.gameThread.getGameCenterY(), 30, Color.WHITE);
    }

    /**
     * Copies each field by reference, so both levels share the same brick, enemy and bitmap
     * arrays; the timeText and zoomingText made just above are then replaced by lev's own objects.
     */
    public Level(Level lev)
    {
        super(Cache.getInstance().getBitmap(R.drawable.default_24));
        timeText = new TextObject("00:00", 10, 50, 20, 0xAAAAAAAA);
        zoomingText = new ZoomingText("", (int)sRegistry.gameThread.getGameCenterX(), (int)sRegistry.gameThread.getGameCenterY(), 30, Color.WHITE);

        number = lev.number;
        name = lev.name;
        type = lev.type;
        combosEnabled = lev.combosEnabled;
        weaponsRequired = lev.weaponsRequired;
        bricksImage = lev.bricksImage;
        bricks = lev.bricks;
        columnCount = lev.columnCount;
        tileset = lev.tileset;
        background = lev.background;
        background_res = lev.background_res;
        bakedLevel = lev.bakedLevel;
        bakedCanvas = lev.bakedCanvas;
        bakedToDraw = lev.bakedToDraw;
        bitmapsInitialized = lev.bitmapsInitialized;
        drawShadow = lev.drawShadow;
        moneyProbability = lev.moneyProbability;
        moneyMinValue = lev.moneyMinValue;
        moneyMaxValue = lev.moneyMaxValue;
        rockProbability = lev.rockProbability;
        rockMinSpeed = lev.rockMinSpeed;
        rockMaxSpeed = lev.rockMaxSpeed;
        ammoProbability = lev.ammoProbability;
        goal = lev.goal;
        goalAmount = lev.goalAmount;
        goalCompleted = lev.goalCompleted;
        fail = lev.fail;
        failAmount = lev.failAmount;
        failCompleted = lev.failCompleted;
        brickCount = lev.brickCount;
        activeBrickCount = lev.activeBrickCount;
        specificCount = lev.specificCount;
        activeSpecificCount = lev.activeSpecificCount;
        isDark = lev.isDark;
        darkness = lev.darkness;
        darknessPaint = lev.darknessPaint;
        enemies = lev.enemies;
        isLoaded = lev.isLoaded;
        enemiesInitialized = lev.enemiesInitialized;
        levelStartTime = lev.levelStartTime;
        levelTime = lev.levelTime;
        timeText = lev.timeText;
        zoomingText = lev.zoomingText;
        weaponUsed = lev.weaponUsed;
        hitByRock = lev.hitByRock;
    }

    /**
     * Maps a type string to an enemy class and then copies the reward fields (value and bonus
     * data) onto the new enemy.
     */
    private BaseEnemy createEnemy(String enType, int enX, int enY, int enDir, float enSpeed, int enLife, int value, String bonus, String bonusIdn, boolean bonusOneTime)
    {
        BaseEnemy enemy = null;

        if (enType.equals("spider"))
            enemy = new Spider(enX, enY, enDir, enSpeed, enLife);
        else if (enType.equals("giant_spider"))
            enemy = new GiantSpider(enX, enY, enDir, enSpeed, enLife);
        else if (enType.equals("worm"))
            enemy = new Worm(enX, enY, enDir, enSpeed, enLife);
        else if (enType.equals("giant_worm"))
            enemy = new GiantWorm(enX, enY, enDir, enSpeed, enLife);
        else if (enType.equals("masked_one"))
            enemy = new MaskedOne(enX, enY, enDir, enSpeed, enLife);

        // unknown enemy types yield null
        if (enemy != null)
        {
            enemy.value = value;
            enemy.bonus = bonus;
            enemy.bonusIdn = bonusIdn;
            enemy.bonusOneTime = bonusOneTime;
        }

        return enemy;
    }

    /**
     * Returns the new enemy even when the pool has no null slot; in that case it is not stored, so
     * initEnemies will never register it.
     */
    public BaseEnemy addEnemy(String enType, int enX, int enY, int enDir, float enSpeed, int enLife, boolean active, int value, String bonus, String bonusIdn, boolean bonusOneTime)
    {
        BaseEnemy enemy = createEnemy(enType, enX, enY, enDir, enSpeed, enLife, value, bonus, bonusIdn, bonusOneTime);

        if (enemy != null)
        {
            // clearAll sets the array to null, so the first enemy of the next load recreates it.
            if (enemies == null)
            {
                enemies = new BaseEnemy[Director.MAX_ENEMIES];
            }

            // The active flag is set before storing because initEnemies registers only active
            // enemies with the game thread.
            enemy.setActive(active);
            for (int n = 0; n < enemies.length; n++)
            {
                if (enemies[n] == null)
                {
                    enemies[n] = enemy;
                    break;
                }
            }
        }

        return enemy;
    }

    /**
     * Runs at most once per load: it waits until isLoaded is true, and the enemiesInitialized flag
     * stops a second pass.
     */
    public void initEnemies()
    {
        if (!isLoaded || enemies == null || enemiesInitialized)
            return;

        for (int i = 0; i < enemies.length; i++)
        {
            if (enemies[i] != null)
            {
                // Called for every stored enemy, active or not, so reserve enemies also get their
                // outside-tiles state before they are spawned.
                enemies[i].checkIfOutsideTiles();

                if (enemies[i].active)
                {
                    // Inactive enemies stay only in the pool, where addEnemyAtRuntime can later
                    // wake them up.
                    sRegistry.gameThread.addSprite(enemies[i]);
                }
            }
        }

        enemiesInitialized = true;
    }

    // reuses an inactive enemy of the given type, or returns null if there is none
    public BaseEnemy addEnemyAtRuntime(String enType, int enX, int enY, int enDir, float enSpeed, int enLife)
    {
        BaseEnemy enemy = null;

        // Expects enemies to be non-null; after clearAll and before any addEnemy call this loop
        // would fail on the null array.
        for (int i = 0; i < enemies.length; i++)
        {
            if (enemies[i] == null || enemies[i].active)
                continue;

            if (enemies[i].type.equals(enType))
            {
                enemies[i].moveTo(enX, enY);
                enemies[i].setDir(enDir);
                enemies[i].speed = enSpeed;
                enemies[i].life = enLife;

                // Clears the death and cleanup flags so that a reused enemy starts out like a new
                // one.
                enemies[i].setActive(true);
                enemies[i].dead = false;
                enemies[i].destroyedByBomb = false;
                enemies[i].cleanUp = false;

                enemies[i].isOutsideTiles = false;

                // Copies the dog's started flag, so an enemy spawned mid-game starts at once
                // instead of waiting.
                enemies[i].started = sRegistry.dog.started;
                enemies[i].onSpawn();

                enemy = enemies[i];

                break;
            }
        }

        return enemy;
    }

    /**
     * Overwrites the reward fields only when an inactive enemy of that type was found; otherwise
     * it returns null and changes nothing.
     */
    public BaseEnemy addEnemyAtRuntime(String enType, int enX, int enY, int enDir, float enSpeed, int enLife, int value, String bonus, String bonusIdn, boolean bonusOneTime)
    {
        BaseEnemy enemy = addEnemyAtRuntime(enType, enX, enY, enDir, enSpeed, enLife);

        if (enemy == null)
        {
            return null;
        }
        else
        {
            enemy.value = value;
            enemy.bonus = bonus;
            enemy.bonusIdn = bonusIdn;
            enemy.bonusOneTime = bonusOneTime;
        }

        return enemy;
    }

    /**
     * Creates two panel-sized ARGB_4444 bitmaps with canvases, reusing any that already exist, and
     * clears both to transparent so the background shows through wherever no brick is drawn.
     */
    public void initializeBitmaps()
    {
        if (bakedLevel == null)
        {
            bakedLevel = new Bitmap[2];
        }

        if (bakedLevel[0] == null)
        {
            bakedLevel[0] = Bitmap.createBitmap(sRegistry.gamePanel.getWidth(), sRegistry.gamePanel.getHeight(), Bitmap.Config.ARGB_4444);
        }

        if (bakedLevel[1] == null)
        {
            bakedLevel[1] = Bitmap.createBitmap(sRegistry.gamePanel.getWidth(), sRegistry.gamePanel.getHeight(), Bitmap.Config.ARGB_4444);
        }

        bakedLevel[0].eraseColor(0);
        bakedLevel[1].eraseColor(0);

        if (bakedCanvas == null)
        {
            bakedCanvas = new Canvas[2];
        }

        if (bakedCanvas[0] == null)
        {
            bakedCanvas[0] = new Canvas(bakedLevel[0]);
        }

        if (bakedCanvas[1] == null)
        {
            bakedCanvas[1] = new Canvas(bakedLevel[1]);
        }

        bitmapsInitialized = true;
    }

    /**
     * Walks bricks.length, not brickCount, so every slot in the array must hold a brick.
     */
    public void initBricks()
    {
        for (int i = 0; i < bricks.length; i++)
        {
            bricks[i].init();
        }
    }

    public Runnable drawRunnable;
    /**
     * The Runnable is built once and then run on the calling thread, so the call does the same
     * work as drawToBitmap().
     */
    public void drawToBitmapByRunnable()
    {
        if (drawRunnable == null)
        {
            drawRunnable = new Runnable() {
                @Override
                public void run() {
                    drawToBitmap();
                }
            };
        }

        drawRunnable.run();
    }

    public void drawToBitmap()
    {
        // Chooses the hidden buffer: bakedToDraw 0 gives 1, and 1 gives 0.
        int bitmapToDraw = Math.abs(bakedToDraw - 1);

        bakedLevel[bitmapToDraw].eraseColor(0);

        // Shadows are drawn first so that the bricks painted next cover them.
        if (drawShadow)
        {
            for (int i = 0; i < brickCount; i++)
            {
                bricks[i].drawShadow(bakedCanvas[bitmapToDraw]);
            }
        }

        for (int j = 0; j < brickCount; j++)
        {
            bricks[j].draw(bakedCanvas[bitmapToDraw], 1.0f);
        }

        // The index switches only after rendering is done, so draw() shows the previous complete
        // image until the new one is ready.
        bakedToDraw = bitmapToDraw;
    }

    @Override
    public void draw(Canvas canvas)
    {
        draw(canvas, 1.0f);
    }

    @Override
    public void draw(Canvas canvas, float interpolation)
    {
        // Until a level is loaded, background and bakedLevel may not be set, so nothing is drawn.
        if (!isLoaded)
            return;

        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(bakedLevel[bakedToDraw], 0, 0, null);

        if (isDark)
        {
            // Limits an off-screen layer to the game area so that the darkness and the light
            // drawing combine there, and restoreToCount then merges the result over the level.
            int sc = canvas.saveLayer(0, sRegistry.gameThread.gameTop, sRegistry.gameThread.gameRight, sRegistry.gameThread.gameBottom, null, Canvas.ALL_SAVE_FLAG);

            canvas.drawBitmap(darkness, 0, sRegistry.gameThread.gameTop, null);

            if (sRegistry.dog != null && sRegistry.dog.lightEnabled)
            {
                sRegistry.dogLight.draw(canvas);
            }

            sRegistry.gameThread.renderLights(canvas);

            canvas.restoreToCount(sc);
        }

        // Requires goal and fail to be non-null; clearAll sets them to "normal" and "" for that
        // reason.
        if (goal.equals("time") || fail.equals("time") || isDark)
            timeText.draw(canvas);

        zoomingText.draw(canvas);
    }

    @Override
    public void reset()
    {

    }

    public void update(long gameTime, BaseObject parent, long deltaTimeMillis)
    {
        if (!isLoaded)
            return;

        if (bricks == null) return;

        // Bricks stay still until the dog has started.
        if (sRegistry.dog != null && sRegistry.dog.started)
        {
            for (int i = 0; i < brickCount; i++)
            {
                if (bricks[i] == null || bricks[i].dead) continue;

                bricks[i].update(gameTime, parent);

                // A true result from updatePhysics ends this tick's brick loop, so the bricks
                // after it wait until the next update.
                if (bricks[i].updatePhysics())
                {
                    break;
                }
            }
        }

        // Unlike the check above, this line reads sRegistry.dog without a null test, so a dog must
        // exist whenever the state is RUNNING.
        if (sRegistry.gameThread.state == GameThread.RUNNING && sRegistry.dog.started)
        {
            levelTime += deltaTimeMillis;

            // For the time fail rule, failAmount is in seconds and the timer counts down from it.
            if (fail != null && fail.equals("time") && failAmount > 0)
            {
                // Example: failAmount 60 and levelTime 15000 give 45000 ms, which is shown as the
                // remaining time.
                timeText.text = Utils.formatTime((failAmount * 1000) - levelTime);

                // The colour turns red when under 11000 ms remain; with failAmount 60 that happens
                // once levelTime passes 49000.
                if ((failAmount * 1000) - levelTime < (10 * 1000) + 1000)
                {
                    timeText.paint.setColor(0xAAEE1111);
                }
            }
            else
            {
                timeText.text = Utils.formatTime(levelTime);
            }
        }

        zoomingText.update(gameTime, this);

        // Both flags are recomputed on every tick rather than latched, so they follow the current
        // counts.
        goalCompleted = checkGoalComplete();
        failCompleted = checkFailComplete();
    }

    /**
     * Adds change to one cell of bricksImage; the offset must be inside the array.
     */
    public void updateLevelImage(int offset, int change)
    {
        bricksImage[offset] += change;
    }

    public boolean checkGoalComplete()
    {
        if (goal != null)
        {
            if (goal.equals("normal"))
            {
                // With goalAmount 0 the goal is met only when no bricks are active; the brickCount
                // > 0 test stops an empty level from counting as won.
                return (activeBrickCount <= goalAmount) && (brickCount > 0);
            }
            else if (goal.equals("destroy_specific"))
            {
                // Destroyed specific bricks are the total minus the active ones: 5 total with 2
                // active gives 3, which meets a goalAmount of 3.
                return (specificCount - activeSpecificCount) >= goalAmount;
            }
            else if (goal.equals("dont_destroy_specific"))
            {
                // Met once every active brick that is still standing is a specific brick, so only
                // those have been kept.
                return (activeBrickCount - activeSpecificCount <= 0) && (brickCount > 0);
            }
            else if (goal.equals("kill"))
            {
                if (sRegistry.director == null || sRegistry.dog == null)
                    return false;

                // Kills count only after the dog has started; with a goalAmount of 0 the goal is
                // met as soon as it starts.
                return sRegistry.dog.started && sRegistry.director.killedEnemies >= goalAmount;
            }
        }

        return false;
    }

    public boolean checkFailComplete()
    {
        if (fail != null)
        {
            if (fail.equals("normal"))
            {
                return (activeBrickCount <= 0) && (brickCount > 0);
            }
            else if (fail.equals("destroy_specific"))
            {
                return (specificCount - activeSpecificCount) >= failAmount;
            }
            else if (fail.equals("time"))
            {
                // Integer division rounds down: with failAmount 60, a levelTime of 59999 gives 59
                // and does not fail, while 60000 gives 60 and does.
                return (levelTime / 1000L) >= failAmount;
            }
        }

        return false;
    }

    /**
     * Returns true as soon as any BurningBrick in the whole array is burning.
     */
    public boolean hasBurningBricks()
    {
        if (!isLoaded)
            return false;

        if (bricks == null) return false;

        for (int i = 0; i < bricks.length; i++)
        {
            if (bricks[i] instanceof BurningBrick)
            {
                if (((BurningBrick)bricks[i]).isBurning)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true as soon as any WaterBrick in the whole array holds water.
     */
    public boolean hasWaterBricks()
    {
        if (!isLoaded)
            return false;

        if (bricks == null) return false;

        for (int i = 0; i < bricks.length; i++)
        {
            if (bricks[i] instanceof WaterBrick)
            {
                if (((WaterBrick)bricks[i]).isWater)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Frees the background and drops the bricks and enemies, but keeps the two baked bitmaps and
     * their canvases for initializeBitmaps to clear and reuse.
     */
    public void clearAll()
    {
        if (background != null)
        {
            // After recycle the bitmap can no longer be drawn, so the reference is set to null
            // next.
            background.recycle();
            background = null;
        }

        bakedToDraw = 0;
        bitmapsInitialized = false;

        bricksImage = null;

        if (bricks != null)
        {
            for (int j = 0; j < bricks.length; j++)
            {
                // Nulls each slot before dropping the array because other Level objects made with
                // the copy constructor share this same array.
                bricks[j] = null;
            }
        }

        bricks = null;
        brickCount = 0;
        activeBrickCount = 0;
        columnCount = 20;

        // Default rules: the "normal" goal, and an empty fail string that matches no fail rule.
        goal = "normal";
        goalAmount = 0;
        goalCompleted = false;

        fail = "";
        failAmount = 0;
        failCompleted = false;

        brickCount = 0;
        activeBrickCount = 0;

        specificCount = 0;
        activeSpecificCount = 0;

        isDark = false;

        moneyProbability = 0;
        moneyMinValue = 0;
        moneyMaxValue = 0;
        rockProbability = 0;
        rockMinSpeed = 0;
        rockMaxSpeed = 0;

        type = "normal";
        combosEnabled = true;
        weaponsRequired = false;

        ammoProbability = 0;

        if (enemies != null)
        {
            for (int e = 0; e < enemies.length; e++)
            {
                enemies[e] = null;
            }
        }
        // Left null here, so addEnemy recreates the pool on the next load.
        enemies = null;

        enemiesInitialized = false;

        weaponUsed = false;
        hitByRock = false;

        // Stops every game sound so none plays on after the level is cleared.
        CastleSounds.stopAllSounds();
    }
}
