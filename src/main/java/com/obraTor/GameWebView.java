package com.obraTor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.obraTor.widget.Alert;

/** 游戏网页，在网页上绘制加载进度与弹出框 */
public class GameWebView extends WebView {
	/** 网页加载进度 */
	public static int jindu = 0;
	/** 网页自身加载动画进度 */
	public static int pageJindu = 0;
	/** 首次加载中 */
	public static boolean first = true;
	/** 网页要求显示加载动画 */
	public static boolean show = false;
	Paint mPaint = new Paint();

	public GameWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(24);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		canvas.concat(LoginMenu.matrix);
		if (first) {
			paintBar(canvas, jindu, "加载中 " + jindu + "%");
		}
		if (show) {
			pageJindu = (pageJindu + 1) % 100;
			paintBar(canvas, pageJindu, "读取中...");
		}
		for (int i = 0; i < LoginMenu.alert.size(); i++) {
			Alert a = LoginMenu.alert.elementAt(i);
			a.paint(canvas, mPaint);
		}
		canvas.restore();
		if (first || show || LoginMenu.alert.size() > 0) {
			postInvalidate();
		}
	}

	private void paintBar(Canvas canvas, int progress, String text) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x80000000);
		canvas.drawRect(0, 360, 480, 440, mPaint);
		mPaint.setColor(Color.GREEN);
		canvas.drawRect(40, 400, 40 + 4 * progress, 420, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawText(text, 40, 390, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (LoginMenu.alert.size() == 0) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX() / LoginMenu.ax, y = event.getY() / LoginMenu.ay;
			LoginMenu.alert.get(LoginMenu.alert.size() - 1).isPressed((int) x, (int) y);
		}
		return true;
	}
}
