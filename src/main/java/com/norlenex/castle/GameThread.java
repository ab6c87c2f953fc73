/*
 * Runs the game loop on its own thread and owns the setup and reset of the shared game objects
 * kept in BaseObject.sRegistry. bootstrap() must run once before updates do anything beyond the
 * director: it creates the registry objects, measures the playfield from the panel and the bars,
 * loads the first level and fills the renderer's sprite list. run() (or runFixedStep()) then calls
 * updateAll(), which advances sprites, level, lights, clouds and bars in a fixed order and commits
 * the renderer's list changes. Other code adds and removes sprites and lights through this class,
 * and calls reset() to rebuild the lists for a level.
 */
package com.norlenex.castle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.norlenex.castle.level.Level;
import com.norlenex.castle.level.LevelLoader;
import com.norlenex.engine.BaseObject;
import com.norlenex.engine.graphics.CanvasSurfaceView;
import com.norlenex.engine.graphics.Sprite;

public class GameThread extends Thread
{
	//Ticker
	private long   mLastTime;

	//Game pieces
	public int gameTop = 0;
	/**
	 * Playfield bounds in pixels. bootstrap() sets gameRight to the panel width, gameTop to the
	 * top bar height and gameBottom to the panel height minus the button bar height, while
	 * gameLeft stays 0.
	 */
	public int gameLeft = 0;
	public int gameRight = 0;
	public int gameBottom = 0;


	//General
	public boolean shakeEnabled = true;

	public CanvasSurfaceView gamePanel;
	public GameRenderer renderer;

	/**
	 * State values. Only RUNNING and PAUSED keep run() and runFixedStep() looping.
	 */
	public static int MENU = 0;
	public static int RUNNING = 1;
	public static int PAUSED = 2;
	public static int NOT_RUNNING = 3;

	/**
	 * Read at the start of every loop pass and again in updateAll(); volatile so a state written
	 * from another thread is seen by the loop without locking.
	 */
	public volatile int state = RUNNING;

	public float _interpolation;

	//Our "ticks" will be calculated as the number of milliseconds since this thread was created.
	private long _startTime = SystemClock.uptimeMillis();

	/**
	 * Set by bootstrap(). Until then updateAll() skips everything but the director, and once it is
	 * set bootstrap() does nothing on later calls.
	 */
	private boolean objectsInitialized = false;
	
	public Bitmap background = null;

	private SoundPool soundPool;

	/**
	 * Starts PAUSED so run() keeps looping without updating until some other code sets RUNNING;
	 * the thread also registers itself in the registry.
	 */
	public GameThread()
	{
		//Set ourselves to be in the paused initial state
		this.state = PAUSED;
		BaseObject.sRegistry.gameThread = this;
	}
	
	/**
	 * Same as the no-argument constructor but keeps the panel and renderer; the renderer must be a
	 * GameRenderer or the cast throws ClassCastException.
	 */
	public GameThread(CanvasSurfaceView gamePanel, CanvasSurfaceView.Renderer renderer)
	{
		this.gamePanel = gamePanel;
		this.renderer = (GameRenderer) renderer;

		//Set ourselves to be in the paused initial state
		this.state = PAUSED;
		BaseObject.sRegistry.gameThread = this;
	}

	/**
	 * Milliseconds since this object was created, because _startTime is taken when the field
	 * initializer runs.
	 */
	public long getTickCount()
	{
		return SystemClock.uptimeMillis() - _startTime;
	}

    /**
     * Forwards touches to the button bar once bootstrap() has created it; returns false whatever
     * the bar does.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
    	if(BaseObject.sRegistry.buttonBar != null)
    	{
            BaseObject.sRegistry.buttonBar.onTouchEvent(event);
    	}
    	
        return false;
    }
    
    /**
     * Sensor readings are dropped until the button bar exists.
     */
    public void onAccelerationChanged(float x, float y, float z)
    {
    	if(BaseObject.sRegistry.buttonBar != null)
    	{
            BaseObject.sRegistry.buttonBar.onAccelerationChanged(x, y, z);
    	}
    }
    
