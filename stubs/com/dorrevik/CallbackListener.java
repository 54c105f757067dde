package com.dorrevik;

import android.os.Bundle;

/**
 * 渠道 SDK 回调的替身（stubs/）：各回调默认什么都不做，由调用方按需重写。
 */
public class CallbackListener {

	public void onLoginSuccess(Bundle data) {
	}

	public void onLoginError(DorrevikError error) {
	}

	public void onError(Error error) {
	}

	public void onPaymentSuccess(String orderNo) {
	}

	public void onPaymentError(DorrevikError error, String orderNo) {
	}
}
