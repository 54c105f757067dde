package com.obraTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.obraTor.widget.Alert;

import org.junit.Test;

public class MenuTest extends GameTest {

	static boolean playing() {
		return ((MusicPlayer) Sound.bgSounds.get(0)).player.isPlaying();
	}

	/** 点 Alert 上相对其位置 (dx, dy) 的一点 */
	static void tapAlert(LoginMenu m, int dx, int dy) {
		Alert a = LoginMenu.alert.lastElement();
		tap(m, a.x + dx, a.y + dy);
	}

	static void assertSite(Intent site) {
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(MyActivity.guanwang, site.getDataString());
	}

	@Test
	public void helpSiteAndCloseIcon() {
		MyActivity a = start();
		LoginMenu m = menu(a);
		press(m, m.all[2]);
		assertEquals(1, LoginMenu.alert.size());
		frames(m, 20);
		pressAlert(m, 0);
		assertEquals(0, LoginMenu.alert.size());
		press(m, m.all[2]);
		frames(m, 20);
		tapAlert(m, 372, 0);
		assertEquals(0, LoginMenu.alert.size());
		press(m, m.all[1]);
		assertSite(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void musicSwitchAndActivityPauses() {
		MyActivity a = start();
		LoginMenu m = menu(a);
		controller.pause();
		assertFalse(playing());
		assertTrue(keyguardOn());
		controller.resume();
		assertTrue(playing());
		assertFalse(keyguardOn());
		press(m, m.all[3]);
		frames(m, 20);
		tapAlert(m, 79, 57);
		assertTrue(Sound.close);
		assertFalse(playing());
		tapAlert(m, 79, 57);
		assertFalse(Sound.close);
		assertTrue(playing());
		tapAlert(m, 79, 57);
		tapAlert(m, 188, 121);
		frames(m, 4);
		assertEquals(0, LoginMenu.alert.size());
		controller.pause().resume();
		assertFalse(playing());
		// 载不到的声音不放进缓存，不让 play 崩溃
		assertNull(Sound.initData(100));
	}

	@Test
	public void backOpensOneExitAlert() {
		MyActivity a = start();
		LoginMenu m = menu(a);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, LoginMenu.alert.size());
		assertEquals(2, LoginMenu.alert.get(0).button.length);
		pressAlert(m, 0);
		assertSite(shadowOf(a).getNextStartedActivity());
	}
}
