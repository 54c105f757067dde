package com.ralrorix.social;

import android.app.Activity;

/** 分享平台，本渠道没有分享系统 */
public class RalrorixSocial {
	public static boolean hasShare = false;

	public RalrorixSocial(Activity act) {
	}
}
