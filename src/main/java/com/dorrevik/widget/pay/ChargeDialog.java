/*
 * Shows a full-screen payment dialog with an account summary panel above a WebView that loads the
 * given page. Links the page navigates to are routed in DJWebViewClient: a finish link reports
 * success to the CallbackListener, a quick-pay link fetches order parameters over HTTP and hands
 * them to MobileSecurePayer, and other links open in place or in the system browser. The payer
 * posts its result to mHandler, which parses the status and may call the same success path. A
 * package-install receiver, registered in onCreate and unregistered on dismiss, retries a stored
 * payment once the external payment app package is installed.
 */
package com.dorrevik.widget.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.CallbackListener;
import com.dorrevik.DorrevikError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.reference.ali.BaseHelper;
import com.dorrevik.reference.ali.MobileSecurePayHelper;
import com.dorrevik.reference.ali.MobileSecurePayer;
import com.dorrevik.reference.ali.ResultChecker;
import com.dorrevik.to.UserTO;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.base.SdkDetailTitle;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class ChargeDialog extends Dialog {

	/**
	 * Compared with moduleName in doCloseCallback; only when they match does closing report a
	 * cancelled payment.
	 */
	public static final String PAYMENT_MODULE_NAME = "PAYMENT_MODULE_NAME";
	
	private LinearLayout mContent;
	private SdkDetailTitle mTitle;
    /**
     * Start page for the WebView; its host also decides which later links stay inside the WebView.
     */
    private String url;
    private CallbackListener listener;
    private String moduleName;
    /**
     * Order id passed to onPaymentSuccess, which is separate from the order number doCloseCallback
     * reads from shared preferences.
     */
    private String mOrder;
    
    /**
     * Always a DJWebViewClient; mHandler casts it back to reach dealPaymentCallback.
     */
    private WebViewClient webViewClient;
    private WebView webView;
    
    private TextView mUserTextView;
    private TextView mMerchandiseTextView;
    private TextView mPaymentOnAccount;
    private TextView mStillNeedToConsumeTextView;
    private TextView mBalanceTextView;
    

	private UserTO mUser;
    
    /**
     * Balance in the same unit as mMoney * 100, which setUpInfo subtracts from the price.
     */
    private int balance;
    /**
     * Price in the larger currency unit; setUpInfo multiplies it by 100 to get the balance unit,
     * matching the 1:100 rate shown on screen.
     */
    private float mMoney;
    private String productName;
    
    private static final String TAG = ChargeDialog.class.getSimpleName();
    
	/**
	 * Shared fill-parent layout params, applied only to the WebView.
	 */
	private static final FrameLayout.LayoutParams FILL =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
	private RelativeLayout mInfoRL;

    /**
     * Field initializers such as mHandler and the receiver run before this body, so mContext must
     * be set here before Util.getUserTO and any later use.
     */
    public ChargeDialog(Context context, String url, String moduleName, String order, float needMoney, int balance, String productName, CallbackListener listener) {
        super(context);
        mContext = context;
        this.url = url;
        this.moduleName = moduleName;
        this.listener = listener;
        this.mMoney = needMoney;
        this.balance = balance;
        this.productName = productName;
        this.mOrder = order;
        // DJWebViewClient builds its ProgressDialog from getContext(), which is already valid
        // after super(context).
        webViewClient = new DJWebViewClient();
        mUser = Util.getUserTO(mContext);
    }

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this
        // precedes addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        
        mContent = new LinearLayout(getContext());
        mContent.setOrientation(LinearLayout.VERTICAL);
        
        // The three calls add their views to the vertical mContent in this order, which fixes the
        // title, summary, web page stacking.
        setUpTitle();
        setUpInfo();
        setUpWebView();

        getContext().setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen); 
        addContentView(mContent,new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        
        // ACTION_PACKAGE_ADDED intents carry a package: data URI, so the filter needs the
        // "package" scheme or it would never match.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        mContext.registerReceiver(mPackageInstallationListener, filter);
        // Unregistering on dismiss pairs with the registration above; every close path calls
        // dismiss.
        setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				mContext.unregisterReceiver(mPackageInstallationListener);
			}
        });
	}


	/**
	 * Builds five label/value rows in a RelativeLayout, each value aligned right of its label by
	 * id, plus a collapse indicator; the merchandise and still-need rows start hidden.
	 */
	private void setUpInfo() {
		mInfoRL = new RelativeLayout(mContext);
		int textSize = Util.getTextSize(mContext, 22);
        
		TextView mBeforeUserTextView = new TextView(mContext);
		mBeforeUserTextView.setTextSize(textSize);
		mBeforeUserTextView.setTextColor(Util.getColor(mContext, "info_text"));
		// Ids 1001 to 1006 are only used as anchors for the RelativeLayout rules below, so they
		// must stay unique within mInfoRL.
		mBeforeUserTextView.setId(1001);
		mBeforeUserTextView.setText("当前账户：");
		LayoutParams lp_1b = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int marginLeft = Util.getInt(mContext, 35);
		int marginTop = Util.getInt(mContext, 25);
		int marginBottom = Util.getInt(mContext, 10);
		int marginRight = Util.getInt(mContext, 25);
		lp_1b.leftMargin = marginLeft;
		lp_1b.topMargin = marginTop;
		mBeforeUserTextView.setLayoutParams(lp_1b);
		mInfoRL.addView(mBeforeUserTextView);
		

		mUserTextView = new TextView(mContext);
		mUserTextView.setTextSize(textSize);
		mUserTextView.setEms(20);
		mUserTextView.setEllipsize(TextUtils.TruncateAt.END);
		mUserTextView.setSingleLine(true);
		mUserTextView.setTextColor(Util.getColor(mContext, "info_text"));
		mUserTextView.setText(mUser.nickName + "(" + mUser.mid + ")");
		LayoutParams lp_2b = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_2b.addRule(RelativeLayout.ALIGN_TOP, 1001);
		lp_2b.addRule(RelativeLayout.RIGHT_OF, 1001);
		mUserTextView.setLayoutParams(lp_2b);
		mInfoRL.addView(mUserTextView);
		
		TextView mBeforeBalanceTextView = new TextView(mContext);
		mBeforeBalanceTextView.setTextSize(textSize);
		mBeforeBalanceTextView.setTextColor(Util.getColor(mContext, "info_text"));
		mBeforeBalanceTextView.setId(1002);
		mBeforeBalanceTextView.setText("账户余额：");
		LayoutParams lp_3b = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_3b.addRule(RelativeLayout.BELOW, 1001);
		lp_3b.leftMargin = marginLeft;
		mBeforeBalanceTextView.setLayoutParams(lp_3b);
		mInfoRL.addView(mBeforeBalanceTextView);
		mBalanceTextView = new TextView(mContext);
		mBalanceTextView.setTextSize(textSize);
		mBalanceTextView.setId(1006);
		mBalanceTextView.setTextColor(Util.getColor(mContext, "info_text"));
		mBalanceTextView.setText(balance + "个乐豆");
		LayoutParams lp_4b = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_4b.addRule(RelativeLayout.ALIGN_TOP, 1002);
		lp_4b.addRule(RelativeLayout.RIGHT_OF, 1002);
		mBalanceTextView.setLayoutParams(lp_4b);
		mInfoRL.addView(mBalanceTextView);
		TextView mAfterBalanceTextView = new TextView(mContext);
		mAfterBalanceTextView.setTextSize(textSize);
		mAfterBalanceTextView.setText(" （1元=100乐豆）");
		mAfterBalanceTextView.setTextColor(Util.getColor(mContext, "info_hint_text"));
		LayoutParams lp_4c = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_4c.addRule(RelativeLayout.ALIGN_TOP, 1006);
		lp_4c.addRule(RelativeLayout.RIGHT_OF, 1006);
		mAfterBalanceTextView.setLayoutParams(lp_4c);
		mInfoRL.addView(mAfterBalanceTextView);
		
		TextView mBeforeMerchandiseTextView = new TextView(mContext);
		mBeforeMerchandiseTextView.setTextSize(textSize);
		mBeforeMerchandiseTextView.setTextColor(Util.getColor(mContext, "info_text"));
		mBeforeMerchandiseTextView.setId(1003);
		mBeforeMerchandiseTextView.setText("购买商品：");
		LayoutParams lp_5b = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_5b.addRule(RelativeLayout.BELOW, 1002);
		lp_5b.leftMargin = marginLeft;
		mBeforeMerchandiseTextView.setLayoutParams(lp_5b);
		mInfoRL.addView(mBeforeMerchandiseTextView);
		mMerchandiseTextView = new TextView(mContext);
		mMerchandiseTextView.setTextSize(textSize);
		mMerchandiseTextView.setTextColor(Util.getColor(mContext, "info_text"));
		// Example: mMoney 1.5 gives Math.round(150.0) = 150, shown as the product price in the
		// balance unit.
		mMerchandiseTextView.setText(productName + " " + "价值" + Math.round(mMoney*100) + "乐豆");
		LayoutParams lp_6b = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_6b.addRule(RelativeLayout.ALIGN_TOP, 1003);
		lp_6b.addRule(RelativeLayout.RIGHT_OF, 1003);
		mMerchandiseTextView.setLayoutParams(lp_6b);
		mInfoRL.addView(mMerchandiseTextView);
		TextView mBeforeStillNeedToConsumeTextView = new TextView(mContext);
		mBeforeStillNeedToConsumeTextView.setTextSize(textSize);
		mBeforeStillNeedToConsumeTextView.setTextColor(Util.getColor(mContext, "info_text"));
		mBeforeStillNeedToConsumeTextView.setId(1004);
		mBeforeStillNeedToConsumeTextView.setText("还需消费：");
		LayoutParams lp_7b = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_7b.addRule(RelativeLayout.BELOW, 1003);
		lp_7b.leftMargin = marginLeft;
		mBeforeStillNeedToConsumeTextView.setLayoutParams(lp_7b);
		mInfoRL.addView(mBeforeStillNeedToConsumeTextView);
		mStillNeedToConsumeTextView = new TextView(mContext);
		mStillNeedToConsumeTextView.setTextSize(textSize);
		mStillNeedToConsumeTextView.setTextColor(Util.getColor(mContext, "info_text"));
		// Example: price 1.5 and balance 30 give Math.round(150 - 30) = 120; nothing clamps the
		// result, so a balance above the price shows a negative figure.
		mStillNeedToConsumeTextView.setText(Math.round(mMoney*100-balance) + "乐豆");
		LayoutParams lp_8b = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_8b.addRule(RelativeLayout.ALIGN_TOP, 1004);
		lp_8b.addRule(RelativeLayout.RIGHT_OF, 1004);
		mStillNeedToConsumeTextView.setLayoutParams(lp_8b);
		mInfoRL.addView(mStillNeedToConsumeTextView);
		
		TextView mBeforePaymentOnAccount = new TextView(mContext);
		mBeforePaymentOnAccount.setTextSize(textSize);
		mBeforePaymentOnAccount.setTextColor(Util.getColor(mContext, "info_text"));
		mBeforePaymentOnAccount.setId(1005);
		mBeforePaymentOnAccount.setText("应付金额：");
		LayoutParams lp_9b = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_9b.addRule(RelativeLayout.BELOW, 1004);
		mBeforePaymentOnAccount.setLayoutParams(lp_9b);
		// The margin is set after setLayoutParams but on the same params object, so it still
		// applies at layout time.
		lp_9b.leftMargin = marginLeft;
		mInfoRL.addView(mBeforePaymentOnAccount);
		mPaymentOnAccount = new TextView(mContext);
		mPaymentOnAccount.setTextSize(textSize);
		mPaymentOnAccount.setTextColor(Util.getColor(mContext, "info_text"));
		// Same difference converted back: 120 / 100.0 = 1.2, appended as the amount to pay.
		mPaymentOnAccount.setText(Math.round(mMoney*100-balance)/100.0
					+ "元");
		LayoutParams lp_10b = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_10b.addRule(RelativeLayout.ALIGN_TOP, 1005);
		lp_10b.addRule(RelativeLayout.RIGHT_OF, 1005);
		mPaymentOnAccount.setLayoutParams(lp_10b);
		mInfoRL.addView(mPaymentOnAccount);
		RelativeLayout mExpandButton = new RelativeLayout(mContext);
		mExpandButton.setBackgroundResource(Util.getDrawableId(mContext, "dcn_retract"));
		RelativeLayout.LayoutParams exp_lp = new LayoutParams(Util.getInt(mContext, 20), Util.getInt(mContext, 10));
		exp_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		exp_lp.addRule(RelativeLayout.ALIGN_TOP, 1001);
		exp_lp.rightMargin = marginRight;
		exp_lp.topMargin = Util.getInt(mContext, 8);
		mExpandButton.setLayoutParams(exp_lp);
		mInfoRL.addView(mExpandButton);
		
		
		LayoutParams info_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		info_lp.bottomMargin = marginBottom;
		mInfoRL.setPadding(0, 0, marginRight, marginBottom);
		mInfoRL.setLayoutParams(info_lp);
		mContent.addView(mInfoRL);
		mBeforeMerchandiseTextView.setVisibility(View.GONE);
		mMerchandiseTextView.setVisibility(View.GONE);
		mBeforeStillNeedToConsumeTextView.setVisibility(View.GONE);
		mStillNeedToConsumeTextView.setVisibility(View.GONE);
		// Overrides the background set at creation so the indicator matches the collapsed initial
		// state.
		mExpandButton.setBackgroundResource(Util.getDrawableId(mContext, "dcn_expand"));
		// Tapping anywhere on the panel toggles the two hidden rows and swaps the indicator image,
		// then flips isExpanded.
		mInfoRL.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(isExpanded){
					mBeforeMerchandiseTextView.setVisibility(View.GONE);
					mMerchandiseTextView.setVisibility(View.GONE);
					mBeforeStillNeedToConsumeTextView.setVisibility(View.GONE);
					mStillNeedToConsumeTextView.setVisibility(View.GONE);
					mExpandButton.setBackgroundResource(Util.getDrawableId(mContext, "dcn_expand"));
				}else {
					mBeforeMerchandiseTextView.setVisibility(View.VISIBLE);
					mMerchandiseTextView.setVisibility(View.VISIBLE);
					mBeforeStillNeedToConsumeTextView.setVisibility(View.VISIBLE);
					mStillNeedToConsumeTextView.setVisibility(View.VISIBLE);
					mExpandButton.setBackgroundResource(Util.getDrawableId(mContext, "dcn_retract"));
				}
				
				isExpanded = !isExpanded;
			}
			
		});
	}


	/**
	 * Starts false to match the rows hidden at the end of setUpInfo.
	 */
	private boolean isExpanded = false;


	/**
	 * Creates the WebView, installs the clients and the JavaScript bridge, starts loading url, and
	 * appends it below the summary panel.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {
        webView = new WebView(getContext());
        webView.setBackgroundColor(Color.WHITE);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setLayoutParams(FILL);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.setWebChromeClient(new WebChromeClient() {
            // Confirms every alert immediately and returns true, so no alert dialog is ever shown.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                result.confirm();
                return true;
            }

            // Mirrors each loaded page title into the header.
            @Override
            public void onReceivedTitle(WebView view, String title) {
            	if(mTitle!=null){ mTitle.setTitle(title); }
            }
        });
        webView.setWebViewClient(webViewClient);
        webView.requestFocus();
        // Page scripts reach AndroidBridge through the global name "android".
        webView.addJavascriptInterface(new AndroidBridge(), "android");
        webView.loadUrl(url);
        
        WebSettings ws = webView.getSettings();
        ws.setAllowFileAccess(true);
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(false);
        ws.setDomStorageEnabled(true);
        mContent.addView(webView);
	}
	
	/**
	 * Creates the header; its back control closes the dialog, clears and destroys the WebView,
	 * then reports cancellation.
	 */
	private void setUpTitle(){
		mTitle = new SdkDetailTitle(getContext());
        mTitle.setOnBackListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
				webView.clearCache(true);
				webView.destroy();
				doCloseCallback(v.getContext());
		        try {
					// Calls Object.finalize directly; any Throwable is only printed.
					finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
        });
        mTitle.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mContent.addView(mTitle);
        mContent.setBackgroundColor(Color.WHITE);
	}
	
    /**
     * Only the first back key event of a press is handled, so auto-repeat does not close or report
     * twice; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dismiss();
            webView.destroy();
            doCloseCallback(getContext());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 当点击返回后，所需逻辑处理
     * @param context
     */
    public void doCloseCallback(Context context){
		// Error code 103 with the order number stored under "orderNo" is sent only for the payment
		// module.
		if(PAYMENT_MODULE_NAME.equals(moduleName)){
			DorrevikError error = new DorrevikError(103,"用户取消支付");
			String orderNo = Util.getFromSharedPreferences("orderNo", context);
			listener.onPaymentError(error, orderNo);
		}
    }
    
   /**
    * Handles WebView navigation and page events, showing a loading dialog between page start and
    * finish.
    */
   private class DJWebViewClient extends WebViewClient{
       private ProgressDialog progressDialog = new ProgressDialog(getContext());
       public DJWebViewClient(){
           progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
           progressDialog.setCanceledOnTouchOutside(false);
           progressDialog.setMessage("加载中...");
       }
       /**
        * Checks run in order: payment-finish link, quick-pay link, same host as the start page,
        * then anything else; every branch ends up returning true.
        */
       @Override
       public boolean shouldOverrideUrlLoading(WebView view, String url) {
           super.shouldOverrideUrlLoading(view, url);
           LogUtil.e(TAG, "ChargeDialog, url = " + url);
           boolean isOverRide = true;
           Context context = view.getContext();
           if(url.startsWith("djconnect://payment_finish")){
        	   isOverRide = dealPaymentCallback(context, url);
           } else if(url.startsWith(ALIPAY_PREFIX)) {
        	   checkAliInstalled();
        	   isOverRide = executeAliParameters(context, view, url);
           }else if(TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(ChargeDialog.this.url).getHost())){
               view.loadUrl(url);
           }else{
               // 站外的网页交给系统浏览器，不在带 android 桥接对象的 WebView 中打开
               context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
           }
           return isOverRide;
       }

	/**
	 * Closes the dialog, the loading dialog and the WebView, then reports success with mOrder; the
	 * url argument is not read, which is why mHandler passes an empty string.
	 */
	private boolean dealPaymentCallback(Context context, String url){
    	   dismiss();
    	   progressDialog.dismiss();
           webView.destroy();
           if(listener!=null){
        	   listener.onPaymentSuccess(mOrder);
           }
           return true;
       }
       
       @Override
       public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
           super.onReceivedError(view, errorCode, description, failingUrl);
           String message = "[description:"+description+"] [errorCode:"+errorCode+"] [failingUrl:"+failingUrl+"]";
           dismiss();
           listener.onError(new Error(message));
       }
       
       @Override
       public void onPageStarted(WebView view, String url, Bitmap favicon) {
           super.onPageStarted(view, url, favicon);
           progressDialog.show();
       }
       @Override
       public void onPageFinished(WebView view, String url) {
           super.onPageFinished(view, url);
           progressDialog.dismiss();
           // Flushes the WebView cookie store to persistent storage after each page load.
           CookieSyncManager.getInstance().sync();
       }
       
   }
   
   /**
    * Forwards a dialog cancel to the activity as a back key press with a null event.
    */
   public static class AlixOnCancelListener implements OnCancelListener {
       Activity mcontext;
       public AlixOnCancelListener(Activity context) {
           mcontext = context;
       }
       
       @Override
       public void onCancel(DialogInterface dialog) {
           mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
       }
   }
   
   /**
    * 为webview设置的Android桥接器
    */
   public class AndroidBridge {
       /**
        * Holds only the most recently created tip; a second showTip with type 1 replaces the
        * reference, and hideTip dismisses just that one.
        */
       private ProgressDialog progressDialog;
       /**
        * 仅当 type 为 1 时显示进度对话框
        */
       public void showTip(final String text,int type){ 
           if(type==1){
               progressDialog = new ProgressDialog(webView.getContext());
               progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
               progressDialog.setCanceledOnTouchOutside(false);
               progressDialog.setMessage(text);
               progressDialog.show();                 
           }
       }

       /**
        * The type argument is ignored; calling this with no tip shown does nothing.
        */
       public void hideTip(int type){
           if(progressDialog != null){
               progressDialog.dismiss();
               progressDialog = null;
           }
       }

       public void closeDialog(){
           // 网页在 JavaBridge 线程上调用，WebView 要回到主线程操作
           mHandler.post(new Runnable(){
               public void run(){
                   dismiss();
                   webView.destroy();
               }
           });
       }
       
       /**
        * Posted to mHandler for the same thread reason as closeDialog.
        */
       public void goBack(){
           mHandler.post(new Runnable(){
               public void run(){
                   webView.goBack();
               }
           });
       }
   }


	public WebView getWebView() {
		return webView;
	}
	
	  /**
	   * Set when the payer call starts and cleared by closeProgress when the result message
	   * arrives.
	   */
	  private ProgressDialog mProgress = null;

	  /**
	   * Runs performPay with stored parameters when the matching package is installed, but only if
	   * no fetch is in progress and parameters exist.
	   */
	  private BroadcastReceiver mPackageInstallationListener = new BroadcastReceiver(){
  		@Override
  		public void onReceive(Context context, Intent intent) {
  			if(TextUtils.equals(intent.getDataString(), "package:com.alipay.android.app")){
  				if(!isGetingAlipayParameters){
					 if(!TextUtils.isEmpty(mAliPayParameters)){
  					 	performPay(mAliPayParameters);
					 }
  				}
  			}
  		}
  		
  	  };
     
       
      /**
       * Endpoint queried by executeAliParameters for the order string passed to the payer.
       */
      private static final String URL_GET_QUICK_PAY_ALIPAY = "http://connect.pay-service.example/open/pay-async/";
    /**
     * Prefix marking quick-pay links; the rest of the link is the query to forward.
     */
    private static final String ALIPAY_PREFIX = "http://quickpay_alipay:";
    /**
     * Set while a parameter request is in flight so duplicate links and the install receiver do
     * not start a second request or payment.
     */
    private boolean isGetingAlipayParameters = false;
    /**
     * Last parameters fetched; kept so a payment can resume after the payment app is installed.
     */
    private String mAliPayParameters;
    private Context mContext;
  	
  	/**
  	 * Created on the thread building the dialog, so the bridge's posted Runnables and the payer's
  	 * result messages run there; what = 1 matches the value passed to msp.pay.
  	 */
  	private Handler mHandler = new Handler() {
  			@Override
  			public void handleMessage(Message msg) {
  				try {
  					String strRet = (String)msg.obj;
  					LogUtil.e(TAG, strRet);
  					switch (msg.what) {
  					case 1:
  						{
  							closeProgress();
  							try {
  								// 从返回结果中获取交易状态码
  								String tradeStatus = "resultStatus={";
  								// Example: "resultStatus={9000};memo={}" gives start 0 + 14 = 14
  								// and end 18, so the substring is "9000"; if either marker is
  								// missing the substring call throws and the catch shows the raw
  								// result.
  								int imemoStart = strRet.indexOf("resultStatus=");
  								imemoStart += tradeStatus.length();
  								int imemoEnd = strRet.indexOf("};memo=");
  								tradeStatus = strRet.substring(imemoStart, imemoEnd);
 
  								// A checkSign result of 1 shows a tamper warning and leaves the
  								// payment unreported.
  								ResultChecker resultChecker = new ResultChecker(strRet);
  								int retVal = resultChecker.checkSign();
  								// 返回验签错误
  								if (retVal == 1) {
  									BaseHelper.showDialog((Activity)mContext, "提示",
  										"您的订单信息已被非法篡改。", android.R.drawable.ic_dialog_alert);
  									break;
  								} else {
  									// Only "9000" reaches the success path, which also closes the
  									// dialog through dealPaymentCallback; any other status just
  									// shows its code.
  									if (tradeStatus.equals("9000")){
  										// 支付成功
  										BaseHelper.showDialog((Activity)mContext, "提示", "支付成功。交易状态码：" + tradeStatus, Util.getDrawableId(mContext, "infoicon"));
  										DJWebViewClient djWebClient = (DJWebViewClient) webViewClient;
  										djWebClient.dealPaymentCallback(mContext, "");
  									} else {
  										BaseHelper.showDialog((Activity)mContext, "提示", "支付失败。交易状态码:" + tradeStatus, Util.getDrawableId(mContext, "infoicon"));
  									}
  								}
 
  							} catch (Exception e) {
  								e.printStackTrace();
  								BaseHelper.showDialog((Activity)mContext, "提示", strRet, Util.getDrawableId(mContext, "infoicon"));
  							}
  						}
  						break;
  					default:
  						break;
  					}
  					// The verification break only leaves the switch, so this still runs for every
  					// message.
  					super.handleMessage(msg);
  				} catch (Exception e) {
  					e.printStackTrace();
  				}
  			}
  		};


	/**
	 * Turns a quick-pay link into a request for payment parameters and, on a non-empty response,
	 * starts the payer if the payment app is present.
	 */
	private boolean executeAliParameters(Context context, WebView view, String url) {
		  String parameters = url.replace(ALIPAY_PREFIX, "");
	      try {
			// Re-reads each character as a single byte and decodes the bytes as UTF-8, so text
			// arriving as Latin-1 characters becomes the intended characters.
			parameters = new String(parameters.getBytes("ISO-8859-1"),"UTF-8");
		  } catch (UnsupportedEncodingException e1) {
			 e1.printStackTrace();
		  }
	      // Without a network connection or with a request already running, the link is swallowed
	      // and nothing is sent.
	      if(!isGetingAlipayParameters && Util.checkNet(context)){
	    	 isGetingAlipayParameters = true;
			  StringBuilder sb = new StringBuilder();
			  sb.append(URL_GET_QUICK_PAY_ALIPAY);
			  sb.append("?act=getquickpay_alipay&");
			  sb.append(parameters);
			  // Shared parameters are appended directly after the forwarded query, which ends the
			  // string before them.
			  sb.append(UriHelper.getParameters());
			  String finalUrl = sb.toString();
			  //Call Web Service
			  AsyncHttpClient client = new AsyncHttpClient();
			  client.get(finalUrl,new AsyncHttpResponseHandler() {
			  @Override
			  public void onSuccess(String response) {
				  LogUtil.e(TAG, "success");
				  // The flag is cleared in success, failure and finish, so a later link can retry
				  // whichever callback runs.
				  isGetingAlipayParameters = false;
			  	  if(!TextUtils.isEmpty(response)){
			  		mAliPayParameters = response;
			  		// If the app is absent the parameters stay in mAliPayParameters for the
			  		// install receiver.
			  		if(isMobile_spExist()){
			  			performPay(mAliPayParameters);
			  		}
			  	  }
			  }
			  @Override
			  public void onFailure(Throwable error, String content) {
				  super.onFailure(error, content);
				  LogUtil.e(TAG, "fail");
				  isGetingAlipayParameters = false;
			  }
			  @Override
			  public void onFinish() {
				  super.onFinish();
				  LogUtil.e(TAG, "finish");
				  isGetingAlipayParameters = false;
			  }
		  });
	      }
	      
		  // Always reports the link as handled, so the WebView never loads the quick-pay URL
		  // itself.
		  return true;
	}
	
    /**
     * Ignores empty parameters; when detectMobile_sp reports false it only stores them for a later
     * retry.
     */
    private void performPay(String parameters) {
		  if(!TextUtils.isEmpty(parameters)){
				  MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(mContext);
				  boolean isMobile_spExist = mspHelper.detectMobile_sp();
				  if(!isMobile_spExist){
	    	  		mAliPayParameters = parameters;
				  }else{
					  String orderInfo = parameters;
			
					  try {
						  LogUtil.e(TAG, "performPay, orderInfo = "+orderInfo);
						  // start the pay.
						  MobileSecurePayer msp = new MobileSecurePayer();
						  // Passes mHandler and what = 1 so the result arrives in handleMessage
						  // case 1; a true return means the call started and a progress dialog is
						  // shown.
						  boolean bRet = msp.pay(orderInfo, mHandler, 1, (Activity)mContext);
						  if(bRet){
							  closeProgress();
							  mProgress = BaseHelper.showProgress(mContext, null, "正在支付", false, true);
						  }
	
					  } catch (Exception e) {
						  // Any exception from starting the payer is reduced to a short toast.
						  Toast.makeText(mContext,"Failure calling remote service",Toast.LENGTH_SHORT).show();
					  }
				  }
			  }
    }
    
    /**
     * Can be called repeatedly; nulling mProgress makes later calls no-ops, and dismissal errors
     * are only printed.
     */
    void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    public boolean isMobile_spExist() {
        PackageManager manager = mContext.getPackageManager();
        // Flag 0 requests no extra package detail; the loop stops at the first case-insensitive
        // name match.
        List<PackageInfo> pkgList = manager.getInstalledPackages(0);
        boolean isExist = false;
        for (int i = 0; i < pkgList.size(); i++) {
            PackageInfo pI = pkgList.get(i);
            if (pI.packageName.equalsIgnoreCase("com.alipay.android.app")) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

	/**
	 * Calls detectMobile_sp and discards its result before the quick-pay request starts.
	 */
	private void checkAliInstalled() {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(mContext);
		mspHelper.detectMobile_sp();
	}
}
