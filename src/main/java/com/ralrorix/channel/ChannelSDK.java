/*
 * Picks the first class in sdkName that loads and instantiates as the channel adapter, then
 * forwards screen setup, login, payment, tip and shutdown calls to it. The constructor runs the
 * search and passes the activity to the adapter's init. If no class loads, sdk stays null and the
 * forwarding calls do nothing, except setToScreen, which falls back to MyActivity's default.
 */
package com.ralrorix.channel;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.obraTor.MyActivity;

/**
 * 统一渠道SDK中转
 *
 */
public class ChannelSDK {

	public static String ipAddress="http://account.channel-host.example";

	public static int channelId=0;//参数： 渠道ID  默认为 0

	//渠道类名
	public static String curChannel=null;
	// 依次检索获取代码
	public static String [] sdkName={
		"com.ralrorix.channel.uc.UCSDK",
		"com.ralrorix.channel.mi.MISDK",
		"com.ralrorix.channel.wandj.WDJSDK",
		"com.ralrorix.channel.g360.Q360SDK",
		"com.ralrorix.channel.zs91.ZS91SDK",
		"com.ralrorix.channel.dl.DLSDK",
		"com.ralrorix.channel.jf.JFSDK",
		"com.ralrorix.channel.may.MMYSDK",
	};

	public Activity act=null;

	public FatherSDK sdk=null; //渠道实例

	public boolean init=false; //是否初始化完毕

	/**
	 * 构造函数
	 */
	public ChannelSDK(Activity act) {
		this.act=act; //当前主Activity
		// Order decides the channel: the loop stops at the first class that loads, so an earlier
		// entry wins over any later one.
		for(int i=0;i<sdkName.length;i++){
			Object object=getThisClass(sdkName[i]); //类名
			if(object!=null){
				sdk=(FatherSDK)object;
				sdk.init(act); //把主act传递给 子实例中
				break;
			}
		}
	}

	/**
	 * 通过类名找 子实例
	 */
	public static Object getThisClass(String str){
		Object object=null;
		try {
			Class<?> clazz = Class.forName(str);
			// A public no-argument constructor is needed. Any failure is caught and returns null,
			// so curChannel changes only on success.
			object = clazz.newInstance();
			curChannel = str; //获取当前渠道类名
		} catch (Exception e) {
			System.out.println("没有找到 - 类- "+str+".java");
		}
		return object;
	}

	/**
	 * 由当前渠道设置屏幕，渠道不处理时使用默认设置
	 */
	public void setToScreen(){
		// A channel that returns true replaces the default. With no sdk, short-circuit evaluation
		// skips the call.
		if(sdk==null || !sdk.setToScreen()) //如果没有初始化sdk  或是 渠道不处理屏幕设置
			MyActivity.setToScreen(act);	//  默认设置屏幕
	}
	//关闭渠道
	public void onDestroy() {
		if(sdk!=null)
			sdk.onDestroy();
	}
	//登录接口
	public void login() {
		if(sdk!=null)
			sdk.login(act);
	}
	//提交各大渠道的充值接口
	public void showPay(JsonObject jsonObject){
		if(sdk!=null)
			sdk.showPay(jsonObject); //需要不同的渠道来写
	}
	//切换用户提示
	public void showTip(Activity act) {
		if(sdk!=null)
			sdk.showTip(act);
	}

}
