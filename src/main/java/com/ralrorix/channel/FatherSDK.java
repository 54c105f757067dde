/*
 * Base class for channel adapters. Each hook does nothing by default, so a subclass overrides only
 * what its channel needs. comeToGame is shared: after a channel login it shows a spinner and sends
 * the channel user to the account server's login endpoint through SendMessage. On the reply "0" it
 * points NetActivity at the area URL, starts it and finishes MyActivity.instance. Any other reply
 * is shown as a toast, and null shows a fixed failure toast. scanTime counts calls while logOK is
 * true and calls alertYoungMan once the count passes its limit.
 */
package com.ralrorix.channel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.obraTor.MyActivity;
import com.obraTor.NetActivity;
import com.obraTor.SendMessage;

/**
 * 子渠道统一父类
 *
 */
public class FatherSDK {

	//父类的成员 act
	public Activity act=null;

	public boolean logOK = false;			//是否登录成功
	public long time=0;			//防沉迷计数器

	/**
	 * 如果渠道自行设置屏幕 那么重写本函数      return true
	 * 默认 什么都不作为  return false
	 */
	public boolean setToScreen(){
		// Returning false makes ChannelSDK apply MyActivity's default screen setup.
		return false;
	}
	/**
	 * 初始化函数
	 */
	public void init(Activity act){
		this.act=act;
	}
	/**
	 * 防沉迷时间系数计算
	 */
	public void scanTime(){
		if(logOK){ //如果登陆成功
			time++;
			// The limit is 600*60*60 = 2,160,000. Because the counter resets before the alert, the
			// alert fires on every 2,160,001st call made while logOK is true.
			if(time>600*60*60){  //计数超过上限后提示
				time=0;
				alertYoungMan();
			}
		}
	}
	/**
	 * 防沉迷提示  --  默认什么都不做
	 */
	public void alertYoungMan(){

	}
	/**
	 * 关闭函数
	 */
	public void onDestroy() {


	}
	/**
	 * 登录接口
	 */
	public void login(Activity act) {


	}
	/**
	 * 充值接口
	 */
	public void showPay(JsonObject jsonObject) {


	}
	/**
	 * 切换用户提示
	 */
	public void showTip(Activity act){

	}
	/**
	 * 获取其它的SDK信息
	 */
	public void getOtherSDKMsg(){


	}

	/**
	 * 进入游戏大厅
	 * @param userId 渠道用户ID
	 * @param userType 用户类型
	 * @param cpId 渠道商户ID
	 */
	public void comeToGame(String userId,final int userType,final String cpId){

		// 显示 正在登录 组件
		final ProgressDialog progressDialog=new ProgressDialog(MyActivity.instance);
		//此方法设置进度最大刻度是5000
		progressDialog.setMax(5000);
		//此方法设置进度条风格，两种风格 1.风格「STYLE_HORIZONTAL」是显示一个进度条 2.风格「STYLE_SPINNER」转动进度条
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("登录中...");
		// Shown before the request. Each of the three result branches below dismisses it.
		progressDialog.show();

		TelephonyManager tm = (TelephonyManager) MyActivity.instance.getSystemService(Context.TELEPHONY_SERVICE);
		tm.getDeviceId();


		String urlStr = ChannelSDK.ipAddress+"/account/gongfu/login.do?&loginType=0&userId="
				+userId
				+"&sid="+SendMessage.sessionId+"&userType="+userType+"&cpId="+cpId+"&gameCode=1000&ua=ua&lang=1&clientOs=1";
		System.out.println(urlStr);
		final String msg=SendMessage.sendMsg(urlStr,null,1);
		System.out.println("登录地址="+msg);

		// Runs whatever the reply is, before the reply is checked.
		this.getOtherSDKMsg();  //获取其它渠道 信息

		//根据登录结果处理
		if(msg!=null){   							//有返回结果
			// Only the exact reply "0" means success. The area URL uses the static
			// SendMessage.userId, not the userId argument.
			if(msg.equals("0")){ 					//账号登录成功
				String serverAddress = ChannelSDK.ipAddress+"/account/gongfu/area.do?sid="+SendMessage.sessionId+"&userId="+
						SendMessage.userId+"&cpId="+cpId+"&gameCode=1000";
				progressDialog.dismiss();
				NetActivity.netUrl = serverAddress;
				Intent intent=new Intent(MyActivity.instance,NetActivity.class);
				MyActivity.instance.startActivity(intent);
				MyActivity.instance.finish(); //关闭当前界面
			}else{
				Toast toast = Toast.makeText(MyActivity.instance, msg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				progressDialog.dismiss();
			}
		}else{
			Toast toast = Toast.makeText(MyActivity.instance, "登录失败", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			progressDialog.dismiss();
		}
	}

}
