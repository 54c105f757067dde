/*
 * A sound-settings pop-up that keeps Alert's drop and bounce but draws only its own images, with
 * no dimming or close icon. A touch on the speaker area toggles Sound.close, and a touch on the
 * button area makes it sink for four frames before doId(0).
 */
package com.obraTor.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.obraTor.LoginMenu;
import com.obraTor.MyActivity;
import com.obraTor.Sound;

public abstract class SoundAlert extends Alert {

	public int t = 0;

	public void init(Bitmap... img) {
		// The array itself becomes but: the box, the sound-on mark, then the button.
		but = img;
		bg = but[0];
		sy = -bg.getHeight();
		x = (LoginMenu.width - bg.getWidth()) / 2;
		y = (LoginMenu.height - bg.getHeight()) / 2;
	}

	@Override
	public void paintAlert(Canvas g, Paint p, int dx, int dy) {
		g.drawBitmap(but[0], dx, dy, p);
		if (!Sound.close)
			g.drawBitmap(but[1], dx + 52, dy + 37, p);
		if (t > 0) {
			g.drawBitmap(but[2], dx + 113, dy + 99, p);
			t -= 1;
			if (t == 0) {
				doId(0);
			}
		} else
			g.drawBitmap(but[2], dx + 113, dy + 95, p);
	}

	@Override
	public boolean isPressed(int x, int y) {
		if (LoginMenu.isIntersection(this.x + 46, this.y + 24, 66, 66, x, y,
				2, 2)) {
			// Sound 1 plays when switching on, and the sound is closed when switching off, before
			// the flag flips.
			if (Sound.close) {
				MyActivity.sound.play(1);
			} else {
				MyActivity.sound.close();
			}
			Sound.close=!Sound.close;
		}
		if (LoginMenu.isIntersection(this.x + 113, this.y + 95, 151, 53, x, y,
				2, 2))
		{
			t = 4;
		}
		// This always returns false, even after a hit.
		return false;
	}
	
	@Override
	public abstract void doId(int id);
}
