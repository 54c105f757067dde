package com.dorrevik;

/**
 * 渠道 SDK 错误信息的替身（stubs/）：错误码与错误说明。
 */
public class DorrevikError {
	private int mErrorCode;
	private String mErrorMessage;

	public DorrevikError(int errorCode, String errorMessage) {
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
	}

	public int getMErrorCode() {
		return mErrorCode;
	}

	public String getMErrorMessage() {
		return mErrorMessage;
	}
}
