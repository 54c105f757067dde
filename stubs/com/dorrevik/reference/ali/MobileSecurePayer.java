package com.dorrevik.reference.ali;

import android.app.Activity;
import android.os.Handler;

/**
 * 支付宝安全支付的替身（stubs/）：计费服务不可用，从不付款，总是回答未支付。
 */
public class MobileSecurePayer {
	/** 未支付（用户中途取消）的交易状态 */
	public static final String UNPAID = "resultStatus={6001};memo={未支付};result={}";

	public boolean pay(String orderInfo, Handler callback, int what, Activity context) {
		callback.sendMessage(callback.obtainMessage(what, UNPAID));
		return true;
	}
}
