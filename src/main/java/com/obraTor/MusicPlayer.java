package com.obraTor;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/** 背景音乐播放器 */
public class MusicPlayer {
	public int id = 0;
	MediaPlayer player = new MediaPlayer();

	public MusicPlayer(int id, AssetFileDescriptor afd) {
		this.id = id;
		try {
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setVolume(float left, float right) {
		player.setVolume(left, right);
	}

	public void setLoop(boolean loop) {
		player.setLooping(loop);
	}

	public void start() {
		player.start();
	}

	public void pause() {
		if (player.isPlaying())
			player.pause();
	}

	public void onResume() {
		if (!player.isPlaying())
			player.start();
	}
}