    @Override
	public void run()
	{
    	// Starting the clock here rather than at construction keeps the first delta from counting
    	// the time before the thread started.
    	mLastTime = SystemClock.uptimeMillis();
    	
		// PAUSED still loops, so the thread stays alive while updateAll() does nothing; setting
		// MENU or NOT_RUNNING makes run() return and the thread end.
		while(this.state == RUNNING || this.state == PAUSED)
		{
			long time = SystemClock.uptimeMillis();
			
			long timeDelta = time - mLastTime;
			
			long finalDelta = timeDelta;
			
			// Updates only after more than 12 ms have passed and hands updateAll() the real
			// elapsed time. finalDelta then becomes the time the update itself took; without an
			// update it stays the elapsed time.
			if(timeDelta > 12)
			{
				mLastTime = time;
				
				updateAll(time, timeDelta);
				long endTime = SystemClock.uptimeMillis();
				
				finalDelta = endTime - time;
			}
			
			// Sleeps out the rest of a 16 ms pass: an update taking 5 ms sleeps 11 ms, and a pass
			// that skipped the update after 8 ms sleeps 8 ms. An interrupt only cuts the sleep
			// short; the loop then rechecks state.
			if(finalDelta < 16)
			{
				try
				{
					Thread.sleep(16 - finalDelta);
				} catch (InterruptedException e) {
					
				}
			}
		}
    }
    
	/**
	 * Fixed-step loop: 40 ticks per second gives SKIP_TICKS of 25 ms, and every update is told 25
	 * ms regardless of real time. When behind, up to 5 updates run back to back before state is
	 * checked again; next_game_tick advances only per update, so a larger backlog is worked off
	 * over later passes.
	 */
	public void runFixedStep()
	{
    	int TICKS_PER_SECOND = 40;
		int SKIP_TICKS = 1000 / TICKS_PER_SECOND;
		int MAX_FRAMESKIP = 5;
	 
		long next_game_tick = getTickCount();
        
		while(this.state == RUNNING || this.state == PAUSED)
		{
			int loops = 0;
	 
			while( getTickCount() > next_game_tick && loops < MAX_FRAMESKIP) {
			   updateAll(SystemClock.uptimeMillis(), SKIP_TICKS);
			 
			   next_game_tick += SKIP_TICKS;
			   loops++;
			}
		}
    }
	
	/**
	 * Does nothing unless state is RUNNING. The sprite and light passes read each list's count
	 * once, and each object that flags cleanUp is cleaned and removed; the commitUpdates calls at
	 * the end apply the pass's list changes. topBar and buttonBar are used without null checks
	 * because bootstrap() creates both before it sets objectsInitialized.
	 */
	private void updateAll(long millis, long timeDelta)
	{

		if(this.state == RUNNING)
		{
			if(objectsInitialized)
			{

				for(int i = 0, count = renderer.mSprites.getCount(); i < count; i++)
				{
					Sprite spr = (Sprite) renderer.mSprites.get(i);
					if(spr != null)
					{
						spr.update(millis, null);
						
						if(spr.cleanUp)
						{
							spr.cleanUp();
							renderer.mSprites.remove(spr);
						}
					}
				}

				if(BaseObject.sRegistry.level != null)
				{
					BaseObject.sRegistry.level.update(millis, null, timeDelta);
				}
				
				if(BaseObject.sRegistry.dogLight != null)
				{
					// The dog's light is updated with the dog as its parent, while the other
					// objects get null.
					BaseObject.sRegistry.dogLight.update(millis, BaseObject.sRegistry.dog);
				}
				
				for(int i = 0, count = renderer.mLights.getCount(); i < count; i++)
				{
					Light light = (Light) renderer.mLights.get(i);
					if(light != null)
					{
						light.update(millis, null);
						
						if(light.cleanUp)
						{
							light.cleanUp();
							renderer.mLights.remove(light);
						}
					}
				}
					

				if(BaseObject.sRegistry.clouds != null)
				{
					BaseObject.sRegistry.clouds.update(millis);
				}

				BaseObject.sRegistry.topBar.update(millis);
				BaseObject.sRegistry.buttonBar.update(millis);
				
				renderer.mSprites.commitUpdates();
				renderer.mLights.commitUpdates();
			}

			// The director runs on every RUNNING update, even before bootstrap(), and is created
			// here if nothing has made one yet.
			if(BaseObject.sRegistry.director == null)
			{
				BaseObject.sRegistry.director = new Director();
			}
			BaseObject.sRegistry.director.update(millis, timeDelta, null);
		}
	}

