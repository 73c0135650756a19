/*
 * Shows an agreement web page in a WebView overlaid on the given activity and reports the user's
 * choice. showAgreementPage builds the WebView, exposes a PoolAgreementJs object to the page's
 * JavaScript as "poolArgeement", and adds it centred in a transparent full-screen layout via
 * addContentView. The page drives the rest through that bridge: agree sets AGREE, removes the
 * overlay and notifies the callback; refuse sets REFUSE, shows a toast and notifies, leaving the
 * page open; close only removes the overlay. The state starts as REFUSE.
 */
package com.sybevio.app.sdk.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class PoolAgreement {
	public enum AgreementState{
		AGREE,
		REFUSE,
		SHOW_PUBLIC_AGREEMENT
	}

	private ViewGroup mRootLayout;
	private Activity mActivity;
	private AgreementCallBack mCallback;
	private AgreementState mState;
	
	public interface AgreementCallBack{
		public void callback(AgreementState state,String message);
	}
	
	public PoolAgreement(){
		setState(AgreementState.REFUSE);
	}
	
	public AgreementState getState() {
		return mState;
	}

	public void setState(AgreementState mState) {
		this.mState = mState;
	}

	@SuppressLint("JavascriptInterface")
	public void showAgreementPage(Activity activity,String url,AgreementCallBack callback){
		mCallback = callback;
		mActivity = activity;

		WebView wv = new WebView(activity);
        wv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置不缓存
        settings.setAppCacheEnabled(false);// 禁止缓存
        
        // Methods marked @JavascriptInterface on PoolAgreementJs become callable from the page as
        // poolArgeement.agree(), refuse(), showMsg(msg) and close().
        wv.addJavascriptInterface(new PoolAgreementJs(), "poolArgeement");
        
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        wv.setWebViewClient(new WebViewClient() { 
        });
        
        wv.setWebChromeClient(new WebChromeClient() { 
	         @Override
	         public boolean onJsAlert(WebView view, String url, String message, JsResult result)
	         { 
	        	 return super.onJsAlert(view, url, message, result);
	         } 
	
	     }); 
        
        addContentView(activity, wv);
        wv.loadUrl(url);
	}

	private void addContentView(Activity activity, WebView wv) {
		// The decor view reports 0 until the window has been laid out, in which case the WebView
		// box gets zero size.
		int decorViewHeight = activity.getWindow().getDecorView().getHeight();
		int decorViewWidth = activity.getWindow().getDecorView().getWidth();
		int layoutWidth = decorViewWidth;
		int layoutHeight = decorViewHeight;
		// Example: a 2000x1000 landscape decor gives a 1400x900 box, and a 1000x2000 portrait one
		// gives 900x1400; any other orientation keeps the full size.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//横屏
			layoutWidth =  (int) (decorViewWidth*0.7f);
			layoutHeight = (int) (decorViewHeight*0.9f);
		} else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			//竖屏
			layoutWidth =  (int) (decorViewWidth*0.9f);
			layoutHeight = (int) (decorViewHeight*0.7f);
		}
		mRootLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(layoutWidth,layoutHeight);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRootLayout.setBackgroundColor(Color.TRANSPARENT);
		mRootLayout.addView(wv,rlp);

		RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The transparent root fills the window on top of the activity's existing content.
		activity.addContentView(mRootLayout,rootLayoutParams);
	}
	
	/**
	 * Bridge methods run on a WebView background thread, so toasts, view removal and the callback
	 * are all posted to the activity's UI thread.
	 */
	private class PoolAgreementJs{
		@JavascriptInterface
		public void agree(){
			PoolSdkLog.logInfo("agree");
			setState(AgreementState.AGREE);
			closePage();
			if(mCallback != null){
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mCallback.callback(AgreementState.AGREE,"agree");
					}
				});
			}
		}
		
		@JavascriptInterface
		public void refuse(){
			PoolSdkLog.logInfo("refuse");
			setState(AgreementState.REFUSE);
			// The page stays visible after a refusal; only agree and close remove it.
			showMsg("玩家拒绝");
			if(mCallback != null){
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mCallback.callback(AgreementState.REFUSE,"refuse");
					}
				});
			}
		}
		
		@JavascriptInterface
		public void showMsg(final String msg){
			// Toasts are skipped once the activity is finishing or destroyed.
			if(mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()){
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		
		@JavascriptInterface
		public void close(){
			PoolSdkLog.logInfo("close");
			closePage();
		}
	}
	
	/**
	 * isShown also needs the layout to be attached and visible, so removing it a second time does
	 * nothing.
	 */
	private void closePage(){
		try {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mRootLayout != null &&mRootLayout.isShown()){
						((ViewGroup)mRootLayout.getParent()).removeView(mRootLayout);
					}
				}
			});
		} catch (Exception e) {
			// Any exception from posting, such as mActivity still being null, is logged by its
			// message only.
			PoolSdkLog.logInfo(e.getMessage()+"");
		}

	}
}
