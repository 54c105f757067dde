package com.obraTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrevik.widget.base.SdkDetailTitle;
import com.dorrevik.widget.pay.ChargeDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PaymentTest extends GameTest {
	static final String ORDER = "{\"money\":0.53,\"goodName\":\"元宝\",\"orderId\":\"A1\"}";

	/** 界面上看得见的文字 */
	static List<String> shown(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE)
			return texts;
		if (v instanceof TextView)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				shown(((ViewGroup) v).getChildAt(i), texts);
		return texts;
	}

	static ChargeDialog pay() {
		NetActivity.JSI.showPay(ORDER);
		return (ChargeDialog) ShadowDialog.getLatestDialog();
	}

	static void go(ChargeDialog d, String url) {
		WebView wv = d.getWebView();
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
	}

	@Test
	public void chargeDialogShowsTheOrderAndReportsPayment() throws Exception {
		channelLogin("li");
		ChargeDialog d = pay();
		View root = d.getWindow().getDecorView();
		List<String> texts = shown(root, new ArrayList<String>());
		assertTrue(texts.toString(), texts.contains("li(li)") && texts.contains("0个乐豆") && texts.contains("0.53元"));
		assertFalse(texts.contains("元宝 价值53乐豆"));
		View info = (View) d.getWindow().getDecorView().findViewById(1001).getParent();
		info.performClick();
		texts = shown(root, new ArrayList<String>());
		assertTrue(texts.contains("元宝 价值53乐豆") && texts.contains("53乐豆"));
		info.performClick();
		assertFalse(shown(root, new ArrayList<String>()).contains("53乐豆"));
		// 付款页同站的链接留在对话框里，站外的交给浏览器
		go(d, "http://127.0.0.1:8080/pay/card");
		assertEquals("http://127.0.0.1:8080/pay/card", shadowOf(d.getWebView()).getLastLoadedUrl());
		go(d, "http://other.example/page");
		assertEquals("http://127.0.0.1:8080/pay/card", shadowOf(d.getWebView()).getLastLoadedUrl());
		assertEquals("http://other.example/page", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		go(d, "djconnect://payment_finish");
		assertFalse(d.isShowing());
		assertTrue(printed().contains("payment success! \n orderNo:A1"));
	}

	@Test
	public void cancelAndQuickPayPayNothing() throws Exception {
		channelLogin("li");
		ChargeDialog d = pay();
		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(d.isShowing());
		assertTrue(printed().contains("onPaymentError:103|用户取消支付\n orderNo:A1"));
		printed.reset();
		d = pay();
		SdkDetailTitle title = (SdkDetailTitle) ((ViewGroup) ((View) d.getWindow().getDecorView().findViewById(1001)
				.getParent()).getParent()).getChildAt(0);
		title.getChildAt(0).performClick();
		assertFalse(d.isShowing());
		assertTrue(printed().contains("onPaymentError:103|用户取消支付\n orderNo:A1"));

		network(0, null);
		d = pay();
		go(d, "http://quickpay_alipay:total_fee=6");
		idle(1000);
		assertTrue(d.isShowing());
		assertFalse(printed().contains("payment success"));
		ChargeDialog.AndroidBridge android = (ChargeDialog.AndroidBridge) shadowOf(d.getWebView()).getJavascriptInterface("android");
		fromPage(android::closeDialog);
		assertFalse(shadowOf(d.getWebView()).wasDestroyCalled());
		idle(0);
		assertFalse(d.isShowing());
		assertTrue(shadowOf(d.getWebView()).wasDestroyCalled());
	}
}