	/**
	 * Draws each non-null light in list order; the count is reread on every iteration.
	 */
	public void renderLights(Canvas canvas)
	{

		Light light;
		for(int i = 0; i < renderer.mLights.getCount(); i++)
		{
			light = (Light) renderer.mLights.get(i);
			if(light != null)
			{
				light.draw(canvas);
			}
		}
	}
	
	/**
	 * Guarded by objectsInitialized, so it runs once. Objects already in the registry are kept,
	 * but topBar and buttonBar are rebuilt. Order matters: the bars must exist before gameTop and
	 * gameBottom are read from them, and the player save must load before its currentLevel picks
	 * the level.
	 */
	public void bootstrap()
	{	
		if(!objectsInitialized)
		{
	    	Log.i("bootstrap", "starting bootstrap");
	    	
			BaseObject.sRegistry.tileSet = new CastleTileSet();
		
			BaseObject.sRegistry.gamePanel = gamePanel;
			BaseObject.sRegistry.gameThread = this;
			
			BaseObject.sRegistry.context = BaseObject.sRegistry.appContext;

			
			gameRight = gamePanel.getWidth();
			gameBottom = gamePanel.getHeight();

			// cache handles to our key sprites & other drawables

			if(BaseObject.sRegistry.player == null)
				BaseObject.sRegistry.player  = new Player();

			BaseObject.sRegistry.topBar = new TopBar();
			this.gameTop = BaseObject.sRegistry.topBar.height;

			BaseObject.sRegistry.buttonBar = new ButtonBar();
			BaseObject.sRegistry.buttonBar.align();
			// Measured after align(), so the playfield ends above the button bar: an 800 px panel
			// with a 96 px bar gives gameBottom 704.
			this.gameBottom = (int) (gamePanel.getHeight() - BaseObject.sRegistry.buttonBar.height);

			if(BaseObject.sRegistry.paddle == null)
			{
				BaseObject.sRegistry.paddle  = new Paddle();
				BaseObject.sRegistry.paddle.reset();
			}
			if(BaseObject.sRegistry.shop == null)
			{
				BaseObject.sRegistry.shop  = new Shop(this.gamePanel.getContext());
			}
			if(BaseObject.sRegistry.quests == null)
			{
				BaseObject.sRegistry.quests  = new Quests(this.gamePanel.getContext());
			}
			if(BaseObject.sRegistry.level == null)
			{
				BaseObject.sRegistry.level = new Level();
			}
			// LevelLoader.lvl is pointed at the registry level before LevelLoader.load() replaces
			// the registry's level below.
			LevelLoader.lvl = BaseObject.sRegistry.level;
			// With the clouds preference off, the registry drops any existing Clouds, so
			// updateAll() skips them.
			if(ObjectRegistry.getPrefBoolean("clouds"))
			{
				if(BaseObject.sRegistry.clouds == null)
				{
					BaseObject.sRegistry.clouds = new Clouds();
				}
			}
			else
			{
				BaseObject.sRegistry.clouds = null;
			}
			shakeEnabled = ObjectRegistry.getPrefBoolean("shake");
			if(BaseObject.sRegistry.dog == null)
			{
				BaseObject.sRegistry.dog = new Dog();
			}
			if(BaseObject.sRegistry.flyingBomb == null)
			{
				BaseObject.sRegistry.flyingBomb = new FlyingBomb();
			}

			if(ActivityGame.loadGame)
			{
				BaseObject.sRegistry.player.loadGame(this.gamePanel.getContext());
					
				//A loaded save continues at the player's current level
				BaseObject.sRegistry.level = LevelLoader.load((int) BaseObject.sRegistry.player.currentLevel);
			}
			else
			{
				// A new game loads level 0.
				BaseObject.sRegistry.level = LevelLoader.load(0);
			}
			
			if(BaseObject.sRegistry.levelMap == null)
			{
				BaseObject.sRegistry.levelMap = new LevelMap(this.gamePanel.getContext());
			}
			
			if(BaseObject.sRegistry.shop == null)
			{
				BaseObject.sRegistry.shop  = new Shop(this.gamePanel.getContext());
			}
			
			ActivityGame.player = BaseObject.sRegistry.player;

			if(BaseObject.sRegistry.director == null)
			{
				BaseObject.sRegistry.director = new Director();
			}
			
			//Add particles
			for(int i = 0; i < BaseObject.sRegistry.particles.length; i++)
			{
				// The one-argument addSprite commits after each particle.
				addSprite(BaseObject.sRegistry.particles[i]);
			}
			
			for(int i = 0; i < BaseObject.sRegistry.explosions.length; i++)
			{
				addSprite(BaseObject.sRegistry.explosions[i]);
			}
			
			for(int i = 0; i < BaseObject.sRegistry.fireExplosions.length; i++)
			{
				addSprite(BaseObject.sRegistry.fireExplosions[i]);
			}
			objectsInitialized = true;
			Log.i("Kilgamore", "Bootstrap finished");

			// Requests a garbage collection after the bulk allocation of setup.
			Runtime.getRuntime().gc();
			
			// A loaded game opens the treasure map for a result and clears the static
			// loadGame flag. A new game opens the "start" dialog for level 0. Both casts require
			// the panel to live in an ActivityGame.
			if(ActivityGame.loadGame)
			{
				Intent levelMapIntent = new Intent(this.gamePanel.getContext(), ActivityTreasureMap.class);
	            ((ActivityGame) this.gamePanel.getContext()).startActivityForResult(levelMapIntent, ObjectRegistry.ACTIVITY_TREASUREMAP);
				ActivityGame.loadGame = false;
			}
			else
			{
				Intent dialogIntent = new Intent(this.gamePanel.getContext(), ActivityConversationDialog.class);
				dialogIntent.putExtra("level", 0);
				dialogIntent.putExtra("dialogIdn", "start");
				((ActivityGame) this.gamePanel.getContext()).startActivity(dialogIntent);
			}

		}

	}
	
