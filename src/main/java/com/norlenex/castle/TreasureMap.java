/*
 * Shows a tall map bitmap as a vertically scrollable level-selection screen on a SurfaceView. A
 * background thread keeps locking the surface and calling onDraw, which copies the visible slice
 * of the map (bitmapRect) onto the screen area (destRect), then draws dashed links between
 * reachable levels and the level buttons. Touch moves pan the slice through update(), which also
 * shifts every button by the same scroll offset; a release with little movement is treated as a
 * tap and routed to onClick. The scroll position is saved to static fields on ActivityGame and
 * restored by bootstrap and setBitmapPosition. bootstrap sets objectsInitialized, and drawing,
 * touch handling and panning all do nothing until it is set.
 */
package com.norlenex.castle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.Sprite;
import com.norlenex.engine.util.Utils;

import java.util.List;

/**
 * The view is the SurfaceHolder callback for its own surface, so the render thread is started and
 * stopped through surfaceCreated and surfaceDestroyed.
 */
public class TreasureMap extends SurfaceView implements SurfaceHolder.Callback
{
    public Context                context;
    private TreasureMapThread     tmThread;

    public float                  startX           = 0;
    public float                  startY           = 0;
    public float                  lastX            = 0;
    public float                  lastY            = 0;
    /**
     * Recomputed on every pan step as the finger travel divided by 100, so faster drags scroll
     * further per step.
     */
    public float                  panningSpeed     = 0;
    public float                  speedFadeout     = 0.5f;
    /**
     * swipe becomes true on the first move event of a gesture, and swipeLength sums the finger
     * travel of the moves after it; both are cleared on release.
     */
    public boolean                swipe            = false;
    public float                  swipeLength      = 0;

    public int                    screenWidth             = 320;
    public int                    screenHeight             = 480;
    /**
     * Factor between map-bitmap pixels and screen pixels: bitmapRect is zoom times larger than
     * destRect, so the map is drawn shrunk by this factor.
     */
    public int                    zoom             = 2;
    public int                    topBarHeight     = 75;
    /**
     * Height of the map drawing area. With the default 480 height and 75 top bar it is 480 - 75 +
     * 10 = 415; fixResolution recomputes it from the real display.
     */
    public int                    canvasBottom     = screenHeight - topBarHeight + 10;

    public boolean                objectsInitialized = false;
    public boolean                levelsInitialized = false;
    public boolean                bakedRendered    = true;

    public Bitmap                 bitmap;
    public Rect                   bitmapRect;
    public Rect                   destRect;
    public Paint                  linePaint;

    public Bitmap                 levelButton;
    public LevelMap               levelMap;
    /**
     * Indexed by level number, so index 0 is never filled and every loop starts at 1; entries stay
     * null where the level map has no item.
     */
    public LevelButton[]          levelButtons;

    public Canvas                 bakedCanvas;

    private long                  mLastTouchTime   = 0;

    public TreasureMap(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        getHolder().addCallback(this);
        setFocusable(true);

        // fixResolution must run before initBitmap, because bootstrap sizes destRect and
        // bitmapRect from screenWidth and canvasBottom.
        fixResolution();

        this.initBitmap();

        tmThread = new TreasureMapThread(getHolder(), this);
    }

    /**
     * Sets up the same state as the three-argument constructor, in the same order.
     */
    public TreasureMap(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        getHolder().addCallback(this);
        setFocusable(true);

        fixResolution();

        this.initBitmap();

        tmThread = new TreasureMapThread(getHolder(), this);
    }

    public TreasureMap(Context context)
    {
        super(context);
        this.context = context;
        getHolder().addCallback(this);
        setFocusable(true);

        fixResolution();

        this.initBitmap();

        tmThread = new TreasureMapThread(getHolder(), this);
    }

    /**
     * Replaces the default 320x480 size with the default display's size and derives canvasBottom
     * from the new height.
     */
    public void fixResolution()
    {
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        canvasBottom = screenHeight - topBarHeight + 10;
    }

