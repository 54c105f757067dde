package com.obraTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class NoNetworkTest extends GameTest {

	@Test
	public void startWithoutNetworkShowsTheExitDialog() {
		network(0, null);
		start();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有网络,无法进行游戏", shadowOf(d).getMessage().toString());
		assertEquals("退出", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		d.dismiss();
		ShadowAlertDialog.reset();

		MyActivity.start = true;
		network(ConnectivityManager.TYPE_WIFI, "WIFI");
		assertFalse(NetActivity.isWifi);
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(NetActivity.isWifi);
	}
}
