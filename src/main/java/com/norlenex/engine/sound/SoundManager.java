/*
 * Wraps one static SoundPool of up to 8 voices on the music stream and maps caller-chosen indices
 * to loaded sample IDs. initSounds must run before addSound or any play call. cleanup releases
 * everything, so initSounds is needed again afterwards.
 */
package com.norlenex.engine.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {

	protected static SoundManager _instance = null;
	
	protected static SoundPool mSoundPool;
	protected static AudioManager  mAudioManager;
	protected static Context mContext;
    protected static HashMap<Integer, Integer> mSoundPoolMap;
	
	public static boolean initialized = false;
	public static float volume = 1.0f;
	
	protected SoundManager() {
	}
	
	/**
	 * All state is static, so the instance only serves as a handle.
	 */
	public static synchronized SoundManager getInstance() {
		if( _instance == null ) {
			_instance = new SoundManager();
		}
		
		return _instance;
	}
	
	public static void initSounds(Context context) { 
	     mContext = context;
	     mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	     mSoundPoolMap = new HashMap<Integer, Integer>();
	     mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	     initialized = true;
	} 
	
	public static void addSound(int index,int resId) {
	     // SoundPool loads asynchronously, so playing a sound right after adding it may produce no
	     // sound.
	     mSoundPoolMap.put(index, mSoundPool.load(mContext, resId, 1));
	}

	public static void loadSounds() {
	     // NO ACTION
	} 
	
	public static int playSound(int index, float speed) {
		// A volume of 0 or below skips playback and returns -1; otherwise the SoundPool stream ID
		// comes back, or 0 if play failed. An unknown index makes get return null, which throws on
		// unboxing.
		if (volume > 0.0f) {
			return mSoundPool.play(mSoundPoolMap.get(index), 
		                             volume,
		                             volume,
		                             1, 
		                             0, 
		                             speed);
		} else {
			return -1;
		}
	}

	public static int playMusic(int index, float speed) {
		if (volume > 0.0f) {
			// A loop count of 1 plays the sample twice: once, plus one repeat.
			return mSoundPool.play(mSoundPoolMap.get(index), 
		                             volume,
		                             volume,
		                             1, 
		                             1, 
		                             speed);
		} else {
			return -1;
		}
	}
	
	public static int playMusic(int index) {
		if (volume > 0.0f) {
			return mSoundPool.play(mSoundPoolMap.get(index), 
		                             volume,
		                             volume,
		                             1, 
		                             1, 
		                             1.0f);
		} else {
			return -1;
		}
	}
	
	public static void stopSound(int streamId){
		// Ignores the -1 from a muted play and the 0 from a failed one.
		if(streamId > 0)
			mSoundPool.stop(streamId);
	}

	
	public static void cleanup() {
	     mSoundPool.release();
	     mSoundPool = null;
	     
	     mSoundPoolMap.clear();
	     mAudioManager.unloadSoundEffects();
	     
	     _instance = null;
	 } 

}