    /**
     * bootstrap runs only while the map or button bitmap is missing; setBitmapPosition then
     * reapplies any scroll position saved earlier.
     */
    public void initBitmap()
    {
        if (bitmap == null || levelButton == null)
            bootstrap();

        setBitmapPosition();
    }

    public void drawBaked(Canvas canvas)
    {
        if (!objectsInitialized)
            return;

        if (bakedRendered)
            canvas.drawBitmap(bitmap, bitmapRect, destRect, null);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (!objectsInitialized)
            return;

        if (levelButtons.length < 2)
            initLevels();

        // Draws the visible slice of the map; bitmapRect is in map pixels and destRect in screen
        // pixels.
        canvas.drawBitmap(bitmap, bitmapRect, destRect, null);

        // Draw level buttons
        for (int i = 1; i < levelButtons.length; i++)
        {
            // Only levels whose button exists and is not locked are drawn, together with their
            // outgoing links.
            if (levelButtons[i] != null)
            {
                if (levelButtons[i].status == LevelItem.STATUS_LOCKED) // Skip if locked
                    continue;
            }
            else
                continue;

            // Process level items
            if (levelMap.items[i] != null)
            {
                // Draw lines to the next levels
                List<LevelItem> nextLevels = levelMap.getNextLevels(i);
                for (LevelItem li : nextLevels)
                {
                    // Level number 0 and numbers past the button array are skipped, so a bad link
                    // in the level map cannot index outside levelButtons.
                    if (li != null && li.number != 0 && li.number < levelButtons.length)
                    {
                        if (levelButtons[li.number] == null || levelButtons[li.number].status == LevelItem.STATUS_LOCKED) // Skip if locked
                            continue;

                        // The line colour follows the status of the target level, so each link
                        // looks like the level it leads to.
                        if (levelButtons[li.number].status == LevelItem.STATUS_UNLOCKED)
                            linePaint.setColor(0x772233EE);
                        else if (levelButtons[li.number].status == LevelItem.STATUS_COMPLETED)
                            linePaint.setColor(0x7722EE33);

                        // Both endpoints subtract the button's scroll modifiers, which keeps the
                        // lines attached to the buttons while the map scrolls.
                        if (levelButtons[i] != null)
                            canvas.drawLine(levelButtons[i].x - levelButtons[i].modifierX, levelButtons[i].y
                                    - levelButtons[i].modifierY, levelButtons[li.number].x - levelButtons[li.number].modifierX,
                                    levelButtons[li.number].y - levelButtons[li.number].modifierY, linePaint);
                    }
                }

                // Draw the button
                if (levelButtons[i] != null)
                    levelButtons[i].draw(canvas);
            }
        }
    }

    /**
     * Renders the same links and buttons as onDraw onto bakedCanvas and marks bakedRendered.
     * Unlike onDraw, it does not skip a locked source level, and lines are drawn with the map at
     * full size.
     */
    public void drawToBitmap()
    {
        if (!objectsInitialized)
            return;

        if (levelButtons.length < 2)
            initLevels();

        bakedCanvas.drawBitmap(bitmap, 0, 0, null);

        // Draw level buttons
        for (int i = 1; i < levelButtons.length; i++)
        {
            if (levelButtons[i] == null || levelMap.items[i] == null)
                continue;

            // Draw lines to the next levels
            List<LevelItem> nextLevels = levelMap.getNextLevels(i);
            for (LevelItem li : nextLevels)
            {
                if (li != null && li.number != 0 && li.number < levelButtons.length)
                {
                    if (levelButtons[li.number] == null || levelButtons[li.number].status == LevelItem.STATUS_LOCKED) // Skip if locked
                        continue;

                    if (levelButtons[li.number].status == LevelItem.STATUS_UNLOCKED)
                        linePaint.setColor(0x772233EE);
                    else if (levelButtons[li.number].status == LevelItem.STATUS_COMPLETED)
                        linePaint.setColor(0x7722EE33);

                    if (levelButtons[i] != null)
                        bakedCanvas.drawLine(levelButtons[i].x - levelButtons[i].modifierX, levelButtons[i].y
                                - levelButtons[i].modifierY, levelButtons[li.number].x - levelButtons[li.number].modifierX,
                                levelButtons[li.number].y - levelButtons[li.number].modifierY, linePaint);
                }
            }

            // Draw the button
            if (levelButtons[i] != null)
                levelButtons[i].draw(bakedCanvas);
        }

        bakedRendered = true;
    }