	/**
	 * Commits the renderer's sprite list; pairs with the addSprite and removeSprite overloads
	 * called with forceUpdate false, as reset() does.
	 */
	public void commitSprites()
	{
		renderer.mSprites.commitUpdates();
	}
	
	/**
	 * With forceUpdate false the sprite is only added, and the commit is left to a later
	 * commitSprites() or the end of an updateAll() pass.
	 */
	public void addSprite(Sprite obj, boolean forceUpdate)
	{
		renderer.mSprites.add(obj);
		if(forceUpdate)
			renderer.mSprites.commitUpdates();
	}
	/**
	 * Adds and commits at once.
	 */
	public void addSprite(Sprite obj)
	{
		addSprite(obj, true);
	}
	
	public void removeSprite(Sprite obj, boolean forceUpdate)
	{
		renderer.mSprites.remove(obj);
		if(forceUpdate)
			renderer.mSprites.commitUpdates();
	}
	public void removeSprite(Sprite obj)
	{
		removeSprite(obj, true);
	}
	/**
	 * No commit here; the light list is committed at the end of the next updateAll() pass that
	 * runs after bootstrap().
	 */
	public void addLight(Light obj)
	{
		renderer.mLights.add(obj);
	}
	
	/**
	 * Posts to the panel so the toast is built on the UI thread; the game thread must not create
	 * views itself.
	 */
	public void showToast(final String title, final String message, final int imageId)
	{
		gamePanel.post(new Runnable() {
			@Override
			public void run() {
				CustomToast ct = new CustomToast(gamePanel.getContext());
				ct.setFont(BaseObject.sRegistry.font);
				ct.show(title, message, imageId);
			}
		});
	}
	/**
	 * The integer overloads turn string resource ids into text through ObjectRegistry.getStr
	 * before showing.
	 */
	public void showToast(final String title, final int message_id, final int imageId)
	{
		showToast(title, ObjectRegistry.getStr(message_id), imageId);
	}
	public void showToast(final int title_id, final String message, final int imageId)
	{
		showToast(ObjectRegistry.getStr(title_id), message, imageId);
	}
	public void showToast(final int title_id, final int message_id, final int imageId)
	{
		showToast(ObjectRegistry.getStr(title_id), ObjectRegistry.getStr(message_id), imageId);
	}
	
