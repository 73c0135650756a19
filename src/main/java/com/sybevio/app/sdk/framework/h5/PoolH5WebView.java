/*
 * Shows one WebView as a full-screen overlay on top of the host Activity's content and loads a URL
 * in it. Each navigation is routed by its URL: exit links close the overlay, payment and
 * third-party links go to other apps through ACTION_VIEW intents, http and https load in place,
 * and any other scheme is handed back to the page's PoolH5WebView2Js function. openUrl calls
 * initWebView, which configures the WebView, installs the URL router and attaches the view through
 * addContentView. A layout listener switches the parent's height between full screen and screen
 * minus an estimated keyboard height, and a flag cleared by a delayed handler message stops
 * repeated resizes. The page can also call into Java through the PoolAndroidWv bridge to open an
 * app or close the overlay.
 */
package com.sybevio.app.sdk.framework.h5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sybevio.app.sdk.framework.PoolSdkLog;

import org.json.JSONObject;

public class PoolH5WebView {
    //h5统一使用一个WebView
    private WebView mH5WebView;

    /**
     * Created anew in addContentView; close removes it from its parent, and modifyViewHeight
     * replaces its layout params.
     */
    private LinearLayout mWebViewParent;
    private PopupWindow mPopupWindow;
    /**
     * Runs on the main looper and only clears isWebViewSizeModifying when message 101 arrives.
     */
    private Handler mDelayedHandler;
    //屏幕宽高信息
    private int mScreenWidth;
    /**
     * Both sizes are read once in the constructor from the decor view and every later size derives
     * from them; they are 0 if the decor view had not been measured yet at that point.
     */
    private int mScreenHeight;
    //软键盘高度，按屏幕高度的1/3估算
    private int mKeyBoardHeight;
    /**
     * Supplies the context, the UI thread and the content view; isActivityActive checks it before
     * any intent or JavaScript call.
     */
    private Activity mActivity;
    //判断是否正在修改webview高度
    private boolean isWebViewSizeModifying = false;

