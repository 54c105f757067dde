/*
 * Hosts the game's web front end in a GameWebView that loads netUrl. It exposes a
 * GameJavaScriptInterface object that page scripts call. The bridge lets a page toggle
 * GameWebView's loading display, store login data through JFile, read the screen width and return
 * to MyActivity. It can also start a payment through MyActivity.cSDK and receive order or share
 * callbacks, which are posted back as javascript: URLs on the main thread. Load progress drives
 * GameWebView's static jindu, first and run flags. The back key uses the same exit flow as
 * MyActivity, sharing MyActivity.alertTime and LoginMenu.alert, and the menu key reloads the page.
 */
package com.obraTor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrorix.channel.ChannelSDK;
import com.ralrorix.kungfu.dl.R;
import com.ralrorix.social.RalrorixSocial;
import com.obraTor.widget.Alert;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class NetActivity extends Activity {
	/** 游戏Webview */
	private GameWebView wv = null;
	/** Webview设置对象 */
	private WebSettings ws = null;
	/** 服务器请求地址 */
	public static String netUrl = "http://192.168.1.151:8080/gongfu";
	public static String IMEI = "123";// 手机识别码
	public static Activity instance = null;

	public static boolean run = true;
	public static String postc = null;
	ProgressDialog pd = null;
	/** 是否是wifi */
	public static boolean isWifi = false;
	/**
	 * Set by MyActivity.onCreate from the display width; stays 0 until that runs. getScreen
	 * returns it to pages.
	 */
	public static int width = 0;
	public static GameJavaScriptInterface JSI;
	public static String money;
	public static String sid;
	/** 游戏在前台时关闭锁屏，离开时恢复 */
	private KeyguardLock mKeyguardLock = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// instance must be assigned before initWebView, which finds the view through it.
		instance = this;
		setContentView(R.layout.main1_ralrorix);
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		mKeyguardLock = mKeyguardManager.newKeyguardLock("");
		mKeyguardLock.disableKeyguard();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		MyActivity.ks = new RalrorixSocial(this);
		initWebView();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Settings and both clients are installed before the first loadUrl, so the initial page
	 * already has JavaScript and the bridge available.
	 */
	public void initWebView() {
		wv = (GameWebView) instance.findViewById(R.id.WebView);
		ws = wv.getSettings();
		ws.setAllowFileAccess(true);
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(false);
		wv.setVerticalScrollBarEnabled(false);
		JSI = new GameJavaScriptInterface();
		wv.addJavascriptInterface(JSI, "kg");
		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(final WebView view, final int newProgress) {
				// Progress arrives from 0 to 100. Reaching 100 clears run and GameWebView.first
				// and dismisses the progress dialog when one exists.
				GameWebView.jindu = newProgress;
				if (newProgress == 100) {
					run = false;
					GameWebView.first = false;
					if (pd != null)
						pd.dismiss();
				}
				GameWebView wv = (GameWebView) instance.findViewById(R.id.WebView);
				wv.postInvalidate();
				// The window progress scale runs from 0 to 10000, so the percentage is multiplied
				// by 100; for example, 45 becomes 4500.
				instance.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
				super.onProgressChanged(view, newProgress);
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 当打开同站的新连接时，使用当前的 WebView；站外的网页交给系统浏览器，不让它拿到 kg 接口
				if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(netUrl).getHost()))
					view.loadUrl(url);
				else
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				// 这个事件系统会在加载网页的时候调用
				// 参数 url 就是你要打开的地址
				// 返回值为 true，代表这件事你做了处理
				// （同站的网页直接使用自己的 WebView 来显示）
				// 另: 不管是 web 上任何一个连接，只要被点击，都会走到这里.
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				view.requestLayout();
			}

		});
		System.out.println("访问地址 =" + netUrl);
		// Only http or https addresses are loaded; any other netUrl leaves the view empty.
		if (URLUtil.isNetworkUrl(netUrl))
			wv.loadUrl(netUrl);
	}

	// 与网页交互
	public class GameJavaScriptInterface {
		GameJavaScriptInterface() {
		}

		/**
		 * true resets GameWebView.pageJindu to 0 before showing; false only hides.
		 */
		public void load(final boolean load) {
			if (load) {
				GameWebView.pageJindu = 0;
				GameWebView.show = true;
			} else
				GameWebView.show = false;
		}

		/**
		 * Writes a JSON object with the email, password and current SendMessage.sessionId, passed
		 * through JFile.encodeUTF, under the kungfu_ralrorix store name.
		 */
		public void saveLogin(String email, String pwd) {
			System.out.println("saveLogin");
			JsonObject json = new JsonObject();
			json.addProperty("login", email);
			json.addProperty("psd", pwd);
			json.addProperty("sid", SendMessage.sessionId);
			JFile.add_RMSStore("kungfu_ralrorix", JFile.encodeUTF(json.toString()));
		}

		public String getScreen() {
			return String.valueOf(width);
		}
		/**
		 * Setting start first makes MyActivity's onCreate run its full setup again; finishing
		 * removes this activity from the back stack.
		 */
		public void comeToMenu(){
			MyActivity.start = true;
			Intent intent = new Intent(NetActivity.instance, MyActivity.class);
			NetActivity.instance.startActivity(intent);
			NetActivity.instance.finish();
		}

		/**
		 * msg must be a JSON object. Invalid text makes Gson throw, and a non-object value makes
		 * getAsJsonObject throw, before any SDK call. With no cSDK the request is dropped.
		 */
		public void showPay(String msg) {
			System.out.println("showPay=" + msg);
			// 创建jsonobject
			JsonParser par = new JsonParser();
			JsonObject json = par.parse(msg).getAsJsonObject();
			if (MyActivity.cSDK != null)
				MyActivity.cSDK.showPay(json);
		}

		/**
		 * Bridge calls arrive off the main thread and WebView must be driven on it, hence the
		 * post. The runnable reads the static sid and money when it runs, so two quick calls both
		 * deliver the latest pair.
		 */
		public void payOk(String sid, String money) {
			NetActivity.sid = sid;
			NetActivity.money = money;
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					wv.loadUrl("javascript:ucOrder(" + toJsArgument(NetActivity.sid) + "," + toJsArgument(NetActivity.money) + ")");
				}
			});
		}
		
		/**通知分享成功*/
		public void shareOK(){
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					wv.loadUrl("javascript:shareOK()");
				}
			});
		}

		/**检测当前平台是否有分享系统*/
		public String hasShare(){
			System.out.println("hasShare ----");
			// Returns the strings "true" or "false" because the page receives a text value.
			return RalrorixSocial.hasShare?"true":"false";
		}
	}

	/**
	 * Builds a literal for the ucOrder call. Plain decimals like "6" or "-12.50" pass unquoted,
	 * and null becomes the text null. Anything else, such as "A1" or "1e5", is quoted and escaped
	 * by JSONObject.quote. For example, payOk("A1","6") loads javascript:ucOrder("A1",6).
	 */
	private static String toJsArgument(String value) {
		if (value == null || value.matches("-?\\d+(\\.\\d+)?"))
			return String.valueOf(value);
		return JSONObject.quote(value);
	}

	private Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Only id 0 is handled here. Other ids return null, and showDialog then shows nothing.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		 switch (id) {
		 case 0: // 退出
		     if (ChannelSDK.curChannel != null &&ChannelSDK.curChannel.equals("com.ralrorix.channel.mi.MISDK"))
		     {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("是否退出游戏?");
					builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							dialog.dismiss();
							finish();
							System.exit(0);
						}
					});
					builder.setNegativeButton("返回",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							dialog.dismiss();
						}
					});
					dialog = builder.create();
		     }
		     else
		      {
		        if (MyActivity.alertTime)
		         {
			        dialog = null;
			        break;
		         }
			 Alert alert = new Alert() {
				public void doId(int id) {
					if (id == 0) {
						// cSDK is released before exit, since this path never reaches
						// MyActivity.onDestroy.
						MyActivity.cSDK.onDestroy();
						NetActivity.this.finish();
						System.exit(0);
						MyActivity.alertTime = false;
					} else {
						if (ChannelSDK.curChannel != null &&ChannelSDK.curChannel.equals("com.ralrorix.channel.mi.MISDK"))
						{}
						else{
						    Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(MyActivity.guanwang));
					        it.setClassName("com.android.browser","com.android.browser.BrowserActivity");
					        startActivity(it);
						    // alertTime is cleared only on the non-MI branch; on the MI channel it
						    // stays true after a non-exit choice.
						    MyActivity.alertTime = false;
					      }
					     }
				       }
			   }; 
			Bitmap b1 = getImageFromAssetsFile("m0/same/7.png");
			Bitmap b2 = getImageFromAssetsFile("m0/same/9.png");
			Bitmap b3 = getImageFromAssetsFile("m0/same/16.png");
		    Bitmap b4 = getImageFromAssetsFile("m0/same/17.png");
			alert.init(new int[] { 1, 0 }, b1, b2, b3, b4);
			alert.noMove();
			LoginMenu.alert.add(alert);
			MyActivity.alertTime = true;
		    }
			break;
		 }
		return dialog;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean _ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.showDialog(0);
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key reloads the current page; back and menu are both consumed.
			wv.reload();
		} else
			_ret = super.onKeyDown(keyCode, event);
		return _ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// sound exists only after MyActivity's first onCreate, so it may still be null here.
		if (MyActivity.sound != null)
			MyActivity.sound.pause();
		mKeyguardLock.reenableKeyguard();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MyActivity.sound != null)
			MyActivity.sound.resume();
		mKeyguardLock.disableKeyguard();
	}
}
