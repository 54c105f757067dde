package com.dorrevik.util;

import android.util.Log;

/**
 * 渠道 SDK 日志工具的替身（stubs/）。
 */
public class LogUtil {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
