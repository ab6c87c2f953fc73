/*
 * Shows a vertically scrollable treasure map of levels on a SurfaceView. Level buttons, with
 * dashed lines to each unlocked or completed follow-on level, are baked into a mutable copy of the
 * map bitmap. A background thread keeps calling onDraw, which scales a window of that bitmap
 * (bitmapRect) onto the screen. Drags move the window through update(), which also gives each
 * button the pan offset its hit test needs. A short tap passes the button's level to onClick,
 * which checks item requirements and either opens a refusal dialog or starts the weapons screen.
 * Level statuses come from the registry's player, so it must exist before initLevels runs.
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

public class TreasureMapNew extends SurfaceView implements SurfaceHolder.Callback {
	private TreasureMapNewThread tmThread;
    /**
     * During a drag, start and last hold the previous and current touch samples, so update() pans
     * by the step between them rather than by the whole drag.
     */
    public float startX = 0;
	public float startY = 0;
	public float lastX = 0;
	public float lastY = 0;
	/**
	 * Set by update() to the step length divided by 100, so each pan grows with the square of the
	 * step.
	 */
	public float panningSpeed = 0;
	public float speedFadeout = 0.5f;
	/**
	 * swipe marks that a move was seen in this gesture; swipeLength adds up every later move step
	 * and decides at lift whether the gesture was a tap.
	 */
	public boolean swipe = false;
	public float swipeLength = 0;
	public Bitmap bitmap;
	/**
	 * Source window into bitmap, in bitmap pixels; it is zoom times the on-screen size, so the
	 * baked map shows at half size when zoom is 2.
	 */
	public Rect bitmapRect;
	public Bitmap levelButton;
	public Context context;
	public Paint linePaint;
	public int screenWidth = 320;
	public int screenHeight = 480;
	/**
	 * Bitmap pixels per screen pixel; button positions are in screen-scale map units, so a bitmap
	 * position is zoom times a map position.
	 */
	public int zoom = 2;
	public Rect destRect;
	public int topBarHeight = 75;
	/**
	 * Height of the visible map area: with the default 480 it is 480 - 75 + 10 = 415.
	 * fixResolution recomputes it from the real display.
	 */
	public int canvasBottom = screenHeight-topBarHeight+10;
	public LevelMap levelMap;
	public LevelButton[] levelButtons;
	public boolean objectsInitialized = false;
	public boolean levelsInitialized = false;
	public boolean bakedRendered = true;
	/**
	 * Set by every press that reaches onClick, locked or not; this class never resets it.
	 */
	public static boolean clicked = false;
	/**
	 * Wraps the mutable copy held in bitmap, so anything drawn through it shows up in what onDraw
	 * displays.
	 */
	public Canvas bakedCanvas;
	
	private long mLastTouchTime = 0;
	
	public TreasureMapNew(Context context) {
        super(context);
        this.context = context;  
        getHolder().addCallback(this);
        setFocusable(true);
        // fixResolution must set the screen sizes before initBitmap, whose bootstrap sizes
        // destRect and bitmapRect from them and reads level status from the registry's player.
        fixResolution();
        initBitmap();
        // surfaceCreated replaces this thread with a fresh one before starting it, since a Java
        // Thread can be started only once.
        tmThread = new TreasureMapNewThread(getHolder(), this);
	}
	
    public TreasureMapNew(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	this.context = context;
    	getHolder().addCallback(this);
    	setFocusable(true);
    	fixResolution();
    	initBitmap();
        tmThread = new TreasureMapNewThread(getHolder(), this);
    }

    public TreasureMapNew(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	this.context = context;
    	getHolder().addCallback(this);
    	setFocusable(true);
    	fixResolution();
    	initBitmap();
        tmThread = new TreasureMapNewThread(getHolder(), this);
    }
    
    public void fixResolution() {
    	// Uses the whole display size, not the view's own size, for the window and destination
    	// sizes.
    	Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		canvasBottom = screenHeight - topBarHeight + 10;
    }
    
    public void initBitmap() {
    	if (bitmap == null || levelButton == null)
    		bootstrap();
    	
    	// A Canvas needs a mutable bitmap, which bootstrap provides by copying the cached map.
    	bakedCanvas = new Canvas(bitmap);
    }

    @Override
    public void onDraw(Canvas canvas) {
    	// Nothing is drawn until bootstrap has created the bitmaps and rects.
    	if (objectsInitialized == false) return;

    	// Scales the window into destRect: on a 320 pixel wide screen with a 415 pixel area at
    	// zoom 2, a 640 by 830 window fills 320 by 415.
    	if (bakedRendered)
    		canvas.drawBitmap(bitmap, bitmapRect, destRect, null);
    }
    
    /**
     * Draws the same map, paths and buttons straight onto the given canvas instead of baking them,
     * using each button's current modifiers as the pan offset.
     */
    public void drawLive(Canvas canvas) {
    	if (objectsInitialized == false) return;
    	// Index 0 is never used, so an array shorter than 2 holds no levels and is rebuilt from
    	// the level map.
    	if (levelButtons.length < 2)
    		initLevels();
    	
    	
    	canvas.drawBitmap(bitmap, bitmapRect, destRect, null);
    	for (int i=1; i<levelButtons.length; i++) {
    		if (levelButtons[i] == null) continue;
    		// Each path runs from level i to a following level; only followers that are not locked
    		// get a line, coloured by the follower's status.
    		List<LevelItem> filtered = levelMap.getNextLevels(i);
        	
    		for (LevelItem li : filtered) {
        		if (li != null && li.number != 0 && li.number < levelButtons.length)
        			if (levelButtons[li.number] != null && levelButtons[li.number].status != LevelItem.STATUS_LOCKED) {

        			// A status that is neither unlocked nor completed keeps whatever colour
        			// linePaint had last.
        			if (levelButtons[li.number].status == LevelItem.STATUS_UNLOCKED)
        				linePaint.setColor(0x772233EE);
        			else if (levelButtons[li.number].status == LevelItem.STATUS_COMPLETED)
        				linePaint.setColor(0x7722EE33);

					if (levelButtons[i] != null)
						canvas.drawLine(levelButtons[i].x-levelButtons[i].modifierX, levelButtons[i].y-levelButtons[i].modifierY,
							levelButtons[li.number].x-levelButtons[li.number].modifierX, levelButtons[li.number].y-levelButtons[li.number].modifierY, linePaint);
				}
    		}
    		
        	// Button i is drawn after its own paths, so they lie under it.
        	if (levelButtons[i] != null)
        		levelButtons[i].draw(canvas);
    	}
    	
    }
   
    public void drawToBitmap() {
    	if (objectsInitialized == false) return;
    	if (levelButtons.length < 2)
    		initLevels();

    	// The clean map is drawn over the bitmap that bakedCanvas draws onto, the one onDraw shows.
    	bakedCanvas.drawBitmap(Cache.getInstance().getBitmap(R.drawable.treasure_map), 0, 0, null);
    	
    	for (int i=1; i<levelButtons.length; i++) {
        	if (levelButtons[i] != null) {
        		// With the modifier at minus the position, draw and drawLine place the button at x
        		// - (-x) = 2x, the bitmap position at zoom 2: map (100, 300) lands at bitmap pixel
        		// (200, 600).
        		levelButtons[i].modifierX = (int) -levelButtons[i].x;
        		levelButtons[i].modifierY = (int) -levelButtons[i].y;
        	}
    	}
    	for (int i=1; i<levelButtons.length; i++) {
    		// A number with no map item has no button and no next levels.
    		if (levelButtons[i] == null) continue;
    		List<LevelItem> filtered = levelMap.getNextLevels(i);
        	
    		for (LevelItem li : filtered) {
        		if (li != null && li.number != 0 && li.number < levelButtons.length)
        			if (levelButtons[li.number] != null && levelButtons[li.number].status != LevelItem.STATUS_LOCKED) {

        			if (levelButtons[li.number].status == LevelItem.STATUS_UNLOCKED)
        				linePaint.setColor(0x772233EE);
        			else if (levelButtons[li.number].status == LevelItem.STATUS_COMPLETED)
        				linePaint.setColor(0x7722EE33);

        			if (levelButtons[i] != null)
        				bakedCanvas.drawLine(levelButtons[i].x-levelButtons[i].modifierX, levelButtons[i].y-levelButtons[i].modifierY,
        					levelButtons[li.number].x-levelButtons[li.number].modifierX, levelButtons[li.number].y-levelButtons[li.number].modifierY, linePaint);
        		}
    		}
    		
        	if (levelButtons[i] != null)
        		levelButtons[i].draw(bakedCanvas);
    	}
    	
    	// onDraw shows the baked bitmap only while this is true.
    	bakedRendered = true;
    	// Puts the modifiers back to the pan offset that pointInside needs.
    	update();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Before setup the touch goes unhandled; afterwards every action returns true, so the view
    	// keeps receiving the gesture's moves and lift.
    	if (objectsInitialized == false) return false;

    	long currentTime = SystemClock.uptimeMillis();
    	switch (event.getAction()) {
	    	case MotionEvent.ACTION_DOWN:
	    		// Both samples start at the touch point, so the first move pans by its own step
	    		// only.
	    		startX = event.getX();
	    		startY = event.getY();
	    		lastX = startX;
	    		lastY = startY;
	    		break;
	    	case MotionEvent.ACTION_MOVE:
	    		mLastTouchTime = currentTime;
	    		// Shifts the previous sample into start and takes the new one as last, so update()
	    		// pans by this step alone.
	    		startX = lastX;
	    		startY = lastY;
	    		lastX = event.getX();
	    		lastY = event.getY();
	    		// The first move only sets swipe, so its step is not counted in swipeLength.
	    		if (swipe)
	    			swipeLength += Utils.distance(startX, startY, lastX, lastY);
	    		else
	    			swipe = true;
    			
    			update();
	    		
	    		break;
	    	case MotionEvent.ACTION_UP:
	    		// Collapsing last onto start leaves a zero step, so a later update() moves
	    		// nothing.
	    		lastX = startX;
	    		lastY = startY;
	    		// Counted moves under 20 pixels make a tap; every button containing the lift point
	    		// gets onClick, so overlapping buttons each fire.
	    		if (swipeLength < 20) for (int i=1; i<levelButtons.length; i++)
	    			if (levelButtons[i] != null)
	    				if (levelButtons[i].pointInside(event.getX(), event.getY()))
	    					onClick(i);
	    		
	    		swipe = false;
	    		swipeLength = 0;
	    		break;
    	}

    	return true;
    }
    
    public void update() {
    	if (objectsInitialized == false) return;
    	
    	int xdiff = (int)(lastX - startX);
    	int ydiff = (int)(lastY - startY);
    	// The move is step times step / 100, against the drag so the map follows the finger: a 50
    	// pixel step shifts the window 50 * 0.5 = 25 bitmap pixels, a 10 pixel step only 1.
    	panningSpeed = Utils.distance(startX, startY, lastX, lastY)/100.0f;
    	int x = (int) (bitmapRect.left-(xdiff*panningSpeed));
    	int y = (int) (bitmapRect.top-(ydiff*panningSpeed));
    	// the map only pans vertically
    	x = 0;
    	// Keeps the window's top between 0 and the bitmap height minus the window height.
    	if (y < 0) y = 0;
    	if (y+(canvasBottom*zoom) > bitmap.getHeight()) y = bitmap.getHeight()-(canvasBottom*zoom);
    	bitmapRect.set(x, y, x+(screenWidth*zoom), y+(canvasBottom*zoom));
		    	
    	for (int i=1; i<levelButtons.length; i++) {
    		if (levelButtons[i] != null) {
    			// Buttons get the window's top-left in map units, which pointInside adds to
    			// touches: with top 600 at zoom 2, a tap at screen y 100 tests map y 400.
    			levelButtons[i].modifierX = bitmapRect.left / zoom;
    			levelButtons[i].modifierY = bitmapRect.top / zoom;
    		}
    	}
    }
    
    public void onClick(int i) {
    	clicked = true;
    	// Locked buttons ignore the press.
    	if (levelButtons[i].status != LevelItem.STATUS_LOCKED) {
    		// Button and map item share index i, so this is the item the button was built from in
    		// initLevels.
    		LevelItem levelItem = levelMap.items[i];
    		
    		Intent intent = new Intent();
    		    		    		
    		if (checkRequirement(levelItem) == false) {
    			ConversationUtils.startDialog(getContext(), levelItem.noEntryDialogIdn);
    		} else {
    			((ActivityTreasureMap) context).startWeaponsActivity(levelItem.number);
    		}
    	}
    }
    
    public boolean checkRequirement(LevelItem levelItem) {
    	boolean fullfilled = true;
    	// No requirement text means the level is always open.
    	if (levelItem.requirement == null || levelItem.requirement.equals(""))
    		return fullfilled;
    	
    	// A one-time requirement gates only the first play; once the player has played this level
    	// it is open.
    	if (levelItem.requirementOneTime && BaseObject.sRegistry.player.hasPlayedLevel(levelItem.number))
    		return fullfilled;
    	
    	if (levelItem.requirement.contains(",") == true) {
    		// Each name pairs with requirementCounts at the same index, which must be at least as
    		// long; one shortfall keeps the result false. For "gold,key" with counts {10,1}, 12
    		// gold and 0 keys give false.
    		String[] items = levelItem.requirement.split(",");
    		for (int i=0; i<items.length; i++) {
    			long plCount = BaseObject.sRegistry.player.getItemCount(items[i]);
    			if (fullfilled && plCount >= levelItem.requirementCounts[i])
    				fullfilled = true;
    			else
    				fullfilled = false;
    		}
    	} else {
    		long plCount = BaseObject.sRegistry.player.getItemCount(levelItem.requirement);
			fullfilled = plCount >= levelItem.requirementCount;
    	}
    	
    	return fullfilled;
    }
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        // The old thread was joined and dropped in surfaceDestroyed, and a Thread cannot be
        // restarted, so a new one is built each time.
        tmThread = new TreasureMapNewThread(getHolder(), this);
		tmThread.setRunning(true);
        tmThread.start();
        
        // Loads saved progress if no player exists yet; initLevels below reads level status from
        // it.
        if (BaseObject.sRegistry.player == null) {
			BaseObject.sRegistry.player = new Player();
	    	BaseObject.sRegistry.player.loadGame(getContext());
        }
		// bootstrap returns at once if already set up; the levels are then rebuilt from current
		// progress and baked.
		bootstrap();
		initLevels();
		drawToBitmap();	
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// A size or format change rebuilds the buttons and re-bakes; the sizes from fixResolution
		// are kept.
		initLevels();
		drawToBitmap();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        // Stops the loop and waits for the thread to end, repeating the join if interrupted, so no
        // frame is drawn on a destroyed surface.
        tmThread.setRunning(false);
        while (retry) {
            try {
                tmThread.join();
                tmThread = null;
                retry = false;
            } catch (InterruptedException e) {
                // we will try it again and again...
            }
        }
	}
    
    public void bootstrap() {
    	if (objectsInitialized) return;
    	
        context = getContext();
        bitmap = Cache.getInstance().getBitmap(R.drawable.treasure_map);
        // Baking draws only on this copy, leaving the cached map clean for drawToBitmap to paint
        // back over it each time.
        bitmap = bitmap.copy(bitmap.getConfig(), true); // Make it mutable
        levelButton = Cache.getInstance().getBitmap(R.drawable.level_button);
        destRect = new Rect(0,0,screenWidth,canvasBottom);
        linePaint = new Paint();
        linePaint.setColor(0x7722EE33);
        DashPathEffect dashPath = new DashPathEffect(new float[]{40,10}, 1f);
        linePaint.setPathEffect(dashPath) ;
        linePaint.setStrokeWidth(16.0f);
        startX = 0;
        // The window starts at the bottom of the map: with a 2000 pixel tall map and a 415 pixel
        // area at zoom 2, the top is 2000 - 830 = 1170.
        startY = bitmap.getHeight()-(canvasBottom*zoom);
    	bitmapRect = new Rect((int)startX,(int)startY,(int)startX+(screenWidth*zoom),(int)startY+(canvasBottom*zoom));
        initLevels();

		objectsInitialized = true;

		// lastY is still 0, so update sees a large upward step and pushes the top further down,
		// and the clamp holds it at the bottom; the call mainly gives the buttons their modifiers.
		update();
    }
    
    public void initLevels() {
    	// The level map is shared through the registry; one is built and stored on first use.
    	levelMap = BaseObject.sRegistry.levelMap;
    	if (levelMap == null) {
    		levelMap = new LevelMap(context);
    		BaseObject.sRegistry.levelMap = levelMap;
    	}
    	
    	// One slot per map item; slot 0 and slots whose item is null stay empty.
    	levelButtons = new LevelButton[levelMap.items.length];
    	
    	for (int i=1; i<levelButtons.length; i++) {
        	if (levelMap.items[i] != null) {
        		levelButtons[i] = new LevelButton(context, levelMap.items[i].x, levelMap.items[i].y, i);
        		// The first level is never left locked: status 1 is the code LevelButton.draw
        		// tints as unlocked. Other buttons take the player's saved status.
        		if (i == 1 && levelButtons[i].status == LevelItem.STATUS_LOCKED)
        			levelButtons[i].status = 1;
				else
	        		levelButtons[i].status = BaseObject.sRegistry.player.getLevelStatus(levelButtons[i].levelNo);
        	}
    	}
    	
    	// levels following a completed one become unlocked
    	for (int i=1; i<levelButtons.length; i++) {
    		if (levelButtons[i] != null && levelButtons[i].status == LevelItem.STATUS_COMPLETED) {
    			List<LevelItem> filtered = levelMap.getNextLevels(i);
	        	for (int j=0; j<filtered.size(); j++) {
	        		int number = -1;
	        		if (filtered.get(j) != null)
	        			number = filtered.get(j).number; 

	        		// Followers get status 1, not completed, so unlocking does not chain: if 4
	        		// follows 3 and 5 follows 4, completing 3 opens 4 but not 5.
	        		if (number > -1 && number < levelButtons.length && levelButtons[number].status == LevelItem.STATUS_LOCKED) {
	            		levelButtons[number].status = 1;
	        		}
	        	}
    		}
    	}
    	
    	levelsInitialized = true;
    	// Gives the new buttons the current pan offset.
    	update();
    }
    
    /**
     * Reloads each saved status as is, without initLevels' first-level and follow-on unlocking,
     * then re-bakes.
     */
    public void updateLevelButtons() {
    	for (int i=1; i<levelButtons.length; i++) {
    		if (levelButtons[i] != null) {
        		levelButtons[i].status = BaseObject.sRegistry.player.getLevelStatus(levelButtons[i].levelNo);
    		}
    	}
    	drawToBitmap();
    }
    
    public static class LevelButton extends Sprite {
    	// 0 = completed, 1 = unlocked, 2 = locked
    	public int status;
    	public int levelNo;
    	/**
    	 * Half-width of the square hit area in map units; the button is drawn 128 bitmap pixels
    	 * wide, 64 screen pixels at zoom 2, matching 2 * 32.
    	 */
    	public static final int offset = 32;
    	/**
    	 * Multiply tints, one per status; the completed and unlocked ones match the path colours.
    	 */
    	public static final ColorFilter completedFilter = new PorterDuffColorFilter(0x7722EE33, PorterDuff.Mode.MULTIPLY);
    	public static final ColorFilter unlockedFilter = new PorterDuffColorFilter(0x772233EE, PorterDuff.Mode.MULTIPLY);
        public static final ColorFilter lockedFilter = new PorterDuffColorFilter(0x77EE3322, PorterDuff.Mode.MULTIPLY);
    	public Paint buttonPaint = new Paint();
    	public static final Rect buttonRect = new Rect(0,0,256,256);
    	public Rect buttonDestRect = new Rect();
    	/**
    	 * Subtracted when drawing and added when hit testing; update() sets it to the window's
    	 * top-left in map units, drawToBitmap briefly to minus the position.
    	 */
    	public int modifierX;
    	public int modifierY;

    	public LevelButton(Context context, int x, int y, int levelNo) {
    		super(Cache.getInstance().getBitmap(R.drawable.level_button));
    		    		
    		this.x = x;
    		this.y = y;
    		this.levelNo = levelNo; 
        	// initLevels may overwrite this status afterwards.
        	this.status = BaseObject.sRegistry.player.getLevelStatus(levelNo);
        	buttonDestRect = new Rect(-64,-64,64,64);
    	}
    	
    	@Override
    	public void draw(Canvas canvas) {
    		// Status 2 draws nothing; any other status outside 0 to 2 keeps the filter from the
    		// previous draw.
    		if (status == 0)
    			buttonPaint.setColorFilter(completedFilter);
    		else if (status == 1)
    			buttonPaint.setColorFilter(unlockedFilter);
    		else if (status == 2)
    			return;
    		
    		// buttonDestRect spans -64 to 64 on each axis, so after this translation the scaled
    		// 256 pixel source is centred on the button.
    		canvas.save();
    		canvas.translate(x-modifierX, y-modifierY);
    		canvas.drawBitmap(bitmap, buttonRect, buttonDestRect, buttonPaint);
    		canvas.restore();
    	}
    	
		@Override
		public boolean pointInside(float x, float y) {
	    	// Converts a screen touch into map units before the inclusive square test.
	    	x += modifierX;
	    	y += modifierY;
	    	return (x >= this.x-offset
	        		&& x <= this.x+offset
	        		&& y >= this.y-offset
	        		&& y <= this.y+offset);
		}
    }
    
	class TreasureMapNewThread extends Thread {
	    public SurfaceHolder surfaceHolder;
	    private TreasureMapNew treasureMap;
	    /**
	     * volatile, so the loop sees setRunning(false) from the UI thread.
	     */
	    private volatile boolean run = false;
	    public boolean started = false;

	    public TreasureMapNewThread(SurfaceHolder surfaceHolder, TreasureMapNew treasureMap) {
	        this.surfaceHolder = surfaceHolder;
	        this.treasureMap = treasureMap;
	    }

	    public boolean isRunning() {
	        return run;
	    }

	    public void setRunning(boolean run) {
	        this.run = run;
	    }

	    @Override 
	    public void run() {
	    	started = true;
	        while (run) {
	            Canvas c = null;
	            try {
	                // Each frame locks the surface canvas, draws while holding the holder's lock,
	                // then posts it.
	                c = surfaceHolder.lockCanvas(null);
	                synchronized (surfaceHolder) {
	                    treasureMap.onDraw(c);
	                }
	            } finally {
	                // do this in a finally so that if an exception is thrown
	                // during the above, we don't leave the Surface in an
	                // inconsistent state
	                if (c != null) {
	                    surfaceHolder.unlockCanvasAndPost(c);
	                }
	            }
	        }
	    }
	}
}
