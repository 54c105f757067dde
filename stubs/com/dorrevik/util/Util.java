package com.dorrevik.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorrevik.to.UserTO;

/**
 * 渠道 SDK 工具类的替身（stubs/）：尺寸、按名称查找资源、SDK 自己的保存数据与网络检测。
 */
public class Util {
	private static final String PREFERENCES = "dorrevik";

	/** 登录的用户 */
	public static UserTO getUserTO(Context context) {
		UserTO user = new UserTO();
		user.mid = getFromSharedPreferences("dj_mid", context);
		user.nickName = getFromSharedPreferences("dj_nickname", context);
		return user;
	}

	public static int getTextSize(Context context, int size) {
		return getInt(context, size);
	}

	/** 按屏幕密度换算的尺寸 */
	public static int getInt(Context context, int size) {
		return (int) (size * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getColor(Context context, String name) {
		return context.getResources().getColor(getId(context, name, "color"));
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getFromSharedPreferences(String key, Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void saveToSharedPreferences(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/** 是否有可用的网络 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
