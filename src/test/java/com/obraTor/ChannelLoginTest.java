package com.obraTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralrorix.kungfu.dl.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChannelLoginTest extends GameTest {

	@Test
	public void signInOpensTheGamePage() {
		NetActivity n = channelLogin("li");
		assertTrue(MyActivity.instance.isFinishing());
		assertEquals("li", SendMessage.userId);
		assertEquals(address + "/account/gongfu/area.do?sid=" + SendMessage.sessionId + "&userId=li&cpId=MERCHANT_ID&gameCode=1000",
				NetActivity.netUrl);
		GameWebView wv = (GameWebView) n.findViewById(R.id.WebView);
		assertEquals(NetActivity.netUrl, shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void emptyNameAndNoServerStayOnTheMenu() throws Exception {
		MyActivity a = start();
		LoginMenu m = menu(a);
		assertNull(signIn(a, m, ""));
		assertTrue(printed().contains("onLoginError:"));
		assertNull(ShadowToast.getLatestToast());
		server.stop(0);
		assertNull(signIn(a, m, "li"));
		assertFalse(a.isFinishing());
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
	}
}