    public boolean onTouchEvent(MotionEvent evt)
    {
        if (!objectsInitialized)
            return false;

        long eventTime = SystemClock.uptimeMillis();

        // Without masking, evt.getAction() values that carry a pointer index in the high bits
        // match no case, so only single-finger down, up and move events are handled.
        switch (evt.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            startX = evt.getX();
            startY = evt.getY();

            lastX = startX;
            lastY = startY;
            break;

        case MotionEvent.ACTION_UP:
            // Resetting last to start makes any later update() on this gesture see a zero delta.
            lastX = startX;
            lastY = startY;

            // Check for level tap
            if (swipeLength < 20)
            {
                for (int i = 1; i < levelButtons.length; i++)
                {
                    if (levelButtons[i] != null)
                    {
                        if (levelButtons[i].pointInside(evt.getX(), evt.getY()))
                            this.onClick(i);
                    }
                }
            }

            swipe = false;
            swipeLength = 0;

            // Save bitmap positioning to game
            ActivityGame.lastX = bitmapRect.left;
            ActivityGame.lastY = bitmapRect.top;
            ActivityGame.treasureMapMoved = true;

            break;

        case MotionEvent.ACTION_MOVE:
            // start takes the previous move position, so each update pans by the delta since the
            // last move event rather than since the finger went down.
            mLastTouchTime = eventTime;
            startX = lastX;
            startY = lastY;
            lastX = evt.getX();
            lastY = evt.getY();

            // The first move only marks the gesture as a swipe; its travel is not counted, so a
            // short jitter right after touch-down cannot turn a tap into a swipe.
            if (swipe)
                swipeLength += Utils.distance(startX, startY, lastX, lastY);
            else
                swipe = true;

            update();

            break;
        }

        return true;
    }

    public void update()
    {
        if (objectsInitialized == false)
            return;

        int newLeft;
        int newTop;

        // Example: a drag from y=200 to y=250 gives dy=50 and panningSpeed 50/100=0.5, so top
        // moves up by 25 map pixels. Dragging down shows the higher part of the map.
        int dx = (int) (lastX - startX);
        int dy = (int) (lastY - startY);
        panningSpeed = Utils.distance(startX, startY, lastX, lastY) / 100;

        newLeft = (int) (bitmapRect.left - dx * panningSpeed);
        newTop = (int) (bitmapRect.top - dy * panningSpeed);

        // Horizontal panning is disabled; the map always stays at the left edge
        newLeft = 0;

        // Clamps the top to the map. With canvasBottom 415, zoom 2 and a 2000-pixel map, top stays
        // in 0..2000-830=1170. If the map is shorter than 830 pixels, the second clamp gives a
        // negative top.
        if (newTop < 0)
            newTop = 0;

        if ((newTop + canvasBottom * zoom) > bitmap.getHeight())
            newTop = bitmap.getHeight() - canvasBottom * zoom;

        // The source rect always spans screenWidth*zoom by canvasBottom*zoom map pixels, keeping a
        // fixed scale against destRect.
        bitmapRect.set(newLeft, newTop, newLeft + screenWidth * zoom, newTop + canvasBottom * zoom);

        for (int i = 1; i < levelButtons.length; i++)
        {
            if (levelButtons[i] != null)
            {
                // Offsets are divided by zoom because button positions are in screen units, while
                // bitmapRect is in map pixels.
                levelButtons[i].modifierX = bitmapRect.left / zoom;
                levelButtons[i].modifierY = bitmapRect.top / zoom;
            }
        }
    }

