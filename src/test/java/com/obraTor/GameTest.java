package com.obraTor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.obraTor.widget.Button;
import com.ralrorix.channel.ChannelSDK;
import com.ralrorix.kungfu.dl.R;
import com.ralrorix.server.AccountServer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/** 以玩家的方式驱动游戏：启动、等画面、点按钮 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	static final String[] SDK_NAMES = ChannelSDK.sdkName.clone();
	HttpServer server;
	ActivityController<MyActivity> controller;
	ActivityController<NetActivity> game;
	String address;
	final List<LoginMenu> menus = new ArrayList<LoginMenu>();
	final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	PrintStream stdout = System.out;
	final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

	@Before
	public void reset() throws Exception {
		MyActivity.start = true;
		MyActivity.alertTime = false;
		MyActivity.cSDK = null;
		ChannelSDK.curChannel = null;
		ChannelSDK.sdkName = SDK_NAMES;
		LoginMenu.alert.clear();
		LoginMenu.loginState = 0;
		LoginMenu.pendingInput = "";
		LoginMenu.passtime = 0;
		Sound.bgSounds.clear();
		Sound.data.clear();
		Sound.close = false;
		GameWebView.first = true;
		GameWebView.show = false;
		NetActivity.isWifi = false;
		SendMessage.sessionId = "";
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(2000, 0));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		server = AccountServer.start(0);
		address = "http://127.0.0.1:" + server.getAddress().getPort();
		ChannelSDK.ipAddress = address;
		System.setOut(new PrintStream(printed, true, "UTF-8"));
	}

	@After
	public void stop() {
		System.setOut(stdout);
		for (LoginMenu m : menus)
			m.loop = false;
		server.stop(0);
	}

	/** 宿主的当前网络，typeName 为 null 时断网 */
	static void network(int type, String typeName) {
		NetworkInfo info = null;
		if (typeName != null) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", typeName);
		}
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	String printed() throws Exception {
		return printed.toString("UTF-8");
	}

	/** 锁屏是否已恢复 */
	static boolean keyguardOn() {
		KeyguardManager km = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
		return shadowOf(km.newKeyguardLock("test")).isEnabled();
	}

	/** 网页在 JavaBridge 线程上调用桥接对象 */
	static void fromPage(Runnable call) throws InterruptedException {
		HandlerThread bridge = new HandlerThread("JavaBridge");
		bridge.start();
		new Handler(bridge.getLooper()).post(call);
		bridge.quitSafely();
		bridge.join();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** 启动游戏，等过启动画面 */
	MyActivity start() {
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		idle(4500);
		LoginMenu m = (LoginMenu) controller.get().findViewById(R.id.sv);
		if (m != null)
			menus.add(m);
		return controller.get();
	}

	/** 登录菜单，标题已落定 */
	LoginMenu menu(Activity a) {
		LoginMenu m = (LoginMenu) a.findViewById(R.id.sv);
		menus.add(m);
		m.ipAddress = address;
		for (int i = 0; i < 100 && (m.title == null || m.title.y != 10 || m.bounceFrames != 0); i++)
			frames(m, 1);
		return m;
	}

	void frames(View v, int n) {
		for (int i = 0; i < n; i++)
			v.draw(new Canvas(screen));
	}

	/** 在 480x800 的画面坐标上点一下 */
	static void tap(View v, int x, int y) {
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * LoginMenu.ax, y * LoginMenu.ay, 0));
	}

	/** 点按钮，按钮在第四帧触发 */
	void press(LoginMenu m, Button b) {
		tap(m, b.x + b.img.getWidth() / 2, b.y + b.img.getHeight() / 2);
		frames(m, 4);
	}

	/** 点 Alert 的第 i 个按钮 */
	void pressAlert(View v, int i) {
		com.obraTor.widget.Alert a = LoginMenu.alert.lastElement();
		tap(v, a.x + a.button[i][0] + 8, a.y + a.button[i][1] + 8);
		frames(v, 4);
	}

	/** 从菜单经渠道登录，返回打开的游戏页面 */
	NetActivity channelLogin(String name) {
		MyActivity a = start();
		return signIn(a, menu(a), name);
	}

	/** 点登录按钮，在渠道登录框里输入名字并确定 */
	NetActivity signIn(MyActivity a, LoginMenu m, String name) {
		press(m, m.all[0]);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(name);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : (game = Robolectric.buildActivity(NetActivity.class, next).setup()).get();
	}
}
