/*
 * Lazily builds one shared registry holding game-wide references, a string-keyed map of arbitrary
 * objects, and fixed pools of particle, explosion and fire-explosion effects that are created once
 * when the registry is built. Static helpers read settings from one private preferences file and
 * strings from resources, both through the application context captured at construction. The spawn
 * methods reuse pool slots in turn: each call restarts the slot at the cursor and advances the
 * cursor modulo the pool size, so once every slot has been used the oldest effect is restarted.
 */
package com.norlenex.castle;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.norlenex.castle.enemy.BaseEnemy;
import com.norlenex.castle.level.Level;
import com.norlenex.castle.level.LevelLoader;
import com.norlenex.engine.graphics.CanvasSurfaceView;
import com.norlenex.engine.graphics.GraphicParticles;

import java.util.HashMap;
import java.util.Random;

public class ObjectRegistry {	
	public static Random random = new Random();
	
	public static final int ACTIVITY_MENU = 1;
	public static final int ACTIVITY_GAME = 2;
	public static final int ACTIVITY_LEVELMAP = 3;
	public static final int ACTIVITY_SHOP = 4;
	public static final int ACTIVITY_OPTIONS = 5;
	public static final int ACTIVITY_CONVERSATION = 6;
	public static final int ACTIVITY_TREASUREMAP = 7;
	public static final int ACTIVITY_QUESTS = 8;
	public static final int ACTIVITY_WEAPONS = 9;
	public static final int ACTIVITY_CREDITS = 10;
	public static final int ACTIVITY_SCORE_POSTER = 11;
	
	/**
	 * Created on the first call to getInstance, get or put; the private constructor makes these
	 * the only way to build it.
	 */
	private static ObjectRegistry instance = null;
	/**
	 * put replaces any earlier value under the same key, and get returns null for a key never
	 * stored.
	 */
	private HashMap<String, Object> objects = new HashMap<String, Object>();
	
	// Objects for quick access during game
	public Director director;
	public ButtonBar buttonBar;
	public TopBar topBar;
	public Paddle paddle;
	public FlyingBomb flyingBomb;
	public Clouds clouds;
	public Dog dog;
	public Light dogLight;
	public Player player;
	public Level level;
	public Shop shop;
	public LevelMap levelMap;
	public Quests quests;
	
	// Fonts
	public Typeface font;
	
	// Particles
	public GraphicParticles[] particles = new GraphicParticles[5];
	/**
	 * Index of the next particle slot to reuse; it stays within 0 to 4 because each spawn advances
	 * it modulo the array length.
	 */
	public int currentParticles = 0;
	// Explosions
	public Explosion[] explosions = new Explosion[3];
	public int currentExplosion = 0;
	// Fire explosions
	public FireExplosion[] fireExplosions = new FireExplosion[3];
	public int currentFireExplosion = 0;
	// Enemies
	public BaseEnemy[] enemies = new BaseEnemy[10];
	public int currentEnemy = 0;
	
	// Toast
	public CustomToast toast;
	
	// Tileset
	public CastleTileSet tileSet;
	
	// Gameplay
	public LevelLoader levelLoader;
	public GameThread gameThread;
	public CanvasSurfaceView gamePanel;
	public ActivityGame activityGame;
	
	// App context
	public Context appContext;
	public Context context;
	
	/**
	 * Init registry
	 */
	private ObjectRegistry() {
		// fillObjects reads AcraApplication.getContext(), so that context must already exist when
		// the registry is first requested.
		fillObjects();
	}
	
	public static ObjectRegistry getInstance() {
		if (instance == null) {
			instance = new ObjectRegistry();
		}
		
		return instance;
	}
	
	public static SharedPreferences getPreferences() {
		Context context = getInstance().appContext;
		return context.getSharedPreferences("KilgamoreCastlePrefs", Context.MODE_PRIVATE);
	}
	
	/**
	 * Absent keys give false, 0 or an empty string, which look like stored defaults; prefAvailable
	 * tells the two cases apart.
	 */
	public static boolean getPrefBoolean(String prefName) {
		return getPreferences().getBoolean(prefName, false);
	}
	
