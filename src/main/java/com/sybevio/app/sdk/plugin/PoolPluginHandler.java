/*
 * Holds at most one instance of the xz switch plugin and forwards login, pay and logout-listener
 * calls to it by reflection. xzSdkSwitchInit must run first. It checks that the plugin and its
 * library are present and that a static URL is configured, then creates the plugin and calls its
 * init(Activity). Every later call asks the plugin for its switch state through getXzSwitchState
 * and forwards only when that state is above zero. Before initialisation, or when the plugin is
 * absent, all calls are silent no-ops returning null or 0.
 */
package com.sybevio.app.sdk.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolLogoutListener;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayListener;
import com.sybevio.app.sdk.framework.PoolSdkConfig;

public class PoolPluginHandler {
    private static final PoolPluginHandler instance = new PoolPluginHandler();
    private Object xzPluginObject;

    private PoolPluginHandler() {

    }

    public static PoolPluginHandler getInstance() {
        return instance;
    }

    /**
     * All three conditions must hold: the GKSdkManager class can be loaded, the
     * xz.XzSdkSwitchPlugin impl class can be loaded, and the staticurl config value is non-empty.
     * The class lookups run again on each call.
     */
    private boolean hasXZSwitchPlugin() {
        PoolPluginBase.pluginLog("1hasXZSwitchPlugin");
        String staticBaseUrl = PoolSdkConfig.getConfigByKey("staticurl");
        boolean  hasXzLibrary = PoolPluginBase.hasPluginFromPath("com.appsdk.sdk.GKSdkManager");
        PoolPluginBase.pluginLog("hasXzLibrary:" + hasXzLibrary);
        return hasXzLibrary && PoolPluginBase.hasPlugin("xz.XzSdkSwitchPlugin") && !TextUtils.isEmpty(staticBaseUrl);

    }

    public int getConfigSwitchState(){
        int result = 0;
        if (hasXZSwitchPlugin() && xzPluginObject != null) {
            // Null parameter types and arguments select the no-argument getConfigSwitchState; a
            // failed call yields null and leaves the result at 0.
            Object obj = PoolPluginBase.invokeMethod(xzPluginObject, "getConfigSwitchState", null, null);
            if (obj != null) {
                result = (Integer) obj;
            }
        }
        return result;
    }

    public PoolLogoutListener getLogoutListener() {
        PoolLogoutListener logoutListener = null;
        // A state of zero or below means the switch is off, and null is returned without touching
        // the plugin.
        if (getXzSwitchState() > 0) {
            Object obj = PoolPluginBase.invokeMethod(xzPluginObject, "getLogoutListener", null, null);
            if (obj != null) {
                logoutListener = (PoolLogoutListener) obj;
            }
        }
        return logoutListener;
    }

    public PoolLogoutListener getPluginLogoutListener(){
        PoolLogoutListener logoutListener = null;
        if(getXzSwitchState() > 0){
            Object obj = PoolPluginBase.invokeMethod(xzPluginObject, "getPluginLogoutListener", null, null);
            if(obj != null){
                logoutListener = (PoolLogoutListener) obj;
            }
        }
        return logoutListener;
    }

    public int getXzSwitchState() {
        int result = 0;
        if (hasXZSwitchPlugin() && xzPluginObject != null) {
            // For example, a plugin returning 1 here turns on login, pay and the logout-listener
            // calls. A plugin that is absent, uninitialised or fails the call gives 0.
            Object obj = PoolPluginBase.invokeMethod(xzPluginObject, "getSwitchState", null, null);
            if (obj != null) {
                result = (Integer) obj;
            }
        }
        return result;
    }

    public void login(final Activity activity, final String openId, final String custom, final PoolLoginListener loginListener) {
        if (getXzSwitchState() > 0) {
            // The channel comes from config and goes before custom, matching the plugin signature
            // (Activity, openId, channel, custom, listener).
            PoolPluginBase.pluginLog("hhhhhhh:login");
            String channel = PoolSdkConfig.getConfigByKey("sdksimplename");
            PoolPluginBase.invokeMethod(xzPluginObject,"login", new Class[]{Activity.class, String.class, String.class, String.class, PoolLoginListener.class}, new Object[]{activity, openId, channel, custom, loginListener});
        }
    }

    public void pay(Activity activity, PoolPayInfo payInfo, PoolPayListener payListener){
        if(getXzSwitchState() > 0){
            PoolPluginBase.pluginLog("xz pay interface");
            Class<?>[] parameterTypes = { Activity.class, PoolPayInfo.class, PoolPayListener.class };
            final Object[] args = { activity, payInfo, payListener };
            // Any return value from the plugin's pay is discarded.
            PoolPluginBase.invokeMethod(xzPluginObject, "pay", parameterTypes, args);
        }
    }

    public void setLogoutCallback(PoolLogoutListener logoutCallback){
        PoolPluginBase.pluginLog("setLogoutCallback");
        if (getXzSwitchState() > 0) {
            Class<?>[] parameterTypes = { PoolLogoutListener.class };
            Object[] args = { logoutCallback };
            // The plugin method is named setLogoutListener, not setLogoutCallback.
            PoolPluginBase.invokeMethod(xzPluginObject, "setLogoutListener", parameterTypes, args);
        }
    }

    public int xzSdkSwitchInit(Activity activity){
        PoolPluginBase.pluginLog("xzSdkSwitchInit");
        int ret = 0;
        if(hasXZSwitchPlugin()){
            // Each call creates a fresh plugin object and replaces any earlier one.
            xzPluginObject = PoolPluginBase.createPluginObject("xz.XzSdkSwitchPlugin");
            PoolPluginBase.pluginLog(xzPluginObject + "100");
            if(xzPluginObject != null){
                Class<?>[] parameterTypes = { Activity.class };
                final Object[] args = { activity };
                Object initResult = PoolPluginBase.invokeMethod(xzPluginObject, "init", parameterTypes, args);
                PoolPluginBase.pluginLog("initResult:" + initResult);
                // Results: 0 when the plugin is not available; -1 when the object cannot be
                // created, or when init fails or returns a non-Integer (a failed invoke returns
                // null); otherwise init's own Integer.
                if(initResult instanceof Integer){
                    ret = (Integer) initResult;
                } else {
                    ret = -1;
                }
            } else {
                ret = -1;
            }
        }
        return ret;
    }
}
