package com.obraTor.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.obraTor.LoginMenu;

public abstract class Button {
	public Bitmap img = null;
	public int x = 0;
	public int y = 0;
	// 展示用动画计数器
	public int pressed = 0;
	public boolean focus = true;
	public int id = 0;

	public Button(int id) {
		this.id = id;
	}

	/**
	 * 屏幕展示方法
	 *@param g 画布
	 *@param p 绘图画笔*/
	public void paint(Canvas g, Paint p) {
		// After a hit, the image is drawn 3px lower for 4 paints. doId runs on the fourth.
		if (pressed > 0) {
			pressed -= 1;
			g.drawBitmap(img,x,y+3,p);
			if (pressed == 0) {
				doId(id);
			}
		} else {
			g.drawBitmap(img,x,y,p);
		}
	}

	/**
	 * 矩形捡测方法 检测点击范围是否点击到按钮
	 * 
	 * @param x
	 *            待检测点x坐标
	 * @param y
	 *            待检测点y坐标
	 */
	public boolean isPressed(int x, int y) {
		// The touch is tested as a 2x2 box at the point.
		if (LoginMenu.isIntersection(x, y, 2, 2, this.x, this.y,
				img.getWidth(), img.getHeight())) {
			pressed = 4;
			return true;
		} else
			return false;
	}
	
	/**按钮按下事件处理 
	 *@param id 事件id 相关事件相互关联*/
	public abstract void doId(int id);
}
