/*
 * Plays the game's short sound effects through one shared SoundPool, kept in static fields behind
 * a lazily created singleton. init loads seven raw clips, stores their load ids under the public
 * constants, and reads the music-stream volume. playSound first checks the sound-effects
 * preference from SoundHelper, runs init on first use if the pool is missing, then plays at the
 * saved volume ratio.
 */
package com.mivano.quizengine.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.mivano.quizengine.R;

import java.util.HashMap;

public class SoundEffects {


	private static SoundEffects INSTANCE;	
	private static final String TAG = SoundEffects.class.toString();
	public static final int KEYBOARD =1;
	public static final int ALMOST = 2;
	public static final int CORRECT = 3;
	public static final int WRONG = 4;
	public static final int GAMEFINISHED = 5;
	public static final int HINT = 6;
	public static final int COINS = 7;
	private static SoundPool soundPool;		
	private static HashMap<Integer, Integer> soundPoolMap;		
	private static int volume;
	private static int maxVolume;
	
	
	/**
	 * Play settings used for every effect: priority 1, played once with no looping, and at normal
	 * speed.
	 */
	static int priority = 1;
	
	static int no_loop = 0; // 0 no loop, -1 infinite loop
	static float normal_playback_rate = 1f;
	/**
	 * Singleton
	 */
	public static SoundEffects getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SoundEffects();
		}
		return INSTANCE;
	}

	private SoundEffects() {
		

	}
	public void init(Context ctx)
	{
		// At most four effects play at once; if more are requested, the pool stops the
		// lowest-priority stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap = new HashMap<Integer, Integer>();
		// Each load is asynchronous and returns the pool's id for the clip, which is mapped under
		// the matching constant.
		soundPoolMap.put(KEYBOARD, soundPool.load(ctx, R.raw.keyboard, 1));
		soundPoolMap.put(ALMOST, soundPool.load(ctx, R.raw.almost, 1));
		soundPoolMap.put(CORRECT, soundPool.load(ctx, R.raw.correct, 1));
		soundPoolMap.put(WRONG, soundPool.load(ctx, R.raw.wrong, 1));
		soundPoolMap.put(GAMEFINISHED, soundPool.load(ctx, R.raw.gamefinished, 1));
		soundPoolMap.put(HINT, soundPool.load(ctx, R.raw.hint, 1));			
		soundPoolMap.put(COINS, soundPool.load(ctx, R.raw.coins, 1));			

		AudioManager audioManager = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);
		// Volume is read once here from the music stream; later changes are not seen until init
		// runs again.
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
	}
	/**
	 * 
	 * @param soundID Sound to be played
	 * @param ctx context to be played
	 */
	public void playSound(int soundID, Context ctx) {

		if (SoundHelper.getSoundFxPreference() == true) {
			if (soundPool == null)
			{
				init(ctx);
			}
			
			// Volume as a fraction of the stream maximum, for example 6 of 15 gives 0.4 for both
			// channels.
			float volume_playback = (float) volume / maxVolume;
			
			soundPool.play(soundID, volume_playback, volume_playback, priority, no_loop,
					normal_playback_rate);
			
			
		}
	}
	
}