	public static float getPrefFloat(String prefName) {
		return getPreferences().getFloat(prefName, 0f);
	}
	
	public static int getPrefInt(String prefName) {
		return getPreferences().getInt(prefName, 0);
	}
	
	public static long getPrefLong(String prefName) {
		return getPreferences().getLong(prefName, 0l);
	}
	
	public static String getPrefString(String prefName) {
		return getPreferences().getString(prefName, "");
	}
	
	public static String getStr(int res_id) {
		Context context = getInstance().appContext;
		return context.getResources().getString(res_id);
	}
	
	/**
	 * Although an instance method, it reads the same shared preferences as the static getters.
	 */
	public boolean prefAvailable(String prefName) {
		return getPreferences().contains(prefName);
	}
	
	/**
	 * Fill objects
	 */
	private void fillObjects() {
		appContext = AcraApplication.getContext();
		
		// Init particles
		for (int i = 0; i < particles.length; i++) {
			// This initializes the particles
			particles[i] = new GraphicParticles(R.drawable.default_16, 20, 0, 0);
			// Pooled particles start inactive and do not clean themselves up, so they stay in the
			// pool to be respawned.
			particles[i].active = false;
			particles[i].cleansItself = false;
		}
		
		// Init explosions
		for (int i = 0; i < explosions.length; i++) {
			explosions[i] = new Explosion(0, 0);
			explosions[i].active = false;
		}
		
		// Init fire explosions
		for (int i = 0; i < fireExplosions.length; i++) {
			fireExplosions[i] = new FireExplosion(0, 0);
			fireExplosions[i].active = false;
		}
		
		for (int i = 0; i < enemies.length; i++) {
		}
		
		// Init font
		try {
			this.font = Typeface.createFromAsset(appContext.getAssets(), "fonts/imfell.ttf");
		} catch (Exception e) {
			// If the font asset cannot be loaded, the default typeface is used so the toast and
			// other text still get a font.
			this.font = Typeface.DEFAULT;
		}
		
		// Create toast
		toast = new CustomToast(appContext);
		// The toast is created after the font, so it receives either the loaded font or the
		// fallback.
		toast.setFont(font);
	}
	
	public static Object get(String key) {
		if (instance == null) {
			instance = new ObjectRegistry();
		}
		return instance.objects.get(key);
	}
	
	public static void put(String key, Object obj) {
		if (instance == null) {
			instance = new ObjectRegistry();
		}
		instance.objects.put(key, obj);
	}
	
	public GraphicParticles spawnParticles(int x, int y) {
		// The slot is saved before the cursor moves so the caller gets the effect just spawned;
		// with the cursor at 4, slot 4 spawns, the cursor wraps to 0, and particles[4] is
		// returned.
		int slot = currentParticles;
		particles[currentParticles].spawn(x, y);
		currentParticles = (currentParticles + 1) % particles.length;
		return particles[slot];
	}

	public GraphicParticles spawnParticles(int bitmap_id, int x, int y) {
		int slot = currentParticles;
		particles[currentParticles].spawn(bitmap_id, x, y);
		currentParticles = (currentParticles + 1) % particles.length;
		return particles[slot];
	}
	
	public GraphicParticles spawnParticles(int bitmap_id, int count, int x, int y) {
		int slot = currentParticles;
		particles[currentParticles].spawn(bitmap_id, count, x, y);
		currentParticles = (currentParticles + 1) % particles.length;
		return particles[slot];
	}
	
	public Explosion spawnExplosion(int x, int y) {
		int slot = currentExplosion;
		// With three slots, a fourth explosion before the first finishes restarts the first one at
		// the new position.
		explosions[currentExplosion].spawn(x, y);
		currentExplosion = (currentExplosion + 1) % explosions.length;
		return explosions[slot];
	}
	
	public FireExplosion spawnFireExplosion(int x, int y) {
		int slot = currentFireExplosion;
		// Same round-robin as explosions: a fourth fire explosion restarts the first slot.
		fireExplosions[currentFireExplosion].spawn(x, y);
		currentFireExplosion = (currentFireExplosion + 1) % fireExplosions.length;
		return fireExplosions[slot];
	}
}
