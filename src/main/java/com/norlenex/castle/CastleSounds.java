/*
 * Gives the game static sound playback on top of the engine's SoundManager, which holds the shared
 * pool, the map from raw id to pool sound id, the context and the volume. loadSounds puts a fixed
 * set of raw resources into that pool and map. Each play method loads the sounds first if needed,
 * then returns -1 without playing when sound is muted, the volume is not above zero, or the id was
 * never loaded. The brick, bomb, water, slime and dog helpers take turns through their arrays, and
 * playVariedSound takes turns through playback rates, so repeated events sound different. The
 * fire, water and slime loops each keep a flag and a stream id so that each starts only once and
 * can be stopped later.
 */
package com.norlenex.castle;

import android.content.Context;
import android.media.AudioManager;

import com.norlenex.engine.BaseObject;
import com.norlenex.engine.sound.SoundManager;

public class CastleSounds extends SoundManager {
	
	/**
	 * Set only by loadSounds, after all sounds have been queued. The constructor and every play
	 * method check it to avoid loading the sounds twice.
	 */
	public static boolean isLoaded = false;
	
	/**
	 * Array of brick sounds
	 */
	public static final int brickSounds[] =  {R.raw.crush01,R.raw.rock01,R.raw.crush02,R.raw.rock02};
	/**
	 * Index of the next entry in brickSounds. playBrickSound plays that entry first and then
	 * advances the index modulo the array length.
	 */
	public static int currentBrickSound = 0;
	
	public static final int bombSounds[] =  {R.raw.bomb01, R.raw.bomb02};
	public static int currentBombSound = 0;
	
	public static final int waterBrickSounds[] =  {R.raw.water_step01, R.raw.water_step02};
	public static int currentWaterBrickSound = 0;
	
	public static final int slimeBrickSounds[] =  {R.raw.slime01, R.raw.slime02};
	public static int currentSlimeBrickSound = 0;
	
	public static final int dogSounds[] = {R.raw.dog01, R.raw.dog02, R.raw.dog03};
	public static int currentDogSound = 0;
	
	/**
	 * Playback rates cycled through by varied sounds
	 */
	public static final float speeds[] = {1f, 0.9f, 0.97f, 1.05f, 0.87f, 1.03f, 0.94f, 1.1f};
	/**
	 * Incremented before it is used, so the first varied sound plays at speeds[1] = 0.9. speeds[0]
	 * = 1.0 is not reached until the eighth call, when (7 + 1) % 8 = 0.
	 */
	public static int currentSpeed = 0;
	
	/**
	 * Is the level currently playing the burning bricks sound
	 */
	public static boolean isPlayingFireSound = false;
	/**
	 * Stream id returned when the fire loop starts, or -1 if it was refused. stopFireSound passes
	 * it to stopSound.
	 */
	public static int fireSoundId = -1;
	
	public static boolean isPlayingWaterSound = false;
	public static int waterSoundId = -1;
	
	public static boolean isPlayingSlimeLoopSound = false;
	public static int slimeLoopSoundId = -1;
	
	/**
	 * Only checked when the fire sound is about to start. Setting it does not stop a fire loop
	 * that is already playing.
	 */
	public static boolean fireSoundDisabled = false;
	public static boolean waterSoundDisabled = false;
	
	public static boolean mute = false;
	
	
	/**
	 * Loading here uses sRegistry.context, while the re-initialisation inside loadSounds uses
	 * sRegistry.appContext.
	 */
	private CastleSounds(){

        if(!isLoaded){
        	
            initSounds(BaseObject.sRegistry.context);
            
            loadSounds();
            
        }

    }
    
