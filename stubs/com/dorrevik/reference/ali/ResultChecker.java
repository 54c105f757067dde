package com.dorrevik.reference.ali;

/**
 * 支付宝结果验签的替身（stubs/）：没有密钥，无法验签。
 */
public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;
	private String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	/** 替身没有密钥，回答参数无法验证 */
	public int checkSign() {
		return RESULT_INVALID_PARAM;
	}
}
