/*
 * Loads a fixed set of drawable resources into bitmaps once and hands them out by resource id,
 * behind a singleton that is created on first request. The constructor decodes every listed
 * drawable, so whoever calls getInstance first pays the whole decoding cost. getBitmap serves
 * those preloaded bitmaps, and for an id that is not in the map it decodes the resource again on
 * every call. getDarknessBitmap builds a single ARGB_8888 bitmap the size of the game area the
 * first time it is asked for and returns that same bitmap afterwards. The application context must
 * be reachable when the instance is built, and the game thread's dimensions must be set before the
 * darkness bitmap is first requested.
 */
package com.norlenex.castle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norlenex.engine.BaseObject;

import java.util.HashMap;

public class Cache {
	
	/**
	 * Stays null until the first getInstance call, which creates the instance and fills the bitmap
	 * map.
	 */
	private static Cache instance = null;
	
	/**
	 * Built lazily by getDarknessBitmap and then reused, so every caller draws into one shared
	 * bitmap.
	 */
	private Bitmap darknessBitmap = null;
	/**
	 * Maps a drawable resource id to its decoded bitmap. fillBitmapCache fills it during
	 * construction and getBitmap reads it, and nothing shown adds to it afterwards.
	 */
	private HashMap<Integer,Bitmap> bitmapCache = new HashMap<Integer,Bitmap>();
	private HashMap<Integer,Bitmap> bitmapTempCache = new HashMap<Integer,Bitmap>();
	
	/**
	 * All decoding happens here, once per process, because getInstance only builds the instance
	 * while the field is null.
	 */
	private Cache(){
		fillBitmapCache();
	}
	
	/**
	 * Returns the existing instance after the first call, so every caller receives the same map of
	 * bitmaps.
	 */
	public static Cache getInstance(){
		if(instance == null)
			instance = new Cache();
		
		return instance;
	}
	
