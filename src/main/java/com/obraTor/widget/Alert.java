/*
 * A modal pop-up drawn over the login screen. init picks a one-button or two-button layout from
 * the image count. paint slides the box down from above the screen and bounces it, then paintAlert
 * dims the screen and draws the box. isPressed turns a touch into a close action or a button
 * press. A pressed button is drawn lower for four frames, and then paintAlert calls the subclass's
 * doId with that button's event id, so the action runs from drawing, not from the touch.
 */
package com.obraTor.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;

import com.obraTor.LoginMenu;
import com.obraTor.MyActivity;

public abstract class Alert {
	/**弹出的内容图框*/
	public Bitmap bg = null;
	/**弹出框提示内容*/
	public Bitmap content = null;
	/**弹出框提示按钮图片*/
	public Bitmap[] but = null;
	/**alert关闭按钮*/
	public Bitmap close = null;
	/**提示框图片绘制 位置修正*/
	public int y = 0;
	public int x = 0;
	/**保持提示框y坐标*/
	public int sy = 0;
	/**按照一个6个数一个按钮的矩阵放入按钮位置数据*/
	public int[][] button = null;
	/**弹出框回弹剩余帧数*/
	public int bounceFrames = 0;
	/**弹出框回弹每帧偏移*/
	public int bounceSteps[] = new int[] {
			2, 2, 2, 2, -2, -2, -2, -2 };

	public void init(int[] events, Bitmap... img) {
		// With three images, events is not read, so the single button's event id stays 0.
		if (img.length == 3) {
			bg = img[0];
			content = img[1];
			but = new Bitmap[1];
			// 0按钮x，1按钮y，2按钮宽，3按钮高，4按下动画计数，5事件id
			but[0] = img[2];
			button = new int[1][6];
			button[0][0] = 110;
			button[0][1] = 150;
			button[0][2] = img[2].getWidth();
			button[0][3] = img[2].getHeight();
			// Starting one box height above the top keeps the box fully off screen until paint
			// moves it down.
			sy = -bg.getHeight();
			x = (LoginMenu.width - bg.getWidth()) / 2;
			y = (LoginMenu.height - bg.getHeight()) / 2;
		} else if (img.length == 4) {
			bg = img[0];
			content = img[1];
			but = new Bitmap[2];
			// 0按钮x，1按钮y，2按钮宽，3按钮高，4按下动画计数，5事件id
			but[0] = img[2];
			but[1] = img[3];
			button = new int[2][6];
			button[0][0] = 17;
			button[0][1] = 150;
			button[0][2] = img[2].getWidth();
			button[0][3] = img[2].getHeight();
			button[0][5] = events[0];
			button[1][0] = 203;
			button[1][1] = 150;
			button[1][2] = img[3].getWidth();
			button[1][3] = img[3].getHeight();
			button[1][5] = events[1];
			sy = -bg.getHeight();
			x = (LoginMenu.width - bg.getWidth()) / 2;
			y = (LoginMenu.height - bg.getHeight()) / 2;
		}
		close = LoginMenu.getImageFromAssetsFile("m0/same/25.png");
	}

	/**
	 * Places the box at its resting position at once, so no drop or bounce is shown.
	 */
	public void noMove() {
		sy = y;
	}

	public void paint(Canvas g, Paint p) {
		int draw_sy = sy;
		// Each drop frame adds 60 to sy, so sy can pass y by up to 59. Passing y sets bounceFrames
		// to 9. Frames 8 down to 1 add bounceSteps[0..7], which sum to zero, and the frame that
		// reaches 0 snaps sy back to y.
		if (sy < y || bounceFrames > 0) {
			if (bounceFrames > 0) {// 更新渐变动画

				bounceFrames -= 1;
				if (bounceFrames == 0)
					sy = y;
				else
					sy += bounceSteps[8 - bounceFrames];
			} else {// 更新坠落动画
				sy += 60;
				if (sy > y) {
					bounceFrames = 9;
				}

			}
		} else
			draw_sy = y;
		paintAlert(g, p, x, draw_sy);
	}

	public void paintAlert(Canvas g, Paint p, int dx, int dy) {
		// REPLACE discards any clip the caller set, so the dimming covers the whole screen.
		g.clipRect(0,0,LoginMenu.width,LoginMenu.height,Region.Op.REPLACE);
		p.setStyle(Paint.Style.FILL);
		// Alpha 0x80 gives roughly half-transparent black.
		p.setColor(0x80000000);
		g.drawRect(0, 0, LoginMenu.width, LoginMenu.height, p);
		p.setColor(Color.BLACK);
		g.drawBitmap(bg, dx, dy, p);
		g.drawBitmap(content, dx + 16, dy + 16, p);
		for (int i = 0; i < button.length; i++) {
			if (button[i][4] > 0) {
				g.drawBitmap(but[i], button[i][0] + dx, button[i][1] + dy + 4, p);
				button[i][4] -= 1;
				if (button[i][4] == 0) {
					doId(button[i][5]);
				}
			} else
				g.drawBitmap(but[i], button[i][0] + dx, button[i][1] + dy, p);
		}
		// The close icon is drawn from the animated dy, but isPressed tests it against the resting
		// y.
		g.drawBitmap(close, dx+342, dy-30, p);
	}

	/**alert界面按下事件处理方法
	 *@param x 按下x坐标
	 *@param y 按下y坐标*/
	public boolean isPressed(int x, int y) {
		// The touch is widened to a 16x16 square centred on the point and tested against a 60x60
		// area at the close icon.
		if (LoginMenu.isIntersection(x - 8, y - 8, 16, 16,
				this.x+342, this.y-30, 60, 60)) {
			// Closing removes the last entry of LoginMenu.alert and is the only case that returns
			// true.
			LoginMenu.alert.remove(LoginMenu.alert.size() - 1);
			MyActivity.alertTime = false;
			return true;
		}
		for (int i = 0; i < button.length; i++) {
			if (LoginMenu.isIntersection(x - 8, y - 8, 16, 16,
					this.x + button[i][0], this.y + button[i][1],
					button[i][2], button[i][3])) {
				// Only the first matching button starts its four-frame countdown; paintAlert then
				// fires doId.
				button[i][4] = 4;
				break;
			}
		}
		return false;
	}

	/**alert按下events处理方法
	 *@param id events id，由init传入的int数组决定，按照适量顺序*/
	public abstract void doId(int id);
}