	/**
	 * Does nothing when the shake preference read in bootstrap() is off.
	 */
	public void shakeScreen(float amount)
	{
		if(shakeEnabled)
			renderer.shake(amount);
	}
	public void shakeScreen()
	{
		shakeScreen(1.0f);
	}

	/**
	 * The half-width is computed in integer arithmetic before widening: left 0 and right 481 give
	 * 240.0, not 240.5.
	 */
	public float getGameCenterX()
	{
		return this.gameLeft + ((this.gameRight - this.gameLeft) / 2);
	}
	
	public float getGameCenterY()
	{
		return this.gameTop + ((this.gameBottom - this.gameTop) / 2);
	}
	
	/**
	 * Sets PAUSED first so updateAll() leaves the lists alone while they are rebuilt, and leaves
	 * the state PAUSED; play continues only once state is set to RUNNING again. Sprites are
	 * re-added with forceUpdate false and committed once at the end.
	 */
	public void reset()
	{
		this.state = PAUSED;
		
		renderer.mSprites.removeAll();
		commitSprites();
		
		if(BaseObject.sRegistry.buttonBar != null)
		{
			BaseObject.sRegistry.buttonBar.reset();
		}
		if(BaseObject.sRegistry.paddle != null)
		{
            BaseObject.sRegistry.paddle.reset();
		}
		if(BaseObject.sRegistry.clouds != null)
		{
            BaseObject.sRegistry.clouds.reset();
		}
		if(BaseObject.sRegistry.dog != null)
		{
            BaseObject.sRegistry.dog.reset();
		}
		if(BaseObject.sRegistry.flyingBomb != null)
		{
            BaseObject.sRegistry.flyingBomb.reset();
		}

		// Rebuilds the sprite list in a fixed order: flying bomb, paddle, particles, explosions,
		// fire explosions, then the dog.
		addSprite(BaseObject.sRegistry.flyingBomb, false);
		addSprite(BaseObject.sRegistry.paddle, false);
		
		//Add particles
		for(int i = 0; i < BaseObject.sRegistry.particles.length; i++)
		{
			addSprite(BaseObject.sRegistry.particles[i], false);
		}
		
		for(int i = 0; i < BaseObject.sRegistry.explosions.length; i++)
		{
			addSprite(BaseObject.sRegistry.explosions[i], false);
		}
		for(int i = 0; i < BaseObject.sRegistry.fireExplosions.length; i++)
		{
			addSprite(BaseObject.sRegistry.fireExplosions[i], false);
		}
		addSprite(BaseObject.sRegistry.dog, false);
		commitSprites();
		
		renderer.mLights.removeAll();
		
		if(BaseObject.sRegistry.director == null)
		{
			BaseObject.sRegistry.director = new Director();
		}
		BaseObject.sRegistry.director.reset();
		
		// Re-creates the current level's bricks and enemies instead of loading a new level.
		if(BaseObject.sRegistry.level != null)
		{
			BaseObject.sRegistry.level.initBricks();
			BaseObject.sRegistry.level.initEnemies();
		}
		
		if(BaseObject.sRegistry.buttonBar != null)
		{
            // Re-aligns the button bar after its reset().
            BaseObject.sRegistry.buttonBar.align();
		}
	}
}