    public void onClick(int levelNo)
    {
        // Locked levels ignore taps. Otherwise the level's requirement decides between opening the
        // weapons screen for that level and showing its no-entry dialog.
        if (levelButtons[levelNo].status == LevelItem.STATUS_LOCKED)
            return;

        // Start level activity if the requirement is met
        LevelItem levelItem = levelMap.items[levelNo];
        Intent startIntent = new Intent();
        if (checkRequirement(levelItem))
        {
            ((ActivityTreasureMap) context).startWeaponsActivity(levelItem.number);
        }
        else
        {
            ConversationUtils.startDialog(this.getContext(), levelItem.noEntryDialogIdn);
        }
    }

    /**
     * Returns true when the level has no requirement or only a one-time requirement the player
     * already met by playing the level. Otherwise the player's item counts must reach the required
     * amounts.
     */
    public boolean checkRequirement(LevelItem levelItem)
    {
        boolean result = true;

        if (levelItem.requirement == null || levelItem.requirement.equals(""))
            return result;
        else if (levelItem.requirementOneTime)
        {
            if (BaseObject.sRegistry.player.hasPlayedLevel(levelItem.number))
                return result;
        }

        // For a comma list, each name is checked against requirementCounts at the same index.
        // After one check fails, result stays false. Example: "a,b" with counts {2,1} and a player
        // holding 3 a and 0 b gives true, then false.
        if (levelItem.requirement.contains(","))
        {
            String[] reqArray = levelItem.requirement.split(",");
            for (int i = 0; i < reqArray.length; i++)
            {
                long plCount = BaseObject.sRegistry.player.getItemCount(reqArray[i]);
                if (result)
                {
                    if (plCount < levelItem.requirementCounts[i])
                        result = false;
                    else
                        result = true;
                }
            }
        }
        else
        {
            long plCount = BaseObject.sRegistry.player.getItemCount(levelItem.requirement);
            if (plCount < levelItem.requirementCount)
                result = false;
            else
                result = true;
        }

        return result;
    }

    /**
     * A finished Thread cannot be restarted, so a new render thread is made each time the surface
     * is created.
     */
    public void surfaceCreated(SurfaceHolder holder)
    {
        tmThread = new TreasureMapThread(getHolder(), this);
        tmThread.setRunning(true);
        tmThread.start();

        // A player is loaded before bootstrap and initLevels, because LevelButton construction and
        // status lookups read it from the registry.
        if (BaseObject.sRegistry.player == null)
        {
            BaseObject.sRegistry.player = new Player();
            BaseObject.sRegistry.player.loadGame(this.getContext());
        }

        bootstrap();

        initLevels();
        setBitmapPosition();
    }

