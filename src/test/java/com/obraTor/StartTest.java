package com.obraTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrorix.kungfu.dl.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends GameTest {

	@Test
	public void splashThenMenuWithFallingTitleAndMusic() {
		MyActivity a = Robolectric.buildActivity(MyActivity.class).setup().get();
		TextView splash = (TextView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(a.getString(R.string.app_name), splash.getText().toString());
		idle(4500);
		LoginMenu m = (LoginMenu) a.findViewById(R.id.sv);
		menus.add(m);
		int lowest = -1000;
		for (int i = 0; i < 40; i++) {
			frames(m, 1);
			lowest = Math.max(lowest, m.title.y);
		}
		assertTrue("标题落下后回弹", lowest > 10);
		assertEquals(10, m.title.y);
		assertEquals(0xFF2E8B57, screen.getPixel(240, 166 + 35));
		assertEquals(0xFF7D3C98, screen.getPixel(240, 745 + 25));
		assertTrue(Sound.bgSounds.size() == 1 && ((MusicPlayer) Sound.bgSounds.get(0)).player.isPlaying());
	}
}