    public PoolH5WebView(Activity act) {
        this.mActivity = act;
        //获取屏幕高度，计算软键盘弹出刚开始时webview高度
        this.mScreenHeight = mActivity.getWindow().getDecorView().getHeight();
        this.mScreenWidth = mActivity.getWindow().getDecorView().getWidth();
        // Worked example: a decor height of 1920 gives a keyboard estimate of 640, so the shrunken
        // height is 1920 - 640 = 1280.
        this.mKeyBoardHeight = mScreenHeight / 3;
        mDelayedHandler = new Handler(mActivity.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // modifyViewHeight sends 101 300 ms after each resize; clearing the flag here lets
                // the next layout change resize again.
                if(msg.what == 101){
                    isWebViewSizeModifying = false;
                }
            }
        };
        PoolSdkLog.logInfo("mScreenWidth:" + mScreenWidth + "mScreenHeight:" + mScreenHeight);
    }

    /***
     * 关闭页面
     */
    synchronized private void close() {
        // Removal happens only while the parent is shown, so a second call is a no-op. An example
        // is an exit link followed by closeWebView. The WebView is destroyed only together with
        // that removal.
        try {
            if (mWebViewParent != null && mWebViewParent.isShown()) {
                ((ViewGroup) mWebViewParent.getParent()).removeView(mWebViewParent);
                mH5WebView.destroy();
            }
        } catch (Exception e) {
            // Any failure during removal is logged and swallowed, so callers never see it.
            PoolSdkLog.logException(e);
        }
    }

    /***
     * 添加布局
     */
    private void addContentView(WebView webView) {
        // Each call builds a new parent, so the field always refers to the overlay of the latest
        // openUrl.
        this.mWebViewParent = new LinearLayout(this.mActivity);

        //为当前页面添加软键盘弹出和收起事件监听
        mH5WebView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                PoolSdkLog.logInfo("top:" + top + "oldTop:" + oldTop + "bottom:" + bottom + "oldBottom:" + oldBottom);
                // A zero bottom means the view had no size in this pass or the previous one, so
                // there is nothing to compare.
                if (bottom == 0 || oldBottom == 0) {
                    return;
                }
                // With a height of 1920, a bottom of 1920 shrinks the view to 1280 and a bottom of
                // 1280 restores 1920; any other bottom is ignored. Each resize causes another
                // layout pass, and the 300 ms flag in modifyViewHeight stops that pass from
                // flipping the height straight back.
                if (bottom == mScreenHeight) {
                    modifyViewHeight(mScreenHeight - mKeyBoardHeight);
                } else if (bottom == mScreenHeight - mKeyBoardHeight) {
                    modifyViewHeight(mScreenHeight);
                }
            }
        });

        //父view填满父布局，并且添加初始化后的webview
        this.mWebViewParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.mWebViewParent.setBackgroundColor(Color.TRANSPARENT);
        this.mWebViewParent.addView(webView);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Adds the overlay on top of the Activity's existing content instead of replacing it, so
        // removing the parent in close reveals the original UI again.
        mActivity.addContentView(mWebViewParent, lp);
    }

    /*** 初始化webView和相应的对话框*/
    private void initWebView(String url) {
        //设置webview大小
        mH5WebView = new WebView(this.mActivity);
        // The initial size is the fixed screen size from the constructor; modifyViewHeight later
        // swaps it for MATCH_PARENT inside the resized parent.
        mH5WebView.setLayoutParams(new LinearLayout.LayoutParams(mScreenWidth, mScreenHeight));

        //webView配置
        WebSettings webSettings = this.mH5WebView.getSettings();
        webSettings.setJavaScriptEnabled(true);//允许使用js
        webSettings.setDomStorageEnabled(true);//允许使用js存储数据
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许网址打开新窗口
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        //设置android暴露到js中的方法，android和h5通过内部类交互
        mH5WebView.addJavascriptInterface(new PoolAndroidWv(), "PoolAndroidWv");
        mH5WebView.setBackgroundColor(Color.TRANSPARENT);//设置webview背景色透明

        // Only shouldOverrideUrlLoading adds behaviour; the other overrides just defer to the
        // default client.
        mH5WebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String h5WebViewUrl) {
                PoolSdkLog.logInfo("h5WebViewUrl:" + h5WebViewUrl);
                // Returning true tells WebView the URL was handled here, so it does not navigate.
                // It starts true, and only the http/https and null branches take the default
                // answer from super.
                boolean isLoading = true;
                if (h5WebViewUrl != null) {
                    if (h5WebViewUrl.startsWith("exit://")) {//主动关闭
                        close();
                    } else if (h5WebViewUrl.startsWith("alipays://") || h5WebViewUrl.startsWith("aplipay://")) {//支付宝
                        // This callback already runs on the UI thread, so runOnUiThread inside
                        // openThirdAppFromUrl starts the activity at once. A missing handler app
                        // therefore throws here, reaches the catch and gets the install dialog.
                        try {
                            openThirdAppFromUrl(h5WebViewUrl);
                            mH5WebView.destroy();
                        } catch (Exception e) {
                            new AlertDialog.Builder(mActivity)
                                    .setMessage("未检测到支付宝客户端，请安装后重试。")
                                    .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String alipayUrl = "https://d.alipay.com";
                                            openThirdAppFromUrl(alipayUrl);
                                        }
                                    }).setNegativeButton("取消", null).show();
                        } finally {
                            // The overlay is closed whether the launch succeeded or not.
                            close();
                        }
                    } else if (h5WebViewUrl.startsWith("weixin://")){//微信
                        // The intent is sent only when the isInstalledPackage check passes;
                        // otherwise the overlay just closes.
                        if (isInstalledPackage(mActivity, "com.tencent.mm")) {
                            openThirdAppFromUrl(h5WebViewUrl);
                            mH5WebView.destroy();
                        }
                        close();
                    } else if (h5WebViewUrl.contains("open_third_app=true")) {//打开第三方App
                        try {
                            openThirdAppFromUrl(h5WebViewUrl);
                        } catch (ActivityNotFoundException e) {
                            PoolSdkLog.logException(e);
                        }
                        close();
                    }else{
                        Uri uri = Uri.parse(h5WebViewUrl);
                        //如果是http和https的地址则在本页面跳转链接
                        if("https".equals(uri.getScheme())||"http".equals(uri.getScheme())){
                            isLoading = super.shouldOverrideUrlLoading(view, h5WebViewUrl);
                        }else {
                            //callBackjs
                            android2Javascript(view, "PoolH5WebView2Js", JSONObject.quote(h5WebViewUrl), new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    PoolSdkLog.logInfo("PoolH5WebView:" + value);
                                }
                            });
                        }
                    }
                } else {
                    // A null URL gets the default client decision.
                    isLoading = super.shouldOverrideUrlLoading(view, h5WebViewUrl);
                }
                return isLoading;
            }
        });
        addContentView(mH5WebView);
        mH5WebView.loadUrl(url);
    }

    private boolean isActivityActive() {
        // Guards intents and script calls against an Activity that is finishing or already
        // destroyed.
        return mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed();
    }

    /***
     * 判断应用是否已安装
     */
    private static boolean isInstalledPackage(final Context context, String storePackage) {
        // A null or empty package name is reported as not installed without asking PackageManager.
        if (storePackage == null || storePackage.length() < 1) {
            return false;
        } else {
            try {
                // An unknown package makes getApplicationInfo throw NameNotFoundException, which
                // becomes false; any package that is found counts as installed.
                context.getPackageManager().getApplicationInfo(storePackage, PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (PackageManager.NameNotFoundException e) {
                PoolSdkLog.logException(e);
                return false;
            }
            return true;
        }
    }


    /***
     * 改变高度
     */
    synchronized private void modifyViewHeight(int height) {
        // While the flag is set, for 300 ms after a resize, every further call is ignored.
        if(!isWebViewSizeModifying){
            // The parent gets FrameLayout params with the requested height. These replace the
            // MATCH_PARENT LinearLayout params set in addContentView.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mScreenWidth, height);
            mWebViewParent.setLayoutParams(lp);
            isWebViewSizeModifying = true;
            mDelayedHandler.sendEmptyMessageDelayed(101,300);
            // The WebView now fills the resized parent instead of keeping the fixed screen size
            // from initWebView. The log below prints MATCH_PARENT's value, -1, not the new height.
            LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            PoolSdkLog.logInfo("modifyViewHeight:" + webViewParams.height);
            mH5WebView.setLayoutParams(webViewParams);
            mH5WebView.setBackgroundColor(Color.TRANSPARENT);//设置webview背景色透明
            mWebViewParent.invalidate();
        }
    }

    /***
     * 打开三方APP或者使用H5打开
     */
    private void openThirdAppFromUrl(final String h5WebViewUrl) {
        // When the Activity is finishing or destroyed, the URL is dropped silently.
        if (!this.isActivityActive()) {
            return;
        }
        // When the caller is already on the UI thread, run executes immediately. An
        // ActivityNotFoundException from startActivity then reaches the caller, which is why the
        // callers catch it.
        this.mActivity.runOnUiThread(new Runnable() {

            public void run() {
                Uri uri = Uri.parse(h5WebViewUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mActivity.startActivity(intent);
            }
        });
    }

    /***
     * android 调用 javascript
     * @param webView
     * @param jsFuncName 调用的h5方法
     * @param params 参数
     * @param callBack 回调
     */
    public void android2Javascript(final WebView webView,final String jsFuncName,final String params,final ValueCallback<String> callBack) {
        // The script text is built as jsFuncName(params) with params inserted unchanged, so
        // callers pass ready JavaScript expressions such as a quoted string. Nothing runs when the
        // Activity is inactive or the view is null.
        if (this.isActivityActive()) {
            this.mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    if(webView != null){
                        // callBack receives the evaluated expression's result as a JSON-encoded
                        // string.
                        webView.evaluateJavascript("javascript:" + jsFuncName + "("+ params + ")",callBack);
                    }
                }
            });
        }
    }


    /**
     * Every call builds a new WebView and overlay; mH5WebView then refers only to the latest one.
     */
    public void openUrl(String url) {
        initWebView(url);
    }

    /**
     * WebView calls these bridge methods off the UI thread, so both post their work to the UI
     * thread before touching views or starting activities.
     */
    private class PoolAndroidWv {
        @JavascriptInterface
        public void JsOpenThirdApp(final String url) {
            mActivity.runOnUiThread(new Runnable() {

                public void run() {
                    try {
                        // Because this runs on the UI thread, a missing handler app throws
                        // synchronously and is caught here.
                        openThirdAppFromUrl(url);
                    } catch (ActivityNotFoundException e) {
                        PoolSdkLog.logException(e);
                    }
                }
            });
        }

        @JavascriptInterface
        public void closeWebView() {
            mActivity.runOnUiThread(new Runnable() {

                public void run() {
                    PoolH5WebView.this.close();
                }
            });
        }

    }
}
