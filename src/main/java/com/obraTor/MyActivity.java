/*
 * Sets up shared game state the first time it is created while start is true: the sound player,
 * screen size for LoginMenu and NetActivity, the asset manager, the keyguard lock and the
 * ChannelSDK, which then puts content on screen. setToScreen inflates the layout and makes its
 * LoginMenu view focusable. The back key opens dialog 0. On the MI channel that is a plain confirm
 * dialog; on others it queues a custom Alert in LoginMenu.alert, guarded by alertTime. The static
 * mHandler forwards message 1 to a LoginMenu's firstConnect and message 2 to the no-network
 * dialog. Pause and resume toggle the music and the keyguard.
 */
package com.obraTor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.ralrorix.channel.ChannelSDK;
import com.ralrorix.kungfu.dl.R;
import com.ralrorix.social.RalrorixSocial;
import com.obraTor.widget.Alert;

import java.io.IOException;
import java.io.InputStream;

public class MyActivity extends Activity {

	public static Activity instance = null;
	/**
	 * While true, the next onCreate runs the full setup. onCreate clears it, and NetActivity's
	 * comeToMenu sets it again before relaunching this activity.
	 */
	public static boolean start = true;
	public static Sound sound = null;
	public static RalrorixSocial ks = null;
	/**
	 * True while an exit Alert is queued. NetActivity reads and writes the same flag, so a back
	 * press in either activity adds no second Alert until doId resets it.
	 */
	public static boolean alertTime = false;
	public static ChannelSDK cSDK = null;
	public static String guanwang = "http://bbs.9game.cn/forum-1301-1.html";
	/** 游戏在前台时关闭锁屏，离开时恢复 */
	private KeyguardLock mKeyguardLock = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (start) {
			start = false;
			MyActivity.instance = this;
			if (!LoginMenu.isNetworkAvailable(this))
				mHandler.sendEmptyMessage(2);
			MyActivity.sound = new Sound();
			// Android only accepts window features before content is added, so this must stay
			// ahead of anything that sets the content view.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			ks = new RalrorixSocial(this);
			KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			mKeyguardLock = mKeyguardManager.newKeyguardLock("");
			// onPause re-enables the keyguard and onResume disables it again, so the lock is off
			// only while this activity is in front.
			mKeyguardLock.disableKeyguard();
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The pixel sizes are narrowed to short. A width of 1080 stays 1080, and only values
			// above 32767 would change.
			LoginMenu.width = (short) metrics.widthPixels;
			LoginMenu.height = (short) metrics.heightPixels;
			NetActivity.width = LoginMenu.width;
			LoginMenu.am = getResources().getAssets();
			cSDK = new ChannelSDK(this);
			cSDK.setToScreen();
		}

	}

	public static void setToScreen(Activity act) {
		act.setContentView(R.layout.main_ralrorix);
		LoginMenu loginMenu = (LoginMenu) act.findViewById(R.id.sv);
		loginMenu.setFocusable(true);
		loginMenu.setFocusableInTouchMode(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Returns null when the asset cannot be opened; decodeStream also yields null for data it
	 * cannot decode.
	 */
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
	 * Activity.showDialog caches only non-null dialogs. The MI confirm dialog is built once and
	 * reused, but the Alert path returns null, so this method runs again on every back press.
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
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					dialog.dismiss();
				}
			});
			dialog = builder.create();
		   }
		   else
		       {
	        // With an Alert already queued, another back press adds nothing.
	        if (alertTime)
		        {
			    dialog = null;
			    break;
		        }
		        Alert alert = new Alert() {
			    // Button 0 exits the process. Any other id opens guanwang in the stock browser
			    // activity, except on the MI channel.
			    public void doId(int id) {
				if (id == 0) {
					finish();
					System.exit(0);
					alertTime = false;
				} else {
					alertTime = false;
					 if (ChannelSDK.curChannel != null &&ChannelSDK.curChannel.equals("com.ralrorix.channel.mi.MISDK"))
					      {}
					 else {
					        Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(guanwang));
					        it.setClassName("com.android.browser","com.android.browser.BrowserActivity");
					        startActivity(it);
					 }
					}
			       }
		           };
		 // Null bitmaps from missing assets are passed to the Alert unchanged.
		 Bitmap b1 = getImageFromAssetsFile("m0/same/7.png");
		 Bitmap b2 = getImageFromAssetsFile("m0/same/9.png");
		 Bitmap b3 = getImageFromAssetsFile("m0/same/16.png");
		 Bitmap b4 = getImageFromAssetsFile("m0/same/17.png");
		 alert.init(new int[] { 1, 0 }, b1, b2, b3, b4);
		 alert.noMove();
		 LoginMenu.alert.add(alert);
		 alertTime = true;
		 }
			break;
		case 1: 
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("没有网络,无法进行游戏");
			builder.setPositiveButton("退出",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					dialog.dismiss();
					finish();
					System.exit(0);
				}
			});
			
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	/**
	 * Back is always consumed (returns true) and shows dialog 0; other keys go to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean _ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.showDialog(0);
		} else
			_ret = super.onKeyDown(keyCode, event);
		return _ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyActivity.sound.pause();
		// mKeyguardLock stays null when onCreate skipped setup because start was already false,
		// hence these checks.
		if (mKeyguardLock != null)
			mKeyguardLock.reenableKeyguard();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyActivity.sound.resume();
		if (mKeyguardLock != null)
			mKeyguardLock.disableKeyguard();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(cSDK !=null)
			cSDK.onDestroy();
	}

	public static Handler mHandler;
	static {
		// A Handler made without a looper binds to the looper of the thread that first initializes
		// this class.
		mHandler = new Handler() {
			public void handleMessage(Message m) {
				switch (m.what) {
				case 1: {
					LoginMenu game = (LoginMenu) m.obj;
					game.firstConnect();
				}
					break;
				case 2:
					MyActivity.instance.showDialog(1);
					break;
				}
				super.handleMessage(m);
			}
		};
	}
}
