package com.dorrevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.dorrevik.util.Util;
import com.dorrevik.widget.pay.ChargeDialog;

/**
 * 渠道 SDK 入口的替身（stubs/）：真正的登录与计费服务不可用。
 * 登录只是一个输入用户名的对话框；支付打开项目自己的 ChargeDialog，付款页地址是本替身的设置 paymentUrl。
 */
public class Dorrevik {
	/** 登录名为空时的错误码 */
	public static final int ERROR_EMPTY_NAME = 101;
	/** 支付页地址（替身的设置） */
	public static String paymentUrl = "http://127.0.0.1:8080/pay";
	private static Dorrevik instance;
	public String merchantId, appId, serverSeqNum, appKey;

	public static Dorrevik getInstance(Activity act, String merchantId, String appId, String serverSeqNum, String appKey) {
		if (instance == null)
			instance = new Dorrevik();
		instance.merchantId = merchantId;
		instance.appId = appId;
		instance.serverSeqNum = serverSeqNum;
		instance.appKey = appKey;
		return instance;
	}

	public static Dorrevik getInstance() {
		return instance;
	}

	/** 输入用户名登录；替身没有会员号，mid、用户名与昵称都是输入的名字 */
	public void openLoginDialog(final Activity act, final CallbackListener listener) {
		final EditText name = new EditText(act);
		new AlertDialog.Builder(act).setTitle("登录").setView(name)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String user = name.getText().toString().trim();
						if (user.length() == 0) {
							listener.onLoginError(new DorrevikError(ERROR_EMPTY_NAME, "用户名不能为空"));
							return;
						}
						Util.saveToSharedPreferences(act, "dj_mid", user);
						Util.saveToSharedPreferences(act, "dj_nickname", user);
						Bundle data = new Bundle();
						data.putString("dj_mid", user);
						data.putString("dj_username", user);
						data.putString("dj_nickname", user);
						listener.onLoginSuccess(data);
					}
				}).show();
	}

	/** 打开充值面板，extInfo 作为订单号保存 */
	public void openPaymentDialog(Activity act, float money, String productName, String extInfo, CallbackListener listener) {
		Util.saveToSharedPreferences(act, "orderNo", extInfo);
		new ChargeDialog(act, paymentUrl, ChargeDialog.PAYMENT_MODULE_NAME, extInfo, money, 0, productName, listener).show();
	}
}
