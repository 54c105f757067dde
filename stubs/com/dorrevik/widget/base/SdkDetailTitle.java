package com.dorrevik.widget.base;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 渠道 SDK 标题栏的替身（stubs/）：左边是返回按钮，右边是标题。
 */
public class SdkDetailTitle extends LinearLayout {
	private TextView mBack;
	private TextView mTitle;

	public SdkDetailTitle(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xFF1F6FB2);
		mBack = new TextView(context);
		mBack.setText("返回");
		mBack.setTextColor(Color.WHITE);
		mBack.setPadding(20, 20, 20, 20);
		addView(mBack);
		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		addView(mTitle);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setOnBackListener(View.OnClickListener listener) {
		mBack.setOnClickListener(listener);
	}
}
