package com.cyvetro.coji.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.util.HashSet;
import java.util.Set;

/**
 * Plays the app's raw sounds: one background music track at a time through a MediaPlayer, and
 * short effects through a SoundPool. Volumes run from 0 to 1. Calls made before
 * setActivityContext play nothing.
 */
public class SimpleAudioPlayer {

	private static final int MAX_SFX_STREAMS = 4;

	private static SimpleAudioPlayer instance;

	private Context context;
	private MediaPlayer musicPlayer;
	private int musicResId;
	private float musicVolume = 1.0f;
	private float sfxVolume = 1.0f;

	private SoundPool soundPool;
	/** Sound pool ids by raw resource id. */
	private final SparseIntArray soundIds = new SparseIntArray();
	/** Sound pool ids asked to play before their load completed. */
	private final Set<Integer> pendingSounds = new HashSet<Integer>();

	public static SimpleAudioPlayer getInstance() {
		if (instance == null) {
			instance = new SimpleAudioPlayer();
		}
		return instance;
	}

	public void setActivityContext(Activity activity) {
		context = activity.getApplicationContext();
		if (soundPool == null) {
			soundPool = new SoundPool(MAX_SFX_STREAMS, AudioManager.STREAM_MUSIC, 0);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int soundId, int status) {
					if (pendingSounds.remove(soundId) && status == 0) {
						pool.play(soundId, sfxVolume, sfxVolume, 1, 0, 1.0f);
					}
				}
			});
		}
	}

	/**
	 * Replaces the current music with the given track. The same track, still playing, goes on
	 * without a restart.
	 */
	public void playMusic(int rawResId, boolean loop) {
		if (context == null) {
			return;
		}
		if (musicPlayer != null && musicResId == rawResId && musicPlayer.isPlaying()) {
			return;
		}
		if (musicPlayer != null) {
			musicPlayer.release();
		}
		// create returns null when the resource cannot be played.
		musicPlayer = MediaPlayer.create(context, rawResId);
		if (musicPlayer != null) {
			musicResId = rawResId;
			musicPlayer.setLooping(loop);
			musicPlayer.setVolume(musicVolume, musicVolume);
			musicPlayer.start();
		}
	}

	/**
	 * Plays a short effect over the music. A sound is loaded on its first use, and plays once its
	 * load completes.
	 */
	public void playAudio(int rawResId) {
		if (soundPool == null) {
			return;
		}
		int soundId = soundIds.get(rawResId);
		if (soundId == 0) {
			soundId = soundPool.load(context, rawResId, 1);
			soundIds.put(rawResId, soundId);
		}
		// play gives 0 while the sound is still loading.
		if (soundPool.play(soundId, sfxVolume, sfxVolume, 1, 0, 1.0f) == 0) {
			pendingSounds.add(soundId);
		}
	}

	public void setMusicVolume(float volume) {
		musicVolume = volume;
		if (musicPlayer != null) {
			musicPlayer.setVolume(volume, volume);
		}
	}

	public void setSFXVolume(float volume) {
		sfxVolume = volume;
	}
}
