package com.obraTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.ralrorix.channel.ChannelSDK;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountLoginTest extends GameTest {
	static final String DEVICE = "860000000000001";

	@Before
	public void noChannel() {
		ChannelSDK.sdkName = new String[] { "com.ralrorix.channel.none.NoSDK" };
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(DEVICE);
	}

	/** 等后台登录线程 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle(0);
		}
		assertTrue(done.getAsBoolean());
	}

	/** 再启动一次 */
	LoginMenu restart() {
		MyActivity.start = true;
		return menu(start());
	}

	/** 点输入框后用输入法提交文字，密码在延时后并入 */
	void type(LoginMenu m, int x, int y, String text) throws InterruptedException {
		frames(m, 1);
		tap(m, x, y);
		m.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
		waitFor(() -> LoginMenu.pendingInput.isEmpty());
	}

	@Test
	public void guestThenAccountLoginIsSavedForTheNextStart() throws Exception {
		MyActivity a = start();
		LoginMenu m = menu(a);
		assertEquals(5, m.all[4].id);
		press(m, m.all[0]);
		waitFor(a::isFinishing);
		assertTrue(NetActivity.netUrl, NetActivity.netUrl.contains("userId=" + DEVICE));

		// 游戏页面回到菜单，旧菜单的线程不再并入密码
		NetActivity n = Robolectric.buildActivity(NetActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		NetActivity.JSI.comeToMenu();
		a = Robolectric.buildActivity(MyActivity.class, shadowOf(n).getNextStartedActivity()).setup().get();
		idle(4500);
		m = menu(a);
		press(m, m.all[4]);
		frames(m, 12);
		type(m, 250, 60, "amy+1@x.cnx");
		InputConnection ic = m.onCreateInputConnection(new EditorInfo());
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		for (char c : "pqrstu".toCharArray())
			type(m, 250, 110, String.valueOf(c));
		assertEquals("amy+1@x.cn", LoginMenu.inputString[0]);
		assertEquals("pqrstu", LoginMenu.inputString[1]);
		press(m, m.all[3]);
		waitFor(a::isFinishing);
		assertTrue(NetActivity.netUrl, NetActivity.netUrl.contains("userId=amy%2B1%40x.cn"));

		m = restart();
		a = (MyActivity) MyActivity.instance;
		assertEquals("amy+1@x.cn", LoginMenu.inputString[0]);
		assertEquals("pqrstu", LoginMenu.inputString[1]);
		NetActivity.netUrl = null;
		press(m, m.all[0]);
		waitFor(a::isFinishing);
		assertTrue(NetActivity.netUrl, NetActivity.netUrl.contains("userId=amy%2B1%40x.cn"));
	}

	@Test
	public void refusalAndPasswordRetrieval() throws Exception {
		MyActivity a = start();
		LoginMenu m = menu(a);
		press(m, m.all[4]);
		frames(m, 12);
		type(m, 250, 60, "a@b.cn");
		press(m, m.all[3]);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		press(m, m.all[4]);
		assertTrue(m.getBackMode);
		frames(m, 10);
		type(m, 240, 60, "a@b");
		press(m, m.allBack[0]);
		assertTrue(m.getBackMode);
		assertEquals(0, LoginMenu.alert.size());
		type(m, 240, 60, ".cn");
		press(m, m.allBack[0]);
		assertFalse(m.getBackMode);
		assertEquals(1, LoginMenu.alert.size());
		frames(m, 20);
		pressAlert(m, 0);
		assertEquals(0, LoginMenu.alert.size());

		press(m, m.all[4]);
		frames(m, 10);
		press(m, m.allBack[1]);
		assertFalse(m.getBackMode);
		press(m, m.all[5]);
		assertEquals(0, LoginMenu.loginState);
		assertNotNull(m.all[4]);
	}
}