    /**
     * Reads the volume from the stored preference on every call, on a scale of 0 to 10. For
     * example, a preference of 7 gives volume 0.7. updateVolume replaces that value with the
     * device's music stream level, so whichever of the two runs last decides the volume.
     */
    public static synchronized SoundManager getInstance(){
        if(_instance == null) 
            _instance = new CastleSounds();
        
        volume = ObjectRegistry.getPrefInt("soundVolume") / 10f;
        
        return _instance;
    }

	
    /**
     * Initialises the pool first if the map or the pool is not set up, so this can be called
     * directly from any play method. Each put maps a raw resource id to the sound id that the pool
     * returns. SoundPool loads asynchronously, so a sound may not be playable straight after this
     * returns.
     */
    public static void loadSounds(){
    	if(mSoundPoolMap == null || !initialized)
    		initSounds(BaseObject.sRegistry.appContext);

        // Load the sounds.
    	mSoundPoolMap.put(R.raw.crush01, mSoundPool.load(mContext, R.raw.crush01, 1));
    	mSoundPoolMap.put(R.raw.crush02, mSoundPool.load(mContext, R.raw.crush02, 1));
    	mSoundPoolMap.put(R.raw.rock01, mSoundPool.load(mContext, R.raw.rock01, 1));
    	mSoundPoolMap.put(R.raw.rock02, mSoundPool.load(mContext, R.raw.rock02, 1));
        mSoundPoolMap.put(R.raw.coin01, mSoundPool.load(mContext, R.raw.coin01, 1));
        mSoundPoolMap.put(R.raw.punch01, mSoundPool.load(mContext, R.raw.punch01, 1));
        mSoundPoolMap.put(R.raw.splat01, mSoundPool.load(mContext, R.raw.splat01, 1));
        mSoundPoolMap.put(R.raw.shot01, mSoundPool.load(mContext, R.raw.shot01, 1));
        mSoundPoolMap.put(R.raw.suspense, mSoundPool.load(mContext, R.raw.suspense, 1));
        mSoundPoolMap.put(R.raw.combo01, mSoundPool.load(mContext, R.raw.combo01, 1));
        mSoundPoolMap.put(R.raw.reload01, mSoundPool.load(mContext, R.raw.reload01, 1));
        mSoundPoolMap.put(R.raw.bomb01, mSoundPool.load(mContext, R.raw.bomb01, 1));
        mSoundPoolMap.put(R.raw.bomb02, mSoundPool.load(mContext, R.raw.bomb02, 1));
        mSoundPoolMap.put(R.raw.burning01, mSoundPool.load(mContext, R.raw.burning01, 1));
        mSoundPoolMap.put(R.raw.water_flow01, mSoundPool.load(mContext, R.raw.water_flow01, 1));
        mSoundPoolMap.put(R.raw.water_step01, mSoundPool.load(mContext, R.raw.water_step01, 1));
        mSoundPoolMap.put(R.raw.water_step02, mSoundPool.load(mContext, R.raw.water_step02, 1));
        mSoundPoolMap.put(R.raw.slime01, mSoundPool.load(mContext, R.raw.slime01, 1));
        mSoundPoolMap.put(R.raw.slime02, mSoundPool.load(mContext, R.raw.slime02, 1));
        mSoundPoolMap.put(R.raw.slime_loop01, mSoundPool.load(mContext, R.raw.slime_loop01, 1));
        mSoundPoolMap.put(R.raw.dog01, mSoundPool.load(mContext, R.raw.dog01, 1));
        mSoundPoolMap.put(R.raw.dog02, mSoundPool.load(mContext, R.raw.dog02, 1));
        mSoundPoolMap.put(R.raw.dog03, mSoundPool.load(mContext, R.raw.dog03, 1));

        
        // Set only after every load has been queued, so a failure part way through leaves it false
        // and the next play call tries to load again.
        isLoaded = true;
    }
    
    /**
     * Get the current volume of streaming audio
     */
    public static float getVolume(){
    	// Gives the current music stream level as a fraction of its maximum. For example, a level
    	// of 6 out of 15 returns 0.4.
    	AudioManager mgr = (AudioManager)BaseObject.sRegistry.context.getSystemService(Context.AUDIO_SERVICE);
    	float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
    	float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	return streamVolumeCurrent / streamVolumeMax;
    }
    
    /**
     * Update the volume instance variable
     */
    public static void updateVolume(){
    	volume = getVolume();
    }
    
    /**
     * Plays once at normal speed, rate 1, and returns the pool's stream id or -1.
     */
    public static int playSound(int id){
    	return playSound(id, 1f);
    }


    /**
     * Play a sound with a rate.
     */
    public static int playSound(int id, float rate){
    	
    	if(!isLoaded)
    		loadSounds();
    	
    	// do not play sounds if muted, volume at zero or sound not loaded
        if( mute || !(volume > 0.0f) || mSoundPoolMap.get(id) == null)
            return -1;
        // Play the sound with the correct volume
        return mSoundPool.play(mSoundPoolMap.get(id), volume, volume, 1, 0, rate);
    }

    /**
     * Looping sound    
     */

    public static int playLoopedSound( int id){
    	if(!isLoaded)
    		loadSounds();
    	
    	if(	mute || !(volume > 0.0f) || mSoundPoolMap.get(id) == null)
    		 return -1;
    	
    	// A loop count of -1 makes the pool repeat the sound until stopSound is called with the
    	// returned stream id.
    	return mSoundPool.play(mSoundPoolMap.get(id), volume, volume, 1, -1, 1f);
    }
    
