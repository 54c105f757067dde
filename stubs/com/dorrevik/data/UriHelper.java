package com.dorrevik.data;

import com.dorrevik.Dorrevik;

/**
 * 渠道 SDK 请求参数的替身（stubs/）：附加在请求地址后的商户参数。
 */
public class UriHelper {

	public static String getParameters() {
		Dorrevik d = Dorrevik.getInstance();
		if (d == null)
			return "";
		return "&merchantId=" + d.merchantId + "&appId=" + d.appId + "&serverSeqNum=" + d.serverSeqNum;
	}
}
