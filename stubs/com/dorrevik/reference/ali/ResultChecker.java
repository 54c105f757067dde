package com.dorrevik.reference.ali;

/**
 * 支付宝结果验签的替身（stubs/）：没有密钥，无法验签。
 */
public class ResultChecker {
	/** 参数无法验证（不是验签失败的 1） */
	public static final int RESULT_INVALID_PARAM = 0;

	public ResultChecker(String content) {
	}

	public int checkSign() {
		return RESULT_INVALID_PARAM;
	}
}