    /**
     * Play a sound with a varying rate
     */
    public static int playVariedSound(int id){
    	if(!isLoaded)
    		loadSounds();
    	
    	if(	mute || !(volume > 0.0f) || mSoundPoolMap.get(id) == null)
   		 return -1;
    	
    	// cycle through the speeds so consecutive sounds differ
    	currentSpeed = (currentSpeed +1 )%speeds.length;
 
    	// Plays once, at the rate just selected from speeds.
    	return mSoundPool.play(mSoundPoolMap.get(id), volume, volume, 1, 0, speeds[currentSpeed]);
    }

    /**
     * Plays the current entry and then moves on, giving crush01, rock01, crush02, rock02, then
     * repeating. The index advances even when the play is refused.
     */
    public static void playBrickSound(){
    	playVariedSound(brickSounds[currentBrickSound]);
    	currentBrickSound = (currentBrickSound+1)%brickSounds.length;
    }
    
    public static void playWaterBrickSound(){
    	playVariedSound(waterBrickSounds[currentWaterBrickSound]);
    	currentWaterBrickSound = (currentWaterBrickSound+1)%waterBrickSounds.length;
    }
    
    public static void playSlimeBrickSound(){
    	playVariedSound(slimeBrickSounds[currentSlimeBrickSound]);
    	currentSlimeBrickSound = (currentSlimeBrickSound+1)%slimeBrickSounds.length;
    }	
    
    public static void playBombSound(){
    	playVariedSound(bombSounds[currentBombSound]);
    	currentBombSound = (currentBombSound+1)%bombSounds.length;
    }
    
    /**
     * Works the same way as the brick helper: it goes through dog01, dog02 and dog03 and then
     * wraps back to the first.
     */
    public static void playDogSound(){
    	playVariedSound(dogSounds[currentDogSound]);
    	currentDogSound = (currentDogSound+1)%dogSounds.length;
    }
    
    /**
     * Play the burning bricks sound
     */
    public static void playFireSound(){
    	if(!isPlayingFireSound && !fireSoundDisabled){
    		// Only one fire loop can run at a time, because the flag blocks another start until
    		// stopFireSound or stopAllSounds clears it.
    		fireSoundId = playLoopedSound(R.raw.burning01);
    		// A refused play (-1, muted or silent) leaves the flag clear, so a later call starts it.
    		isPlayingFireSound = fireSoundId != -1;
    	}
    }
    
    /**
     * Stop the burning bricks sound
     */
    public static void stopFireSound(){
    	// The loop stops only when a level exists and has no burning bricks left. While bricks are
    	// still burning, the call leaves the sound playing.
    	if(isPlayingFireSound && BaseObject.sRegistry.level != null && !BaseObject.sRegistry.level.hasBurningBricks()){
    		// stop
    		stopSound(fireSoundId);
    		isPlayingFireSound = false;
    	}
    }
    
    /**
     * Play water flow sound
     */
    public static void playWaterSound(){
    	// Same start logic as the fire sound, with its own disable flag and a check that the
    	// stream id is not -1.
    	if(!isPlayingWaterSound && !waterSoundDisabled){
    		waterSoundId = playLoopedSound(R.raw.water_flow01);
    		isPlayingWaterSound = waterSoundId != -1;
    	}
    }
    
    /**
     * Stop the water flow sound
     */
    public static void stopWaterSound(){
    	// Stops only once the current level reports that no water bricks are left.
    	if(isPlayingWaterSound && BaseObject.sRegistry.level != null && !BaseObject.sRegistry.level.hasWaterBricks()){
    		// stop
    		stopSound(waterSoundId);
    		isPlayingWaterSound = false;
    	}
    }
    
    /**
     * Play slime loop sound
     */
    public static void playSlimeLoopSound(){
    	// There is no disable flag for this loop, so only mute or a zero volume can prevent it
    	// from starting.
    	if(!isPlayingSlimeLoopSound){
    		slimeLoopSoundId = playLoopedSound(R.raw.slime_loop01);
    		isPlayingSlimeLoopSound = slimeLoopSoundId != -1;
    	}
    }
    
    /**
     * Stops the loop without asking the level, unlike the fire and water stops.
     */
    public static void stopSlimeLoopSound(){
    	if(isPlayingSlimeLoopSound){
    		stopSound(slimeLoopSoundId);
    		isPlayingSlimeLoopSound = false;
    	}
    }
    
    /**
     * Stops every loop that is playing, whatever the level's state, and clears their flags so the
     * next play call can start them again.
     */
    public static void stopAllSounds(){
    	if(isPlayingFireSound){
    		stopSound(fireSoundId);
    		isPlayingFireSound = false;
    	}
        
        if(isPlayingWaterSound){
        	stopSound(waterSoundId);
    		isPlayingWaterSound = false;
        }
        
        stopSlimeLoopSound();
    }

}
