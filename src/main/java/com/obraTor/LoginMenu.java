/*
 * Runs an animated login screen as a custom View that draws a 480x800 design layout and scales it
 * to the display through a shared Matrix. A background thread started in initGame ticks about
 * every 16 ms, requests a redraw and counts down the timers for delete debounce, cursor blink and
 * the delayed merge of typed text. Touches are scaled back to design units and routed to the
 * topmost alert, then to the buttons, then to the input fields. Every button and alert callback
 * ends in doId, which switches between the title state (loginState 0) and the form state (1),
 * opens alerts, or starts login requests on worker threads. Keyboard text reaches the static
 * inputString slots through a custom InputConnection, and a successful login saves the fields
 * through JFile and hands a URL to NetActivity.
 */
package com.obraTor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSession;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrorix.channel.ChannelSDK;
import com.obraTor.widget.Alert;
import com.obraTor.widget.Button;
import com.obraTor.widget.SoundAlert;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class LoginMenu extends View implements Runnable {
	/**开关*/
	public static boolean mbLoop = false;
	public static Context context;
	public SurfaceHolder mSurfaceHolder = null;
	/**画布*/
	public Canvas curCanvas = null;
	/** 设置屏幕宽 高*/
	public static int width = 0, height = 0;
	/**
	 * Starting y of the recovery panel; initBack replaces it with -170 before each slide-in.
	 */
	public static final int backBaseH = 320;
	/**
	 * Scale from design units to screen pixels, set once in initGame and applied to the canvas at
	 * the start of every onDraw.
	 */
	public static Matrix matrix = new Matrix();
	/**
	 * Scale factors used by initGame to build matrix and by pointerPressed to map touches back to
	 * design units; both start at 0 as static fields.
	 */
	public static float ax, ay = 0;
	public DisplayMetrics display = null;
	Paint mPaint = null;
	/**资源文件夹*/
	public static AssetManager am = null;
	String IMEI = null;
	public LoginMenu instance = null;
	public boolean loop = true;
	ProgressDialog pd = null;
	public String ipAddress = "http://account.game.example";
	/**
	 * Selects the layout built by initScreen and the branch drawn by onDraw: 0 is the title screen
	 * with the dropping title, 1 is the login form.
	 */
	public static byte loginState = 0;
	/**
	 * Stack of open dialogs: all are drawn in order on top of the screen, only the last one
	 * receives touches, and doId(0) pops it.
	 */
	public static Vector<Alert> alert = new Vector<Alert>();
	public String password = "******************************************************";
	public JsonObject login = new JsonObject();
	/**
	 * Text slots: 0 is sent as the email parameter and 1 as pwd, 2 is the field checked for '@'
	 * and '.' in recovery mode, 3 holds the sid read by load.
	 */
	public static String[] inputString = new String[4];
	/** 背景 */
	public Bitmap bg = null;

	public Bitmap loginImage = null;//登陆背景
	/**
	 * True while the recovery panel is shown; it overlays either state and changes how touches are
	 * routed.
	 */
	public boolean getBackMode = false;
	public Bitmap backTitle = null;
	/**
	 * The two recovery panel buttons (ids 102 and 103), created once by initBack and repositioned
	 * every frame by drawBack.
	 */
	public Button[] allBack = null;
	public Button title = null;
	/**
	 * Buttons of the current state, rebuilt by initScreen; entries can be null when optional
	 * buttons are not created, so loops check each one.
	 */
	public Button[] all = null;
	public boolean input = false;
	/**
	 * Which inputString slot receives committed text and deletes; set by taps in pointerPressed.
	 */
	public int inputIndex = 0;
	/**
	 * Frame counter driving the cursor blink; run wraps it to 0 after 1,000,000 to keep it from
	 * growing without bound.
	 */
	public int times = 0;
	public int waittime = 0;
	/**
	 * Delete debounce: each accepted delete sets it to 2, and run counts it down once per tick, so
	 * deletes arriving in between are ignored.
	 */
	public static int waitp = 0;

	/**
	 * Ticks left before pendingInput is appended to the current slot; run does the merge on the
	 * tick it reaches 0.
	 */
	public static int passtime = 0;
	public static String pendingInput = "";
	/**
	 * Y of the login panel; paintLogin subtracts moveSpeed each frame, e.g. 300, 270, ... 30, 0,
	 * then clamps to 20 and sets moveOver.
	 */
	public int movet = 300;//登陆窗口位置
	public int movetb = backBaseH;
	public int moveSpeed = 30;
	/**
	 * True once a panel has reached its resting y; taps on the fields only open the keyboard while
	 * it is true.
	 */
	public boolean moveOver = true;
	/** 标题回弹剩余帧数 */
	public int bounceFrames = 0;
	/** 标题回弹每帧偏移 */
	public int[] bounceSteps = { 4, 4, 4, 4, 
			4, 4, 4, 4, 
			4, 4, -4, -4, 
			-4, -4, -4, -4,
			-4, -4, -4, -4 };

	/**
	 * Keeps a reference to itself in instance so the anonymous Button and Alert subclasses can
	 * forward clicks to doId.
	 */
	public LoginMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.instance = this;

		// The AssetManager must be stored before initGame, since every bitmap is loaded through
		// getImageFromAssetsFile.
		LoginMenu.am = getResources().getAssets(); // 获得AssetManager
		Sound.close = false;
		MyActivity.sound.play(1);
		initGame();
	}

	/**
	 * Returning a custom connection makes the soft keyboard write into inputString instead of a
	 * text widget.
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return new MyBaseInputConnection(this, false);
	}

	/**
	 * Extends BaseInputConnection to intercept text commits, delete keys and edit endings; the
	 * InputMethod and InputMethodSession methods below do nothing or only print a log line.
	 */
	public class MyBaseInputConnection extends BaseInputConnection implements InputMethodSession, InputMethod {

		public MyBaseInputConnection(View targetView, boolean fullEditor) {
			super(targetView, fullEditor);
			setSessionEnabled(this, true);
		}

		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			// Empty commits are handed to the base class without touching any slot.
			if (text.length() == 0) {
				return super.commitText(text, newCursorPosition);
			} else {
				// Slot 0 gets the text at once; other slots hold the newest chunk in pendingInput
				// for 10 ticks so it is shown unmerged before run appends it.
				if (inputIndex == 0) {
					inputString[inputIndex] += text;
				} else {
					// 密码输入先暂存在 pendingInput 中，超时后再并入
					if (!pendingInput.equals("")) {
						passtime = 0;
						inputString[inputIndex] += pendingInput;
						pendingInput = "";
						pendingInput += text;
						passtime = 10;
					} else {
						pendingInput += text;
						passtime = 10;
					}
				}
				return super.commitText(text, newCursorPosition);
			}
		}

		@Override
		public boolean endBatchEdit() {
			// Ending a batch edit clears the typing flags; moveOver is set again by the next paint
			// once the panel is at rest.
			input = false;
			moveOver = false;
			return super.endBatchEdit();
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			// A delete is only applied when the slot is non-empty and the debounce is idle; it
			// drops the whole pending chunk if there is one, otherwise the last character of the
			// slot.
			if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
				
				if (inputString[inputIndex].length() > 0) {
					if (waitp == 0) {
						waitp = 2;
						if (!pendingInput.equals("")) {
							// Zeroing passtime stops run from merging the chunk that is being
							// discarded.
							passtime = 0;
							pendingInput = "";
						} else {
							String s = inputString[inputIndex];
							inputString[inputIndex] = s.substring(0, s.length() - 1);
						}
					}
				}
			}
			return super.sendKeyEvent(event);
		}

		@Override
		public void attachToken(IBinder arg0) {

		}

		@Override
		public void bindInput(InputBinding arg0) {

		}

		@Override
		public void changeInputMethodSubtype(InputMethodSubtype arg0) {

		}

		@Override
		public void createSession(SessionCallback arg0) {

		}

		@Override
		public void hideSoftInput(int arg0, ResultReceiver arg1) {
			System.out.println("LoginMenu.MyBaseInputConnection.hideSoftInput()");
		}

		@Override
		public void restartInput(InputConnection arg0, EditorInfo arg1) {

		}

		@Override
		public void revokeSession(InputMethodSession arg0) {

		}

		@Override
		public void setSessionEnabled(InputMethodSession arg0, boolean arg1) {

		}

		@Override
		public void showSoftInput(int arg0, ResultReceiver arg1) {

		}

		@Override
		public void startInput(InputConnection arg0, EditorInfo arg1) {

		}

		@Override
		public void unbindInput() {
			System.out.println("LoginMenu.MyBaseInputConnection.unbindInput()");
		}

		@Override
		public boolean finishComposingText() {
			// Handled like endBatchEdit: typing ends and moveOver is cleared until the next paint.
			input = false;
			moveOver = false;
			return super.finishComposingText();
		}

		public void finishedEvent(int seq, boolean handled) {
			System.out.println("LoginMenu.MyBaseInputConnection.finishedEvent()");
		}

		@Override
		public void appPrivateCommand(String action, Bundle data) {
			System.out.println("LoginMenu.MyBaseInputConnection.appPrivateCommand()");
		}

		@Override
		public void displayCompletions(CompletionInfo[] completions) {
			System.out.println("LoginMenu.MyBaseInputConnection.displayCompletions()");
		}

		@Override
		public void updateCursor(Rect newCursor) {

		}

		@Override
		public void updateCursorAnchorInfo(CursorAnchorInfo cursorAnchorInfo) {

		}

		@Override
		public void removeImeSurface() {

		}

		@Override
		public void updateExtractedText(int token, ExtractedText text) {

		}

		@Override
		public void updateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart,
				int candidatesEnd) {

		}

		@Override
		public void viewClicked(boolean focusChanged) {

		}

		@Override
		public void finishInput() {
			System.out.println("LoginMenu.MyBaseInputConnection.finishInput()");
		}

		@Override
		public void dispatchGenericMotionEvent(int arg0, MotionEvent arg1, EventCallback arg2) {

		}

		@Override
		public void dispatchKeyEvent(int seq, KeyEvent event, EventCallback callback) {
			System.out.println("LoginMenu.MyBaseInputConnection.dispatchKeyEvent()");
		}

		@Override
		public void dispatchTrackballEvent(int seq, MotionEvent event, EventCallback callback) {
			System.out.println("LoginMenu.MyBaseInputConnection.dispatchTrackballEvent()");
		}

		@Override
		public void toggleSoftInput(int showFlags, int hideFlags) {
			System.out.println("LoginMenu.MyBaseInputConnection.toggleSoftInput()");
		}

		@Override
		public boolean beginBatchEdit() {
			System.out.println("LoginMenu.MyBaseInputConnection.beginBatchEdit()");
			return super.beginBatchEdit();
		}

	}

	/**
	 * Order matters: paint setup, device id read, scale computed, then the tick thread starts and
	 * firstConnect builds the buttons used by drawing and touch code.
	 */
	public void initGame() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		{
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			mPaint.setTextSize(16);
		}
		TelephonyManager tm = (TelephonyManager) MyActivity.instance.getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = tm.getDeviceId();
		{
			// The scale is taken from width and height as they stand before these lines, then both
			// are replaced by the 480x800 design size used by all layout code; e.g. a 720x1280
			// display gives ax 1.5 and ay 1.6.
			ax = width / 480.0f;
			ay = height / 800.0f;
			width = 480;
			height = 800;
			matrix.setScale(ax, ay);
			bg = getImageFromAssetsFile("m0/same/1.png");
		}
		new Thread(this).start();
		firstConnect();
	}

	// 该函数用于加载assets中的图片，需要将文件名写全，fileName的格式为:目录名/文件名.png
	public static Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();

		} catch (IOException e) {

			e.printStackTrace();
		}
		return image;
	}

	public void initBack() {
		// Reset on every entry so the recovery panel slides in again from above the screen.
		movetb = -170;
		if (backTitle == null) {
			backTitle = getImageFromAssetsFile("m0/same/15.png");
		}
		if (allBack == null) {
			allBack = new Button[2];
			allBack[0] = new Button(102) {

				@Override
				public void doId(int id) {
					instance.doId(id);
				}
			};
			allBack[0].img = getImageFromAssetsFile("m0/same/12.png");
			allBack[0].x = 70;
			allBack[0].y = 430;

			allBack[1] = new Button(103) {

				@Override
				public void doId(int id) {
					instance.doId(id);
				}
			};
			allBack[1].img = getImageFromAssetsFile("m0/same/11.png");
			allBack[1].x = 260;
			allBack[1].y = 430;

		}
	}

	/**
	 * With first set, load fills the text slots from storage; loginState is set to 0 whichever way
	 * load returns.
	 */
	public void initScreen(boolean first) {
		if (first) {
			if (load()) {
				loginState = 0;
			} else {
				loginState = 0;
			}
		}
		// The title button is created once and starts one image height above the screen so onDraw
		// can drop it in.
		if (title == null) {
			title = new Button(0) {
				@Override
				public void doId(int id) {

				}
			};
			title.img = getImageFromAssetsFile("m0/login0/2.png");
			title.x = (width - title.img.getWidth()) / 2;
			title.y = -title.img.getHeight();
			title.focus = false;
		}
		if (loginState == 0) {
			// Five slots, but slot 3 is never filled here and slot 4 only in some cases, so this
			// array can hold nulls.
			all = new Button[5];
			all[0] = new Button(1) {// 登陆
				@Override
				public void doId(int id) {
					instance.doId(id);
				}
			};
			all[0].img = getImageFromAssetsFile("m0/login0/3.png");
			all[0].x = (width - all[0].img.getWidth()) / 2;
			all[0].y = 166;
			// Except for one specific channel class, the footer gets three buttons centred in
			// thirds of the width; e.g. a 100 px image in the second third has x = 160 + 30 = 190.
			if (ChannelSDK.curChannel == null || !ChannelSDK.curChannel.equals("com.ralrorix.channel.mi.MISDK")) {
				all[1] = new Button(2) {// 官网
					@Override
					public void doId(int id) {
						instance.doId(id);
					}
				};
				all[1].img = getImageFromAssetsFile("m0/same/4.png");
				all[1].x = (width/3)*0+(width/3-all[1].img.getWidth())/2;
				all[1].y = 745;

				all[2] = new Button(3) {
					@Override
					public void doId(int id) {
						instance.doId(id);
					}
				};
				all[2].img = getImageFromAssetsFile("m0/same/5.png");
				all[2].x = (width/3)*1+(width/3-all[2].img.getWidth())/2;
				all[2].y = 745;

				all[3] = new Button(4) {
					@Override
					public void doId(int id) {
						instance.doId(id);
					}
				};
				all[3].img = getImageFromAssetsFile("m0/same/6.png");
				all[3].x = (width/3)*2+(width/3-all[3].img.getWidth())/2;
				all[3].y = 745;
			} else {
				all[1] = new Button(3) {
					@Override
					public void doId(int id) {
						instance.doId(id);
					}
				};
				all[1].img = getImageFromAssetsFile("m0/same/5.png");
				all[1].x = (width/2)*0+(width/2-all[1].img.getWidth())/2;
				all[1].y = 745;

				all[2] = new Button(4) {
					@Override
					public void doId(int id) {
						instance.doId(id);
					}
				};
				all[2].img = getImageFromAssetsFile("m0/same/6.png");
				all[2].x = (width/2)*1+(width/2-all[2].img.getWidth())/2;
				all[2].y = 745;
			}
			// The start button (id 5) appears when there is no channel SDK object, or when it
			// exists but its sdk field is null.
			if (MyActivity.cSDK != null && MyActivity.cSDK.sdk == null || MyActivity.cSDK == null) {
				all[4] = new Button(5) {
					@Override
					public void doId(int id) {
						instance.doId(id);
					}
				};
				all[4].img = getImageFromAssetsFile("m0/login0/4.png");
				all[4].x = 480 - all[4].img.getWidth();
				all[4].y = 660;
			}
		} else {
			// Form state: the title is put at y 10 and onDraw then slides it downward; ids 2 to 4
			// go to the footer and 100, 101 and 1000 to the panel.
			title.y = 10;
			loginImage = getImageFromAssetsFile("m0/login1/1.png");// 登陆背景
			all = new Button[6];
			for (int i = 0; i < 3; i++) {
				all[i] = new Button(i + 2) {
					@Override
					public void doId(int id) {
						instance.doId(id);
					}
				};
				// Footer images 4.png to 6.png map to ids 2 to 4 through i + 2 and i + 4.
				all[i].img = getImageFromAssetsFile("m0/same/" + (i + 4) + ".png");
				all[i].x = (width/3)*i+(width/3-all[i].img.getWidth())/2;
				all[i].y = 745;
			}

			all[3] = new Button(100) {// 登陆
				@Override
				public void doId(int id) {
					instance.doId(id);
				}
			};
			all[3].img = getImageFromAssetsFile("m0/login1/2.png");
			all[3].x = 70;
			all[3].y = 430;

			all[4] = new Button(101) {// 找回密码
				@Override
				public void doId(int id) {
					instance.doId(id);
				}
			};
			all[4].img = getImageFromAssetsFile("m0/login1/3.png");
			all[4].x = 260;
			all[4].y = 430;
			
			all[5] = new Button(1000) {// 取消登陆
				@Override
				public void doId(int id) {
					instance.doId(id);
				}
			};
			all[5].img = getImageFromAssetsFile("m0/same/25.png");
			all[5].x = 400;
			all[5].y = 130;
		}
	}

	/**
	 * Central dispatcher for button and alert ids; several branches run network calls on worker
	 * threads rather than the UI thread.
	 */
	public void doId(int id) {
		System.out.println("id=" + id);
		if (id == 0) {
			alert.remove(alert.size() - 1);
		} else if (id == 1) {// 登陆
			// With a channel SDK loaded, login is delegated to it and no request is sent from
			// here.
			if (MyActivity.cSDK != null && MyActivity.cSDK.sdk != null) {
				MyActivity.cSDK.login();
			} else {

				pd = new ProgressDialog(MyActivity.instance);
				pd.setMax(5000);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setMessage("登录中...");
				pd.show();// 显示进度框
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// With both form fields filled, the form login is used: doId(100) sees the
						// progress dialog showing and calls doLogin on this worker thread.
						if (inputString[0] != null && !inputString[0].equals("") && inputString[1] != null && !inputString[1].equals("") ) {
							doId(100);
						}else{
							// Otherwise a device-id login (loginType 0) is sent; a reply of
							// exactly "0" counts as success and any other string is shown to the
							// user.
							String s = SendMessage.sendMsg(
									ipAddress + "/account/gongfu/login.do?&loginType=" + "0" + "&userId="
											+ IMEI + "&sid=" + SendMessage.sessionId + "&cpId=8888&gameCode=1000&ua=ua&lang="+ 1  + "&clientOs=1", null, 1);
							if (s != null) {
								if (s.equals("0")) {
									String url=ipAddress + "/account/gongfu/area.do?sid=" + SendMessage.sessionId + "&userId="
											+ SendMessage.userId + "&cpId=8888&gameCode=1000";
									save();
									NetActivity.netUrl=url;
									Intent intent = new Intent(MyActivity.instance, NetActivity.class);
									MyActivity.instance.startActivity(intent);
									MyActivity.instance.finish();
								} else {
									// Looper.prepare is needed because the Toast is created on
									// this worker thread rather than on the UI thread.
									Looper.prepare();
									Toast toast = Toast.makeText(MyActivity.instance, s, Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									pd.dismiss();// 结束进度框
									Looper.loop();
									LoginMenu.loginState = 1;
								}
							} else {
								Looper.prepare();
								Toast toast = Toast.makeText(MyActivity.instance, "登录失败", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								pd.dismiss();// 结束进度框
								Looper.loop();
							}
						}

					}
				};
				thread.start();
			}
		} else if (id == 2) {// 官网
			// Opens MyActivity.guanwang in the stock browser component, skipped for the same
			// channel that hides this button.
			if (ChannelSDK.curChannel == null || !ChannelSDK.curChannel.equals("com.ralrorix.channel.mi.MISDK")) {
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(MyActivity.guanwang));
				it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				MyActivity.instance.startActivity(it);
			}
		} else if (id == 3) {
			Bitmap b1 = getImageFromAssetsFile("m0/same/7.png");
			Bitmap b2 = getImageFromAssetsFile("m0/same/8.png");
			Bitmap b3 = getImageFromAssetsFile("m0/same/11.png");
			Alert a = new Alert() {
				@Override
				public void doId(int id) {
					instance.doId(id);
				}
			};
			a.init(new int[1], b1, b2, b3);
			alert.add(a);
		} else if (id == 4) {// 音乐
			Bitmap b1 = getImageFromAssetsFile("m0/same/24.png");
			Bitmap b2 = getImageFromAssetsFile("m0/same/23.png");
			Bitmap b3 = getImageFromAssetsFile("m0/same/14.png");
			SoundAlert a = new SoundAlert() {
				@Override
				public void doId(int id) {
					instance.doId(id);
				}
			};
			a.init(b1, b2, b3);
			alert.add(a);
		} else if (id == 5) {// 开始
			// Switches to the login form and rebuilds the buttons for it.
			loginState = 1;
			initScreen(false);
		} else if (id == 100) {
			input = false;
			moveOver = false;
			// Reached from the id 1 worker with its dialog still showing, so the request runs
			// directly on that thread; from a button press a new dialog and a thread with a one
			// second delay are created.
			if (pd != null && pd.isShowing()) {
				doLogin();
			} else {
				pd = new ProgressDialog(MyActivity.instance);
				pd.setMax(5000);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setMessage("登录中...");
				pd.show();// 显示进度框
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						doLogin();
					}
				};
				thread.start();
			}
		} else if (id == 101) {
			getBackMode = true;
			initBack();
		} else if (id == 102) {
			int aIndex = inputString[2].indexOf("@");
			int bindex = inputString[2].lastIndexOf(".");
			if (aIndex != -1 && bindex != -1 && bindex >= aIndex && bindex != inputString[2].length() - 1) {
				getBackMode = false;
				Bitmap b1 = getImageFromAssetsFile("m0/same/7.png");
				Bitmap b2 = getImageFromAssetsFile("m0/same/10.png");
				Bitmap b3 = getImageFromAssetsFile("m0/same/11.png");

				Alert a = new Alert() {
					@Override
					public void doId(int id) {
						instance.doId(id);
					}
				};
				a.init(new int[1], b1, b2, b3);
				alert.add(a);
			}
		} else if (id == 103) {
			getBackMode = false;
		} else if (id == 1000) {
			loginState = 0;
			initScreen(false);
		}
	}

	/**
	 * Must run off the UI thread because SendMessage.sendMsg is a network call; the account and
	 * password are URL-encoded with Uri.encode before being added to the query.
	 */
	public void doLogin() {
		String s = SendMessage.sendMsg(
				ipAddress + "/account/gongfu/login.do?&loginType=" + "1" + "&userId="
						+ IMEI + "&sid=" + SendMessage.sessionId + "&cpId=8888&gameCode=1000&ua=ua&lang="+ 1  + "&clientOs=1&email=" + Uri.encode(inputString[0]) + "&pwd=" + Uri.encode(inputString[1])
						+ "", null, 1);
		if (s != null) {
			// On success the credentials are saved and the area URL is handed to NetActivity
			// before this activity is finished.
			if (s.equals("0")) {
				String url=ipAddress + "/account/gongfu/area.do?sid=" + SendMessage.sessionId + "&userId="
						+ Uri.encode(SendMessage.userId) + "&cpId=8888&gameCode=1000";
				save();
				NetActivity.netUrl=url;
				Intent intent = new Intent(MyActivity.instance, NetActivity.class);
				MyActivity.instance.startActivity(intent);
				MyActivity.instance.finish();
			} else {
				Looper.prepare();
				Toast toast = Toast.makeText(MyActivity.instance, s, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				pd.dismiss();// 结束进度框
				Looper.loop();
			}
		} else {
			Looper.prepare();
			Toast toast = Toast.makeText(MyActivity.instance, "登录失败", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			pd.dismiss();// 结束进度框
			Looper.loop();
		}
	}

	/**
	 * Shows a spinner and, after a one second delay, posts a Message with what 1 and this view to
	 * MyActivity.mHandler; what happens next is up to that handler.
	 */
	public void getIMEIFromServer() {
		pd = new ProgressDialog(MyActivity.instance);
		pd.setMax(5000);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("联网获取信息中...");
		pd.show();// 显示进度框
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = instance;
				MyActivity.mHandler.sendMessage(msg);
			}
		}.start();
	}

	public void firstConnect() {
		initScreen(true);
	}

	/**
	 * Returns true only when there is an active network that reports connected; a WIFI type sets
	 * NetActivity.isWifi, which is never cleared here.
	 */
	public static boolean isNetworkAvailable(Context con) {
		ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
		} else {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				System.out.println("netinfo.getTypeName()=" + info.getTypeName());
				if (info.getTypeName().equals("WIFI")) {
					NetActivity.isWifi = true;
				}
				if (info.isConnected()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Ticks roughly 60 times a second and stops once loop is false or the hosting activity is
	 * finishing or has been replaced.
	 */
	@Override
	public void run() {
		// 所在的 MyActivity 结束或已被新的取代时，重绘线程停止
		while (loop && getContext() == MyActivity.instance && !MyActivity.instance.isFinishing()) {
			try {
				Thread.sleep(16);
				this.postInvalidate();
			} catch (Exception e) {
			}
			if (this.waitp > 0) {
				this.waitp--;
			}
			this.times++;
			if (this.times > 1000000) {
				this.times = 0;
			}
			if (this.passtime > 0) {
				this.passtime--;
				// The pending chunk is merged into the slot selected at this moment, as chosen by
				// inputIndex.
				if (this.passtime == 0) {
					String s = this.inputString[this.inputIndex];
					this.inputString[this.inputIndex] = s + pendingInput;
					this.pendingInput = "";
				}
			}
			if (this.waittime > 0) {
				this.waittime--;
			}
		}
	}

	private void fillRect(Canvas canvas, int x, int y, int w, int h) {
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + w, y + h, mPaint);
	}

	/**
	 * The black clear happens before the matrix is set; everything after it is drawn in 480x800
	 * design units.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		mPaint.setColor(Color.BLACK);
		fillRect(canvas, 0, 0, width, height);
		canvas.setMatrix(matrix);
		canvas.drawBitmap(bg, 0, 0, mPaint);
		if (loginState == 0) {
			if (title == null) {
				return;
			}
			// Title state: a title below y 20 rises 40 per frame, one above y 10 falls 40 per
			// frame, and the buttons are drawn only once it rests between 10 and 20 with no bounce
			// running.
			if (title.y >= 10 && bounceFrames <= 0) {
				if (title.y <= 20 && bounceFrames <= 0) {
					title.paint(canvas, mPaint);
					mPaint.setColor(0x80000000);
					fillRect(canvas, 0, 740, width,60);
					mPaint.setColor(Color.BLACK);
					for (int i = 0; i < this.all.length; i++) {
						if (this.all[i] != null) {
							this.all[i].paint(canvas, mPaint);
						}
					}
				} else {
					title.paint(canvas, mPaint);
					title.y -= 40;
				}
			} else {
				title.paint(canvas, mPaint);
				// 标题落下后按 bounceSteps 回弹
				if (this.bounceFrames > 0) {
					this.bounceFrames--;
					if (this.bounceFrames == 0) {
						title.y = 10;
					} else {
						title.y += bounceSteps[19 - this.bounceFrames];
					}
				} else {
					// Falling from -100 gives -60, -20, 20; passing 10 starts a 20 frame bounce
					// that ends with y snapped to 10.
					title.y += 40;
					if (title.y > 10) {
						this.bounceFrames = 20;
					}
				}
			}
		} else {
			// Form state: the title slides down 40 per frame until it is clamped at height minus
			// its image height plus 45.
			if (title.y < height - title.img.getHeight() + 45) {
				title.y += 40;
			} else {
				title.y = height - title.img.getHeight() + 45;
			}
			title.paint(canvas, mPaint);
			if (!getBackMode) {
				paintLogin(canvas);
			}
			mPaint.setColor(0x80000000);
			fillRect(canvas, 0, 740, width, 60);
			mPaint.setColor(Color.BLACK);
			// Only the three footer buttons are drawn here; buttons 3 to 5 are drawn by paintLogin
			// so they move with the panel.
			for (int i = 0; i < 3; i++) {
				this.all[i].paint(canvas, mPaint);
			}
			mPaint.setColor(Color.BLACK);
		}
		if (getBackMode) {
			drawBack(canvas);
		}
		// Alerts are drawn last, so they stay above the panels and buttons.
		for (int i = 0; i < alert.size(); i++) {
			Alert a = alert.elementAt(i);
			a.paint(canvas, mPaint);
		}
	}

	/**
	 * Slides the recovery panel down 30 per frame until it is clamped at 20, and keeps its buttons
	 * 90 px below the panel top.
	 */
	private void drawBack(Canvas canvas) {
		int sx = (width - backTitle.getWidth()) / 2;
		if (movetb >= 20) {
			movetb = 20;
			moveOver = true;
		} else {
			movetb += moveSpeed;
		}
		canvas.drawBitmap(backTitle, sx, movetb, mPaint);
		allBack[0].y = movetb + 90;
		allBack[1].y = movetb + 90;
		allBack[0].paint(canvas, mPaint);
		allBack[1].paint(canvas, mPaint);

		paintInputString(canvas, sx + 144, movetb + 31, inputString[2], true, 0);

	}

	/**
	 * Moves buttons 3 to 5 with the sliding panel each frame so their hit areas follow the
	 * animation.
	 */
	public void paintLogin(Canvas canvas) {
		int sx = (width - loginImage.getWidth()) / 2;
		if (movet <= 20) {
			movet = 20;
			moveOver = true;
		} else {
			movet -= moveSpeed;
		}
		canvas.drawBitmap(loginImage, sx, movet, mPaint);
		all[3].y = movet + 130;
		all[4].y = movet + 130;
		all[5].y = movet - 20;
		all[3].paint(canvas, mPaint);
		all[4].paint(canvas, mPaint);
		all[5].paint(canvas, mPaint);

		paintInputString(canvas, sx + 150, movet + 31, inputString[0], inputIndex == 0, 0);
		paintInputString(canvas, sx + 150, movet + 80, inputString[1], inputIndex == 1, 1);
	}

	/**
	 * A null slot is drawn as empty; a focused slot 1 also shows the pending chunk, and the cursor
	 * shows when times % 20 is 11 to 19, nine ticks out of twenty.
	 */
	public void paintInputString(Canvas canvas, int x, int y, String s, boolean focus, int index) {
		if (s == null) {
			s = "";
		}
		mPaint.setColor(Color.BLACK);
		if (focus) {
			if (index == 1) {
				s += pendingInput;
			}
			if (times % 20 > 10) {
				s += "|";// 闪烁
			}
			canvas.drawText(s, x, y + 22, mPaint);
		} else {
			canvas.drawText(s, x, y + 22, mPaint);
		}
	}

	/**
	 * Only ACTION_DOWN triggers a press; returning true keeps the rest of the gesture coming to
	 * this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pointerPressed((int) x, (int) y);
		}
		return true;
	}

	/**
	 * Overlap test of rectangle (sax, say, sw, sh) with (x, y, w, h): edges that only touch do not
	 * overlap horizontally (>=) but do count vertically (>); e.g. sax 10, sw 5, x 15 gives false.
	 */
	public static boolean isIntersection(int sax, int say, int sw, int sh, int x, int y, int w, int h) {
		if (sax <= x) {
			if (x - sax >= sw) {
				return false;
			} else {
				if (say <= y) {
					if (y - say > sh) {
						return false;
					} else {
						return true;
					}
				} else {
					if (say - y > h) {
						return false;
					} else {
						return true;
					}
				}
			}
		} else {
			if (sax - x >= w) {
				return false;
			} else {
				if (say <= y) {
					if (y - say > sh) {
						return false;
					} else {
						return true;
					}
				} else {
					if (say - y > h) {
						return false;
					} else {
						return true;
					}
				}
			}
		}
	}

	/**
	 * Touches are divided by the scale factors to get design coordinates, e.g. (360, 640) with ax
	 * 1.5 and ay 1.6 becomes (240, 400).
	 */
	public void pointerPressed(int x, int y) {
		float tempX = x, tempY = y;
		if (this.ax != 1.0f) {
			tempX /= this.ax;
		}

		if (this.ay != 1.0f) {
			tempY /= this.ay;
		}

		// An open alert takes every touch, so nothing under it can be pressed.
		if (alert.size() > 0) {
			int index = alert.size() - 1;
			Alert a = alert.get(index);
			a.isPressed((int) tempX, (int) tempY);
		} else {
			if (getBackMode) {
				for (int i = 0; i < allBack.length; i++) {
					if (allBack[i].isPressed((int) tempX, (int) tempY)) {
						return;
					}
				}
				for (int i = 0; i < all.length; i++) {
					if (all[i] != null) {
						if (all[i].isPressed((int) tempX, (int) tempY)) {
							return;
						}
					}
				}
				// In recovery mode a touch that hits no button focuses slot 2 and toggles the
				// keyboard, once the panel has settled.
				if (moveOver) {
					inputIndex = 2;
					input = true;
					inputmm = (InputMethodManager) MyActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} else {
				for (int i = 0; i < all.length; i++) {
					if (all[i] != null) {
						if (all[i].isPressed((int) tempX, (int) tempY)) {
							return;
						}
					}
				}
				if (loginState == 1) {
					if (moveOver) {
						// The field areas are 213x31 at y 51 and 101, matching the panel once it
						// rests at movet 20, where text is drawn at 51 and 100.
						if (isIntersection((int) tempX, (int) tempY, 2, 2, 134 + (width - loginImage.getWidth()) / 2, 51,
								213, 31)) {
							inputIndex = 0;
							input = true;
							inputmm = (InputMethodManager) MyActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputmm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						}
						if (isIntersection((int) tempX, (int) tempY, 2, 2, 134 + (width - loginImage.getWidth()) / 2, 101,
								213, 31)) {
							inputIndex = 1;
							input = true;
							inputmm = (InputMethodManager) MyActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputmm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							return;
						}
					}
				}
			}
		}

	}

	InputMethodManager inputmm;

	/**
	 * Stores both form fields and the current session id as JSON under one JFile key; load reads
	 * the same three properties back.
	 */
	public void save() {
		login.addProperty("login", inputString[0]);
		login.addProperty("psd", inputString[1]);
		login.addProperty("sid", SendMessage.sessionId);
		JFile.add_RMSStore("kungfu_ralrorix", JFile.encodeUTF(login.toString()));
	}

	public boolean load() {
		// All four slots are reset to empty strings first, so later appends and length checks
		// never meet a null slot even when nothing is stored.
		inputString[0] = "";
		inputString[1] = "";
		inputString[2] = "";
		inputString[3] = "";
		byte by[] = JFile.get_RMSStoreBytes("kungfu_ralrorix");
		if (by != null) {
			String s = JFile.decodeUTF(by);
			JsonParser jp = new JsonParser();
			login = (JsonObject) jp.parse(s);
			inputString[0] = login.get("login").getAsString();
			inputString[1] = login.get("psd").getAsString();
			inputString[3] = login.get("sid").getAsString();
			// Returns true only when both the account and password slots hold something other than
			// empty or the literal text "null".
			boolean flag = true;
			if (inputString[0].equals("null") || inputString[0].equals("")) {
				inputString[0] = "";
				flag = false;
			}
			if (inputString[1].equals("null") || inputString[1].equals("")) {
				inputString[1] = "";
				flag = false;
			}
			if (inputString[2].equals("null")) {
				inputString[2] = "null";
			}
			// The stored sid becomes the current session id used in later requests.
			SendMessage.sessionId = inputString[3];
			return flag;
		}
		return false;
	}
}
