/*
 * Plays looping background tracks as MusicPlayer objects kept in bgSounds, one per id, and caches
 * each id's asset descriptor in data. play restarts an existing player for the id or builds one
 * from the asset named id plus .mp3. pause and close act only on the first player, while resume
 * resumes every player unless close is set. The volume fields mirror the music stream level and
 * are pushed to all players when the stream is stepped. Every path that reaches
 * MyActivity.instance needs it set first.
 */
package com.obraTor;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;

import java.util.Hashtable;
import java.util.Vector;

/** 声音对象 */
public class Sound {
	private static int MAX_STREAMS = 7;
	private static AudioManager mAudioManager;
	public static float leftVolume = 5.0f;
	public static float rightVolume = 5.0f;
	public static Hashtable data = new Hashtable();
	public static Vector bgSounds = new Vector();
	public static boolean close = false;
	public boolean initFirst = false;

	public Sound() {
		AudioManager audioManager = (AudioManager) MyActivity.instance.getSystemService(Context.AUDIO_SERVICE);
		// A muted music stream falls back to level 5; otherwise both sides take the current stream
		// index.
		if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			audioManager.setMode(AudioManager.MODE_NORMAL);// 调整音量
			leftVolume = 5f;
			rightVolume = 5f;
		} else {
			leftVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			rightVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		initFirst = true;
	}

	/**
	 * Returns null when the asset cannot be opened.
	 */
	public static AssetFileDescriptor loadAssets(String fileName) {
		AssetFileDescriptor afd = null;
		try {
			afd = MyActivity.instance.getAssets().openFd(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return afd;
	}

	/**
	 * Only ids below 100 map to a file; for example, id 7 loads 7.mp3. Ids of 100 or more, and
	 * files that fail to open, return null and are not cached, so they are tried again on the next
	 * call.
	 */
	public static AssetFileDescriptor initData(int id) {
		Object ob = data.get(id);
		AssetFileDescriptor afd = null;
		if (ob == null) {
			if (id < 100) {
				String fileName = id + ".mp3";
				afd = loadAssets(fileName);
			}
			if (afd != null)
				data.put(id, afd);
		} else {
			afd = (AssetFileDescriptor) ob;
		}
		return afd;
	}

	public void resume() {
		if (!close) {
			for (int i = 0; i < bgSounds.size(); i++) {
				MusicPlayer sounder = (MusicPlayer) bgSounds.elementAt(i);
				sounder.onResume();
			}
		}
	}

	public void play(int id) {
		for (int i = 0; i < bgSounds.size(); i++) {
			MusicPlayer sounder = (MusicPlayer) bgSounds.elementAt(i);
			// An existing player is restarted as is, keeping the volume it was given when created.
			if (sounder.id == id) {
				sounder.start();
				return;
			}
		}
		AssetFileDescriptor afd = initData(id);
		MusicPlayer sounder = new MusicPlayer(id, afd);
		// A new player starts looping at the current volume and is kept for reuse by id.
		sounder.setVolume(leftVolume, rightVolume);
		sounder.setLoop(true);
		sounder.start();
		bgSounds.add(sounder);
	}

	public void close() {
		if (!close) {
			// 只暂停第一个背景音
			if (bgSounds.size() > 0) {
				MusicPlayer sounder = (MusicPlayer) bgSounds.elementAt(0);
				sounder.pause();
			}
		}
	}

	public void pause() {
		// 只暂停第一个背景音
		if (bgSounds.size() > 0) {
			MusicPlayer sounder = (MusicPlayer) bgSounds.elementAt(0);
			sounder.pause();
		}
	}

	public void destroy() {
	}

	public void setUp() {
		AudioManager audioManager = (AudioManager) MyActivity.instance.getSystemService(Context.AUDIO_SERVICE);
		// Steps the music stream down one level and shows the system volume UI, even though the
		// name says up.
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		leftVolume = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		rightVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// At a resulting level below 2, players keep their old volume; for example, level 1
		// returns here.
		if (leftVolume < 2)
			return;
		for (int i = 0; i < bgSounds.size(); i++) {
			MusicPlayer sounder = (MusicPlayer) bgSounds.elementAt(i);
			sounder.setVolume(leftVolume, rightVolume);
		}
	}

	public void setDown() {
		AudioManager audioManager = (AudioManager) MyActivity.instance.getSystemService(Context.AUDIO_SERVICE);
		// Steps the music stream up one level with the system UI.
		if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < 1)
			audioManager.setMode(AudioManager.MODE_NORMAL);// 调整音量
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		int mediaStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		leftVolume = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		rightVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		System.out.println("setDown leftVolume=" + leftVolume);
		// Once the level reaches the stream maximum, players are not updated; with a maximum of
		// 15, reaching 15 returns here.
		if (leftVolume >= mediaStreamVolume)
			return;
		for (int i = 0; i < bgSounds.size(); i++) {
			MusicPlayer sounder = (MusicPlayer) bgSounds.elementAt(i);
			sounder.setVolume(leftVolume, rightVolume);
		}
	}
}