    /**
     * Size or format changes rebuild the buttons and reapply the saved scroll position, which also
     * clamps it to the new canvas height.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        initLevels();
        setBitmapPosition();
    }

    /**
     * Clears the run flag, then waits for the render thread to finish. An interrupted join is
     * retried, so the method returns only once the thread has stopped drawing to the surface.
     */
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        boolean retry = true;
        tmThread.setRunning(false);
        while (retry)
        {
            try
            {
                tmThread.join();
                tmThread = null;
                retry = false;
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /**
     * update() clamps the restored offset and recomputes button modifiers. The x value is then
     * reset to 0 by update, since horizontal panning is disabled.
     */
    public void setBitmapPosition()
    {
        if (ActivityGame.treasureMapMoved)
        {
            bitmapRect.left = (int) ActivityGame.lastX;
            bitmapRect.top = (int) ActivityGame.lastY;
            update();
        }
    }

    /**
     * Runs once per view; later calls return at once because objectsInitialized stays set.
     */
    public void bootstrap()
    {
        if (objectsInitialized)
            return;

        Context context = getContext();
        bitmap          = Cache.getInstance().getBitmap(R.drawable.treasure_map);
        levelButton     = Cache.getInstance().getBitmap(R.drawable.level_button);
        destRect        = new Rect(0, 0, screenWidth, canvasBottom);

        linePaint = new Paint();
        linePaint.setColor(0x7722EE33);
        // The link lines are dashed, with 20-pixel dashes and 5-pixel gaps.
        DashPathEffect dashPath = new DashPathEffect(new float[]
        { 20, 5 }, 1);
        linePaint.setPathEffect(dashPath);
        linePaint.setStrokeWidth(8);

        if (ActivityGame.treasureMapMoved)
        {
            startX = ActivityGame.lastX;
            startY = ActivityGame.lastY;
            bitmapRect = new Rect((int) startX,
                    (int) startY,
                    (int) startX + screenWidth * zoom,
                    (int) startY + canvasBottom * zoom);
        }
        else
        {
            // With no saved position, the view starts at the bottom of the map: top = map height -
            // canvasBottom*zoom.
            startX      = 0;
            startY      = bitmap.getHeight() - canvasBottom * zoom;
            bitmapRect  = new Rect((int) startX,
                    (int) startY,
                    (int) startX + screenWidth * zoom,
                    (int) startY + canvasBottom * zoom);   
        }

        initLevels();

        // Must be set before update(), which returns early while objects are uninitialized and
        // would leave the button modifiers at zero.
        objectsInitialized = true;

        update();
    }

    /**
     * Rebuilds every button from the shared level map, creating the map and storing it in the
     * registry on first use. The registry is shared, so later views reuse one LevelMap.
     */
    public void initLevels()
    {
        levelMap = BaseObject.sRegistry.levelMap;
        if (levelMap == null)
        {
            levelMap = new LevelMap(context);
            BaseObject.sRegistry.levelMap = levelMap;
        }

        levelButtons = new LevelButton[levelMap.items.length];
        for (int i = 1; i < levelButtons.length; i++)
        {
            if (levelMap.items[i] != null)
            {
                levelButtons[i] = new LevelButton(this.context, levelMap.items[i].x, levelMap.items[i].y, i);
                if (i == 98 && levelButtons[i].status == LevelItem.STATUS_LOCKED)
                    levelButtons[i].status = 1;
                else
                    levelButtons[i].status = BaseObject.sRegistry.player.getLevelStatus(levelButtons[i].levelNo);
            }
        }

        // Second pass: each completed level replaces the locked status of each following level
        // with status 1. The first pass must finish first, or a later player lookup would
        // overwrite that status.
        for (int i = 1; i < levelButtons.length; i++)
        {
            if (levelButtons[i] != null && levelButtons[i].status == LevelItem.STATUS_COMPLETED) // Level complete
            {
                List<LevelItem> nextLevels = levelMap.getNextLevels(i);
                for (int j = 0; j < nextLevels.size(); j++)
                {
                    int nLevelNo = -1;
                    if (nextLevels.get(j) != null)
                        nLevelNo = nextLevels.get(j).number;

                    // A null next-level entry leaves nLevelNo at -1, which this bounds check skips
                    // along with numbers outside the array.
                    if (nLevelNo > -1 && nLevelNo < levelButtons.length && levelButtons[nLevelNo] != null)
                    {
                        if (levelButtons[nLevelNo].status == LevelItem.STATUS_LOCKED)
                            levelButtons[nLevelNo].status = 1;
                    }
                }
            }
        }

        levelsInitialized = true;
        update();
    }

    /**
     * Refreshes statuses from the player only. Unlike initLevels, it keeps the same buttons and
     * does not apply the second pass.
     */
    public void updateLevelButtons()
    {
        for (int i = 1; i < levelButtons.length; i++)
        {
            if (levelButtons[i] != null)
            {
                levelButtons[i].status = BaseObject.sRegistry.player.getLevelStatus(levelButtons[i].levelNo);
            }
        }
    }

    /**
     * A level marker whose position is in screen units relative to the map's top-left corner.
     * modifierX and modifierY hold the current scroll offset and are subtracted when drawing, and
     * added back when hit-testing.
     */
    public static class LevelButton extends Sprite
    {
        public final static float           maxScale         = 0.07f;
        public int                          levelNo;
        public int                          modifierX;
        public int                          modifierY;
        public int                          status;
        public final static ColorFilter     completedFilter  = new PorterDuffColorFilter(0x7722EE33, PorterDuff.Mode.MULTIPLY);
        public final static ColorFilter     unlockedFilter   = new PorterDuffColorFilter(0x772233EE, PorterDuff.Mode.MULTIPLY);
        public final static ColorFilter     lockedFilter     = new PorterDuffColorFilter(0x77EE3322, PorterDuff.Mode.MULTIPLY);
        /**
         * The source region of the button bitmap, scaled into the 64x64 buttonDestRect centred on
         * the button's origin.
         */
        public final static Rect            buttonRect       = new Rect(0, 0, 256, 256);
        public Paint                        buttonPaint      = new Paint();
        public Rect                         buttonDestRect   = new Rect();

        public float                        currentScale     = 0;
        public int                          scaleSign        = 1;

        public LevelButton(Context context, int x, int y, int levelNo)
        {
            super(Cache.getInstance().getBitmap(Integer.valueOf(R.drawable.level_button)));
            this.x                  = x;
            this.y                  = y;
            this.levelNo            = levelNo;
            this.status             = BaseObject.sRegistry.player.getLevelStatus(levelNo);

            buttonDestRect          = new Rect(-32,-32,32,32);
        }

        @Override
        public void draw(Canvas canvas)
        {
            // Locked buttons draw nothing. The other statuses set a tint filter on this button's
            // own Paint before drawing.
            if (this.status == LevelItem.STATUS_COMPLETED)
                buttonPaint.setColorFilter(completedFilter);
            else if (this.status == LevelItem.STATUS_UNLOCKED)
                buttonPaint.setColorFilter(unlockedFilter);
            else if (this.status == LevelItem.STATUS_LOCKED)
                return;

            canvas.save();
            canvas.translate(this.x - this.modifierX, this.y - this.modifierY);

            // Unlocked buttons pulse: the scale moves 0.02 per frame and reverses once it passes
            // plus or minus 0.07. It goes 0, 0.02 ... 0.08, then back down to -0.08, so the drawn
            // size ranges from 0.92 to 1.08 times normal.
            if (this.status == LevelItem.STATUS_UNLOCKED) // unlocked level
            {
                canvas.scale(currentScale + 1, currentScale + 1);
                currentScale += (0.02f * scaleSign);
                if (currentScale >= maxScale || currentScale <= -(maxScale))
                    scaleSign = -scaleSign;
            }

            // Draw the level button to canvas
            canvas.drawBitmap(this.bitmap, buttonRect, buttonDestRect, buttonPaint);

            // save and restore make the translate and scale apply only to this button.
            canvas.restore();
        }

        @Override
        public boolean pointInside(float x, float y)
        {
            // Converts the screen touch point into the button's coordinate space. The test is a
            // fixed 64x64 box matching buttonDestRect, whatever the current pulse scale.
            float mapX = x + this.modifierX;
            float mapY = y + this.modifierY;

            return (mapX >= this.x - 32 && mapX <= this.x + 32 && mapY >= this.y - 32 && mapY <= this.y + 32);
        }
    }

    /**
     * SurfaceHolder thread class
     */
    class TreasureMapThread extends Thread
    {
        private TreasureMap   treasureMap;
        /**
         * Read in the loop condition of the render thread and cleared from the UI thread by
         * surfaceDestroyed.
         */
        private boolean       run       = false;
        public SurfaceHolder surfaceHolder;
        public boolean        started   = false;

        public TreasureMapThread(SurfaceHolder holder, TreasureMap treasureMap)
        {
            this.surfaceHolder = holder;
            this.treasureMap = treasureMap;
        }

        public boolean isRunning()
        {
            return run;
        }

        public void setRunning(boolean newValue)
        {
            run = newValue;
        }

        @Override
        public void run()
        {
            started = true;
            Canvas c;
            while (run)
            {
                c = null;
                try
                {
                    // A null dirty rect locks the whole surface. The canvas is posted in finally,
                    // so it is released even when onDraw throws.
                    c = surfaceHolder.lockCanvas(null);
                    // Drawing while holding the SurfaceHolder's lock serializes this thread with
                    // any other code that locks the same holder.
                    synchronized (surfaceHolder)
                    {
                        treasureMap.onDraw(c);
                    }
                }
                finally
                {
                    if (c != null)
                        surfaceHolder.unlockCanvasAndPost(c);
                }
            }
        }
    }
}
