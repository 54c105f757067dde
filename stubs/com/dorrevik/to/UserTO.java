package com.dorrevik.to;

/**
 * 渠道 SDK 用户信息的替身（stubs/）：登录的用户。
 */
public class UserTO {
	public String mid;
	public String nickName;
}
