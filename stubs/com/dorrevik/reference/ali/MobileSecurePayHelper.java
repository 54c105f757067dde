package com.dorrevik.reference.ali;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 支付宝安全支付检测的替身（stubs/）：只检查支付宝是否已安装。
 */
public class MobileSecurePayHelper {
	private Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	public boolean detectMobile_sp() {
		try {
			mContext.getPackageManager().getPackageInfo("com.alipay.android.app", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