	/**
	 * Binds bitmaps to cache
	 */
	private void fillBitmapCache(){
		// The context comes from the application class, so construction fails if that context is
		// not yet available.
		Context c = AcraApplication.getContext();
		
		// The field initializer has already created the map, so this only matters if the field was
		// somehow cleared. It rebuilds the map instead of failing on put.
		if( bitmapCache == null)
			bitmapCache = new HashMap<Integer,Bitmap>();
		
		// Every entry uses the same id as its key and as the resource it decodes, so
		// getBitmap(R.drawable.x) returns that drawable. If decodeResource cannot decode an image
		// it returns null, and that null entry sends getBitmap down its decode-on-miss path.
		bitmapCache.put( R.drawable.default_8, BitmapFactory.decodeResource(c.getResources(), R.drawable.default_8) );
		bitmapCache.put( R.drawable.default_10, BitmapFactory.decodeResource(c.getResources(), R.drawable.default_10) );
		bitmapCache.put( R.drawable.default_12, BitmapFactory.decodeResource(c.getResources(), R.drawable.default_12) );
		bitmapCache.put( R.drawable.default_16, BitmapFactory.decodeResource(c.getResources(), R.drawable.default_16) );
		bitmapCache.put( R.drawable.default_24, BitmapFactory.decodeResource(c.getResources(), R.drawable.default_24) );
		
		bitmapCache.put( R.drawable.bomb_24, BitmapFactory.decodeResource(c.getResources(), R.drawable.bomb_24) );
		bitmapCache.put( R.drawable.bomb_24_2, BitmapFactory.decodeResource(c.getResources(), R.drawable.bomb_24_2) );
		bitmapCache.put( R.drawable.dynamite_24, BitmapFactory.decodeResource(c.getResources(), R.drawable.dynamite_24) );
		bitmapCache.put( R.drawable.firebomb_24, BitmapFactory.decodeResource(c.getResources(), R.drawable.firebomb_24) );
		bitmapCache.put( R.drawable.firebomb_explode_64, BitmapFactory.decodeResource(c.getResources(), R.drawable.firebomb_explode_64) );
		bitmapCache.put( R.drawable.bomb_exploded_48, BitmapFactory.decodeResource(c.getResources(), R.drawable.bomb_exploded_48) );
		
		bitmapCache.put( R.drawable.light_64, BitmapFactory.decodeResource(c.getResources(), R.drawable.light_64) );
		bitmapCache.put( R.drawable.light_64_inv, BitmapFactory.decodeResource(c.getResources(), R.drawable.light_64_inv) );
		
		bitmapCache.put( R.drawable.coin_16, BitmapFactory.decodeResource(c.getResources(), R.drawable.coin_16) );
		bitmapCache.put( R.drawable.gem_16, BitmapFactory.decodeResource(c.getResources(), R.drawable.gem_16) );
		bitmapCache.put( R.drawable.gem_24, BitmapFactory.decodeResource(c.getResources(), R.drawable.gem_24) );
		bitmapCache.put( R.drawable.gem_24_shadow, BitmapFactory.decodeResource(c.getResources(), R.drawable.gem_24_shadow) );
		bitmapCache.put( R.drawable.glow_24, BitmapFactory.decodeResource(c.getResources(), R.drawable.glow_24) );
		bitmapCache.put( R.drawable.shining_24, BitmapFactory.decodeResource(c.getResources(), R.drawable.shining_24) );
		bitmapCache.put( R.drawable.box_ammo_24, BitmapFactory.decodeResource(c.getResources(), R.drawable.box_ammo_24) );
		bitmapCache.put( R.drawable.rock_ball_32, BitmapFactory.decodeResource(c.getResources(), R.drawable.rock_ball_32) );
		bitmapCache.put( R.drawable.bracelet_24, BitmapFactory.decodeResource(c.getResources(), R.drawable.bracelet_24) );
		bitmapCache.put( R.drawable.skull_32, BitmapFactory.decodeResource(c.getResources(), R.drawable.skull_32) );
		bitmapCache.put( R.drawable.cog_32, BitmapFactory.decodeResource(c.getResources(), R.drawable.cog_32) );
		
		bitmapCache.put( R.drawable.spider_24, BitmapFactory.decodeResource(c.getResources(), R.drawable.spider_24) );
		bitmapCache.put( R.drawable.spider_dead_32, BitmapFactory.decodeResource(c.getResources(), R.drawable.spider_dead_32) );
		bitmapCache.put( R.drawable.ernest_anim_70, BitmapFactory.decodeResource(c.getResources(), R.drawable.ernest_anim_70) );
		bitmapCache.put( R.drawable.worm_32, BitmapFactory.decodeResource(c.getResources(), R.drawable.worm_32) );
		bitmapCache.put( R.drawable.worm_dead_32, BitmapFactory.decodeResource(c.getResources(), R.drawable.worm_dead_32) );
		bitmapCache.put( R.drawable.giant_worm_body_32, BitmapFactory.decodeResource(c.getResources(), R.drawable.giant_worm_body_32) );
		bitmapCache.put( R.drawable.giant_worm_bodyshader_32, BitmapFactory.decodeResource(c.getResources(), R.drawable.giant_worm_bodyshader_32) );
		bitmapCache.put( R.drawable.giant_worm_head_32, BitmapFactory.decodeResource(c.getResources(), R.drawable.giant_worm_head_32) );
		bitmapCache.put( R.drawable.giant_worm_head_dead_32, BitmapFactory.decodeResource(c.getResources(), R.drawable.giant_worm_head_dead_32) );
		
		bitmapCache.put( R.drawable.topbar_dog, BitmapFactory.decodeResource(c.getResources(), R.drawable.topbar_dog) );
		bitmapCache.put( R.drawable.topbar_coin, BitmapFactory.decodeResource(c.getResources(), R.drawable.topbar_coin) );
		bitmapCache.put( R.drawable.topbar_bomb, BitmapFactory.decodeResource(c.getResources(), R.drawable.topbar_bomb) );
		
		bitmapCache.put( R.drawable.button_on_left, BitmapFactory.decodeResource(c.getResources(), R.drawable.button_on_left) );
		bitmapCache.put( R.drawable.button_off_left, BitmapFactory.decodeResource(c.getResources(), R.drawable.button_off_left) );
		bitmapCache.put( R.drawable.button_on_bleft, BitmapFactory.decodeResource(c.getResources(), R.drawable.button_on_bleft) );
		bitmapCache.put( R.drawable.button_off_bleft, BitmapFactory.decodeResource(c.getResources(), R.drawable.button_off_bleft) );
		bitmapCache.put( R.drawable.button_on_bomb, BitmapFactory.decodeResource(c.getResources(), R.drawable.button_on_bomb) );
		bitmapCache.put( R.drawable.button_off_bomb, BitmapFactory.decodeResource(c.getResources(), R.drawable.button_off_bomb) );
		bitmapCache.put( R.drawable.button_on_bright, BitmapFactory.decodeResource(c.getResources(), R.drawable.button_on_bright) );
		bitmapCache.put( R.drawable.button_off_bright, BitmapFactory.decodeResource(c.getResources(), R.drawable.button_off_bright) );
		bitmapCache.put( R.drawable.button_on_right, BitmapFactory.decodeResource(c.getResources(), R.drawable.button_on_right) );
		bitmapCache.put( R.drawable.button_off_right, BitmapFactory.decodeResource(c.getResources(), R.drawable.button_off_right) );
		
		bitmapCache.put( R.drawable.smokepart_32, BitmapFactory.decodeResource(c.getResources(), R.drawable.smokepart_32) );
		bitmapCache.put( R.drawable.waterpart_32, BitmapFactory.decodeResource(c.getResources(), R.drawable.waterpart_32) );
		bitmapCache.put( R.drawable.explpart_24, BitmapFactory.decodeResource(c.getResources(), R.drawable.explpart_24) );
		bitmapCache.put( R.drawable.bloodpart_32, BitmapFactory.decodeResource(c.getResources(), R.drawable.bloodpart_32) );
		bitmapCache.put( R.drawable.bloodpart_green_32, BitmapFactory.decodeResource(c.getResources(), R.drawable.bloodpart_green_32) );
		bitmapCache.put( R.drawable.bloodpart_brown_32, BitmapFactory.decodeResource(c.getResources(), R.drawable.bloodpart_brown_32) );
		bitmapCache.put( R.drawable.fire_and_smoke_72, BitmapFactory.decodeResource(c.getResources(), R.drawable.fire_and_smoke_72) );
		bitmapCache.put( R.drawable.fire_and_smoke_96, BitmapFactory.decodeResource(c.getResources(), R.drawable.fire_and_smoke_96) );
		bitmapCache.put( R.drawable.water_24, BitmapFactory.decodeResource(c.getResources(), R.drawable.water_24) );
		bitmapCache.put( R.drawable.slime_48, BitmapFactory.decodeResource(c.getResources(), R.drawable.slime_48) );
		bitmapCache.put( R.drawable.bullet_32, BitmapFactory.decodeResource(c.getResources(), R.drawable.bullet_32) );
		
		bitmapCache.put( R.drawable.dog_24_2, BitmapFactory.decodeResource(c.getResources(), R.drawable.dog_24_2) );
		bitmapCache.put( R.drawable.dog_24_candle, BitmapFactory.decodeResource(c.getResources(), R.drawable.dog_24_candle) );
		bitmapCache.put( R.drawable.dog_24_2_brass, BitmapFactory.decodeResource(c.getResources(), R.drawable.dog_24_2_brass) );
		bitmapCache.put( R.drawable.dog_24_candle_brass, BitmapFactory.decodeResource(c.getResources(), R.drawable.dog_24_candle_brass) );
		bitmapCache.put( R.drawable.dog_24_2_plat, BitmapFactory.decodeResource(c.getResources(), R.drawable.dog_24_2_plat) );
		bitmapCache.put( R.drawable.dog_24_candle_plat, BitmapFactory.decodeResource(c.getResources(), R.drawable.dog_24_candle_plat) );
		bitmapCache.put( R.drawable.dog_shadow_24, BitmapFactory.decodeResource(c.getResources(), R.drawable.dog_shadow_24) );
		bitmapCache.put( R.drawable.tileset, BitmapFactory.decodeResource(c.getResources(), R.drawable.tileset) );
		bitmapCache.put( R.drawable.tile_shadow_24, BitmapFactory.decodeResource(c.getResources(), R.drawable.tile_shadow_24) );
		bitmapCache.put( R.drawable.tile_shadow_32, BitmapFactory.decodeResource(c.getResources(), R.drawable.tile_shadow_32) );
		bitmapCache.put( R.drawable.tile_shadow_32_alpha, BitmapFactory.decodeResource(c.getResources(), R.drawable.tile_shadow_32_alpha) );
		bitmapCache.put( R.drawable.particle_ground, BitmapFactory.decodeResource(c.getResources(), R.drawable.particle_ground) );
		bitmapCache.put( R.drawable.particle_rock, BitmapFactory.decodeResource(c.getResources(), R.drawable.particle_rock) );
		bitmapCache.put( R.drawable.particle_wall, BitmapFactory.decodeResource(c.getResources(), R.drawable.particle_wall) );
		bitmapCache.put( R.drawable.particle_stonewall, BitmapFactory.decodeResource(c.getResources(), R.drawable.particle_stonewall) );
		bitmapCache.put( R.drawable.particle_cave, BitmapFactory.decodeResource(c.getResources(), R.drawable.particle_cave) );
		bitmapCache.put( R.drawable.particle_temple, BitmapFactory.decodeResource(c.getResources(), R.drawable.particle_temple) );

		bitmapCache.put( R.drawable.treasure_map, BitmapFactory.decodeResource(c.getResources(), R.drawable.treasure_map) );
		
		bitmapCache.put( R.drawable.level_button, BitmapFactory.decodeResource(c.getResources(), R.drawable.level_button) );

		bitmapCache.put( R.drawable.energy_bar_24, BitmapFactory.decodeResource(c.getResources(), R.drawable.energy_bar_24) );
		
	}
	
	/**
	 * A hit returns the shared, preloaded bitmap. A miss decodes a new bitmap and does not store
	 * it, so repeated calls with an unlisted id decode again and return a different object each
	 * time. A null resId misses the map and then throws a NullPointerException when it is unboxed
	 * for decodeResource.
	 */
	public Bitmap getBitmap(Integer resId){
		Bitmap b = bitmapCache.get(resId);
		if( b == null)
			b = BitmapFactory.decodeResource(AcraApplication.getContext().getResources(), resId);
		
		return b;
	}
	
	public Bitmap getDarknessBitmap(){
		
		// The size comes from gameRight by gameBottom as they stand on the first call. Later
		// changes to those values do not resize the bitmap that was created.
		if( darknessBitmap == null)
			darknessBitmap = Bitmap.createBitmap( BaseObject.sRegistry.gameThread.gameRight,  BaseObject.sRegistry.gameThread.gameBottom, Bitmap.Config.ARGB_8888);
		
		return darknessBitmap;
	}

}
