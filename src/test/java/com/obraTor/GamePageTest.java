package com.obraTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrorix.kungfu.dl.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class GamePageTest extends GameTest {

	/** 网页调用 kg 后，页面要在主线程上载入 expected */
	static void fromPage(ShadowWebView page, Runnable call, String expected) throws InterruptedException {
		fromPage(call);
		assertNotEquals(expected, page.getLastLoadedUrl());
		idle(0);
		assertEquals(expected, page.getLastLoadedUrl());
	}

	@Test
	public void pageBridgeAndWayBackToTheMenu() throws Exception {
		NetActivity n = channelLogin("li");
		GameWebView wv = (GameWebView) n.findViewById(R.id.WebView);
		ShadowWebView page = shadowOf(wv);
		assertEquals(NetActivity.netUrl, page.getLastLoadedUrl());
		page.getWebChromeClient().onProgressChanged(wv, 100);
		assertFalse(GameWebView.first);
		n.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(1, page.getReloadInvocations());
		game.pause();
		assertTrue(keyguardOn());
		game.resume();
		assertFalse(keyguardOn());
		// 同站的链接留在游戏页里，站外的交给浏览器
		page.getWebViewClient().shouldOverrideUrlLoading(wv, address + "/account/gongfu/area.do?page=2");
		assertEquals(address + "/account/gongfu/area.do?page=2", page.getLastLoadedUrl());
		page.getWebViewClient().shouldOverrideUrlLoading(wv, "http://other.example/");
		assertEquals(address + "/account/gongfu/area.do?page=2", page.getLastLoadedUrl());
		assertEquals("http://other.example/", shadowOf(n).getNextStartedActivity().getDataString());

		NetActivity.GameJavaScriptInterface kg = (NetActivity.GameJavaScriptInterface) page.getJavascriptInterface("kg");
		assertEquals(String.valueOf(n.getResources().getDisplayMetrics().widthPixels), kg.getScreen());
		assertEquals("false", kg.hasShare());
		fromPage(page, kg::shareOK, "javascript:shareOK()");
		fromPage(page, () -> kg.payOk("s1", "6"), "javascript:ucOrder(\"s1\",6)");
		fromPage(page, () -> kg.payOk("7", "x y"), "javascript:ucOrder(7,\"x y\")");
		kg.saveLogin("a@b.cn", "pw");

		kg.comeToMenu();
		assertTrue(n.isFinishing());
		Intent back = shadowOf(n).getNextStartedActivity();
		MyActivity a = Robolectric.buildActivity(MyActivity.class, back).setup().get();
		assertTrue(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0) instanceof TextView);
		idle(4500);
		LoginMenu m = menu(a);
		assertEquals("a@b.cn", LoginMenu.inputString[0]);
		assertEquals("pw", LoginMenu.inputString[1]);
		assertTrue(signIn(a, m, "li") != null);
	}

	@Test
	public void exitAlertOverThePage() {
		NetActivity n = channelLogin("li");
		GameWebView wv = (GameWebView) n.findViewById(R.id.WebView);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		n.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, LoginMenu.alert.size());
		frames(wv, 1);
		com.obraTor.widget.Alert alert = LoginMenu.alert.get(0);
		assertEquals(0xFFF4E4C1, screen.getPixel(alert.x + 5, alert.y + 5));
		tap(wv, alert.x + 372, alert.y);
		assertEquals(0, LoginMenu.alert.size());
		n.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, LoginMenu.alert.size());
		pressAlert(wv, 0);
		Intent site = shadowOf(n).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(MyActivity.guanwang, site.getDataString());
	}
}
