/*
 * Adapts one channel on the Dorrevik library. init stores the activity, sets MyActivity.guanwang
 * and gets the library instance that login and showPay use. On login success, the returned mid,
 * user type 9 and merchantId go to comeToGame; login errors are only printed. setToScreen takes
 * over screen setup: it shows a splash layout, swaps in the main layout after 4.5 seconds and
 * keeps MyActivity.alertTime true in between. showPay reads money, goodName and orderId from the
 * JSON and opens the payment dialog, whose callbacks only log.
 */
package com.ralrorix.channel.dl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.DorrevikError;
import com.google.gson.JsonObject;
import com.ralrorix.channel.FatherSDK;
import com.ralrorix.kungfu.dl.R;
import com.obraTor.LoginMenu;
import com.obraTor.MyActivity;

/**
 * 当乐渠道
 */
public class DLSDK extends FatherSDK {

	/**
	 * Redeclared here, so this class reads and sets its own act, while inherited FatherSDK code
	 * sees the parent field.
	 */
	public Activity act=null;

	private Dorrevik dorrevik;
	final String merchantId = "MERCHANT_ID";
	final String appId = "APP_ID";
	final String serverSeqNum = "1";
	final String appKey = "APP_KEY";
	public boolean init=false;


	/**
	 * 初始化当乐渠道
	 */
	@Override
	public void init(Activity act) {
		this.act=act;
		MyActivity.guanwang="http://bbs.9game.cn/forum-1301-1.html";  // 当前渠道的官网
		// login and showPay both use dorrevik, so this must run first. ChannelSDK calls it right
		// after creating the instance.
		dorrevik = Dorrevik.getInstance(act, merchantId, appId, serverSeqNum, appKey); //渠道的初始化代码
	}

	@Override
	public void login(Activity act) {
		this.act=act;
		dorrevik.openLoginDialog(act, new CallbackListener() {
			@Override
			public void onLoginSuccess(Bundle data) {
				//data保存用户信息等数据,请用正确的key值取出
				String mid = data.getString("dj_mid");
				String username = data.getString("dj_username");
				String nickname = data.getString("dj_nickname");
				System.out.println("mid:"+mid+"\n"+"username:"+username+"\n"+"nickname:"+nickname);

				// Sends user type 9 and reuses merchantId as the cpId passed to the account
				// server.
				comeToGame(mid, 9, merchantId);  //进入游戏
			}

			@Override
			public void onLoginError(DorrevikError error) {
				int errorCode = error.getMErrorCode();
				String errorMsg = error.getMErrorMessage();
				System.out.println("onLoginError:"+errorCode+"|"+errorMsg);
			}

			@Override
			public void onError(Error error) {
				String errorMessage = error.getMessage();
				System.out.println("onError:"+errorMessage);
			}
		});
	}

	@Override
	public boolean setToScreen(){
		initLogo();
		return true;
	}

	/**
	 * 当乐初始化Logo动画
	 */
	public void initLogo(){
		MyActivity.alertTime=true;	 //启动画面显示中
		act.setContentView(R.layout.splashscreen); 	// 显示启动画面
		Runnable r=new Runnable() {
			@Override
			public void run() {
				act.setContentView(R.layout.main_ralrorix); // 设置内容界面
				// 此处获取的id 为 main_ralrorix 的界面初始化
				LoginMenu sv = (LoginMenu) act.findViewById(R.id.sv); // 获取滑动组件
				MyActivity.alertTime=false;	 //启动画面完毕
			}
		};
		Handler h=new Handler();
		// Handler() binds to the calling thread's Looper, so the layout swap runs on that thread
		// after 4500 ms.
		h.postDelayed(r, 4500);  // 在4.5秒后运行 上述代码
	}


	// 支付接口
	@Override
	public void showPay(JsonObject jsonObject) {

		// money, goodName and orderId must all be present. Gson's get returns null for a missing
		// key, and the chained call then throws.
		float money=jsonObject.get("money").getAsFloat(); //金额
		String productName=jsonObject.get("goodName").getAsString();// 名称
		String extInfo =jsonObject.get("orderId").getAsString(); // 订单号

		//打开充值面板
		dorrevik.openPaymentDialog(act, money, productName,extInfo,new CallbackListener(){
			@Override
			public void onPaymentSuccess(String orderNo) {//充值成功回调，orderNo为订单号
				System.out.println("payment success! \n orderNo:"+orderNo);
			}

			@Override
			public void onPaymentError(DorrevikError error,String orderNo) {//充值出错回调，orderNo为订单号
				int errorCode = error.getMErrorCode();
				String errorMsg = error.getMErrorMessage();
				System.out.println("onPaymentError:"+errorCode+"|"+errorMsg+"\n orderNo:"+orderNo);
			}

			@Override
			public void onError(Error error) {
				System.out.println("onError:"+error.getMessage());
			}
		});

	}

}
