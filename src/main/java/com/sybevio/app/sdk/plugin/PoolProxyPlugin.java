/*
 * Fans SDK, lifecycle and game events out to a list of plugin objects built from a configured list
 * of class names. initConfig must be called first: it replaces the list, reads the class paths
 * from PoolPluginConfig, and instantiates each class that can be loaded. Until then the list is
 * null and every forwarding method does nothing. Each public forwarding method packs its arguments
 * with their declared types and hands them to the private invokeMethod. That method calls the
 * public method of the same name and signature on every plugin, in list order. Plugins lacking the
 * method are logged and skipped, and return values are discarded.
 */
package com.sybevio.app.sdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderInfo;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolSdkLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PoolProxyPlugin {

    /**
     * Created when the class loads; getInstance's null branch builds one only if this field is
     * null.
     */
    private static PoolProxyPlugin instance = new PoolProxyPlugin();
    /**
     * Holds plugin objects in config order; entries can be null when a loadable class fails to
     * construct, and the dispatch loop skips them.
     */
    private List<Object> mPluginObjectList;
    /**
     * Holds the game's WebView as last passed to setH5GameWebView; it is null before that.
     */
    private WebView mGameWebView;

    private PoolProxyPlugin() {

    }

    public static synchronized PoolProxyPlugin getInstance() {
        if (instance == null) {
            synchronized (PoolProxyPlugin.class) {
                instance = new PoolProxyPlugin();
            }
        }
        return instance;
    }

    /**
     * One failing plugin does not stop the others, since PoolPluginBase.invokeMethod catches the
     * reflection exceptions and returns null. The lookup needs an exact match of parameter types,
     * so a plugin declaring, say, init(Context) is not called by init(Activity).
     */
    private void invokeMethod(String method, Class<?>[] parameterTypes, Object[] params){
        PoolSdkLog.logInfo("PoolProxyPlugin:" + method);
        if(mPluginObjectList != null){
            for (Object pluginObject : mPluginObjectList){
                if(pluginObject != null){
                    PoolPluginBase.invokeMethod(pluginObject, method, parameterTypes, params);
                }
            }
        }
    }

    public void activityOnCreate(Activity activity, Bundle extras) {
        // Distinct from onCreate below: plugins must declare activityOnCreate(Activity, Bundle) to
        // receive this.
        invokeMethod("activityOnCreate", new Class<?>[] {Activity.class, Bundle.class}, new Object[] {activity, extras});
    }

    public void applicationStart(Application application) {
        invokeMethod("applicationStart", new Class<?>[] {Application.class}, new Object[] {application});
    }

    public void callFunc(String funcName, Map<Object, Object> data) {
        // callFunc and callFunction are separate plugin method names. A plugin receives only the
        // one it declares, with Map as the declared parameter type.
        invokeMethod("callFunc", new Class<?>[] {String.class, Map.class}, new Object[] {funcName, data});
    }

    public void callFunction(String funcName, Map<Object, Object> data) {
        invokeMethod("callFunction", new Class<?>[] {String.class, Map.class}, new Object[] {funcName, data});
    }

    public void createOrderFail(Activity activity, String orderId, String extParam) {
        invokeMethod("createOrderFail", new Class<?>[] {Activity.class, String.class, String.class}, new Object[] {activity, orderId, extParam});
    }

    public void createOrderSuccess(Activity activity, PoolPayOrderInfo orderInfo) {
        invokeMethod("createOrderSuccess", new Class<?>[] {Activity.class, PoolPayOrderInfo.class}, new Object[] {activity, orderInfo});
    }

    public void exitGame(Activity activity) {
        invokeMethod("exitGame", new Class<?>[] {Activity.class}, new Object[] {activity});
    }

    public void expansionInterface(Activity activity, String extInfo) {
        invokeMethod("expansionInterface", new Class<?>[] {Activity.class, String.class}, new Object[] {activity, extInfo});
    }

    public void getAreaListAndMatches(Activity activity) {
        invokeMethod("getAreaListAndMatches", new Class<?>[] {Activity.class}, new Object[] {activity});
    }

    public WebView getGameWebView(){
        return mGameWebView;
    }

    public void init(Activity activity) {
        invokeMethod("init", new Class<?>[] {Activity.class}, new Object[] {activity});
    }

    public void initConfig(Context context) {
        // The list is replaced before the config is read, so a second call drops earlier plugins,
        // and an empty or missing config leaves an empty, non-null list.
        mPluginObjectList = new ArrayList<Object>();
        JSONArray pluginList = PoolPluginConfig.getPluginConfig(context);
        if(pluginList == null || pluginList.length() <= 0){
            return;
        }

        int length = pluginList.length();
        for(int i = 0; i < length; ++i){
            try {
                String pluginPath = pluginList.getString(i);
                // The class is probed first, so absent entries are skipped; a class that loads but
                // cannot be constructed still adds a null entry.
                if(PoolPluginBase.hasPluginFromPath(pluginPath)){
                    Object pluginObject = PoolPluginBase.createPluginObjectFromPath(pluginPath);
                    mPluginObjectList.add(pluginObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void login(Activity activity, String gameUserName) {
        // Passes only the game user name; the plugin must declare login(Activity, String).
        invokeMethod("login", new Class<?>[] {Activity.class, String.class}, new Object[] {activity, gameUserName});
    }

    public void loginFail(Activity activity, String loginResult) {
        invokeMethod("loginFail", new Class<?>[] {Activity.class, String.class}, new Object[] {activity, loginResult});
    }

    public void loginSuccess(Activity activity, PoolLoginInfo loginInfo) {
        invokeMethod("loginSuccess", new Class<?>[] {Activity.class, PoolLoginInfo.class}, new Object[] {activity, loginInfo});
    }

    public void logout(Activity activity) {
        invokeMethod("logout", new Class<?>[] {Activity.class}, new Object[] {activity});
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Declared types int.class match primitive int parameters; requestCode and resultCode are
        // boxed here and unboxed by reflection on invoke.
        invokeMethod("onActivityResult", new Class<?>[] {Activity.class, int.class, int.class, Intent.class}, new Object[] {activity, requestCode, resultCode, data});
    }

    public void onAttachedToWindow() {
        // Empty type and argument arrays select the plugin's no-argument method of this name.
        invokeMethod("onAttachedToWindow", new Class<?>[] {}, new Object[] {});
    }

    public void onBackPressed() {
        invokeMethod("onBackPressed", new Class<?>[] {}, new Object[] {});
    }

    public void onConfigurationChanged(Configuration config) {
        invokeMethod("onConfigurationChanged", new Class<?>[] {Configuration.class}, new Object[] {config});
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        invokeMethod("onCreate", new Class<?>[] {Activity.class, Bundle.class}, new Object[] {activity, savedInstanceState});
    }

    public void onDestroy(Activity activity) {
        invokeMethod("onDestroy", new Class<?>[] {Activity.class}, new Object[] {activity});
    }

    public void onDetachedFromWindow() {
        invokeMethod("onDetachedFromWindow", new Class<?>[] {}, new Object[] {});
    }

    public void onKeyDown(int keyCode,KeyEvent event) {
        invokeMethod("onKeyDown", new Class<?>[] {int.class, KeyEvent.class}, new Object[] {keyCode, event});
    }

    public void onNewIntent(Activity activity, Intent intent) {
        invokeMethod("onNewIntent", new Class<?>[] {Activity.class, Intent.class}, new Object[] {activity, intent});
    }

    public void onPause(Activity activity) {
        invokeMethod("onPause", new Class<?>[] {Activity.class}, new Object[] {activity});
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The array types are taken from the arguments, String[] and int[], so both arrays must be
        // non-null for the call to be built.
        invokeMethod("onRequestPermissionsResult", new Class<?>[] {Activity.class, int.class, permissions.getClass(), grantResults.getClass()}, new Object[] {activity, requestCode, permissions, grantResults});
    }

    public void onRestart(Activity activity) {
        invokeMethod("onRestart", new Class<?>[] {Activity.class}, new Object[] {activity});
    }

    public void onRestoreInstanceState(Bundle state) {
        invokeMethod("onRestoreInstanceState", new Class<?>[] {Bundle.class}, new Object[] {state});
    }

    public void onResume(Activity activity) {
        invokeMethod("onResume", new Class<?>[] {Activity.class}, new Object[] {activity});
    }

    public void onSaveInstanceState(Bundle outState) {
        invokeMethod("onSaveInstanceState", new Class<?>[] {Bundle.class}, new Object[] {outState});
    }

    public void onStart(Activity activity) {
        invokeMethod("onStart", new Class<?>[] {Activity.class}, new Object[] {activity});
    }

    public void onStop(Activity activity) {
        invokeMethod("onStop", new Class<?>[] {Activity.class}, new Object[] {activity});
    }

    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        invokeMethod("onWindowAttributesChanged", new Class<?>[] {WindowManager.LayoutParams.class}, new Object[] {params});
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // boolean.class means the plugin method must take a primitive boolean, not Boolean.
        invokeMethod("onWindowFocusChanged", new Class<?>[] {boolean.class}, new Object[] {hasFocus});
    }

    public void openChannelCenter(Activity activity) {
        invokeMethod("openChannelCenter", new Class<?>[] {Activity.class}, new Object[] {activity});
    }

    public void openForum(Activity activity) {
        invokeMethod("openForum", new Class<?>[] {Activity.class}, new Object[] {activity});
    }

    public void paymentSuccess(Activity activity, String extParam) {
        invokeMethod("paymentSuccess", new Class<?>[] {Activity.class, String.class}, new Object[] {activity, extParam});
    }

    public void setH5GameWebView(Activity activity, WebView gameWebView) {
        PoolSdkLog.logInfo("setH5GameWebView:proxy:" + gameWebView);
        // Stored even when no plugin is loaded, so getGameWebView returns it afterwards.
        this.mGameWebView = gameWebView;
        // Dispatches to init(Activity, WebView), a different plugin overload from the
        // init(Activity) used by init above.
        invokeMethod("init", new Class<?>[] {Activity.class, WebView.class}, new Object[] {activity, gameWebView});
    }

    public void setMatchArea(Activity activity, String areaId) {
        invokeMethod("setMatchArea", new Class<?>[] {Activity.class, String.class}, new Object[] {activity, areaId});
    }

    public void showExitDialog(Activity activity) {
        invokeMethod("showExitDialog", new Class<?>[] {Activity.class}, new Object[] {activity});
    }

    public void startCreateOrder(Activity activity, PoolPayInfo payInfo) {
        invokeMethod("startCreateOrder", new Class<?>[] {Activity.class, PoolPayInfo.class}, new Object[] {activity, payInfo});
    }

    public void submitRoleData(Activity activity, PoolRoleInfo roleInfo) {
        invokeMethod("submitRoleData", new Class<?>[] {Activity.class, PoolRoleInfo.class}, new Object[] {activity, roleInfo});
    }

    public void switchAccount(Activity activity) {
        // Both switchAccount overloads share one plugin method name; each reaches only the plugin
        // overload with the matching parameter list.
        invokeMethod("switchAccount", new Class<?>[] {Activity.class}, new Object[] {activity});
    }

    public void switchAccount(Activity activity, String gameUserName) {
        invokeMethod("switchAccount", new Class<?>[] {Activity.class, String.class}, new Object[] {activity, gameUserName});
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> event) {
        // Map is the declared type, so plugins must take Map, not a concrete map class, in
        // trackEvent(Context, String, Map).
        invokeMethod("trackEvent", new Class<?>[] {Context.class, String.class, Map.class}, new Object[] {context, eventName, event});
    }

    public void trackEventToNebula(Context context, String eventName, Map<String, Object> event) {
        // Same signature as trackEvent but a separate method name, so each plugin receives only
        // the event stream whose method it declares.
        invokeMethod("trackEventToNebula", new Class<?>[] {Context.class, String.class, Map.class}, new Object[] {context, eventName, event});
    }
}
