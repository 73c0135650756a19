/*
 * Static entry point for the game. init must run first: it reads the config, starts the plugins,
 * sets up the switch plugin and the host check, then creates the channel. It keeps the activity
 * that most later calls reuse. Most calls tell PoolProxyPlugin first and then forward to
 * PoolProxyChannel. The switch state from PoolPluginHandler decides whether login and pay go to
 * the channel or to the handler. Listeners given by the game are stored on the channel or handler
 * before the action they answer starts.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.sybevio.app.sdk.PoolProxyChannel;
import com.sybevio.app.sdk.framework.host.HostCheck;
import com.sybevio.app.sdk.framework.host.HostHandler;
import com.sybevio.app.sdk.plugin.PoolPluginHandler;
import com.sybevio.app.sdk.plugin.PoolProxyPlugin;

import java.util.List;
import java.util.Map;

/**
 * The game's entry point: drives the configured plugins, the account-switch plugin and the
 * channel adapter.
 */
public class PoolSdkHelper {
    /**
     * Switch state at which login goes straight to the handler and the channel login is not
     * started.
     */
    private static final int ALREADY_BIND = 3;
    public static boolean hasInit = false;
    /**
     * Activity from init; methods without an activity parameter use it, so calling them before
     * init passes null.
     */
    private static Activity mActivity;

    private static PoolProxyChannel channel() {
        return PoolProxyChannel.getInstance();
    }

    private static PoolProxyPlugin plugin() {
        return PoolProxyPlugin.getInstance();
    }

    public static void init(Activity activity, PoolSDKCallBackListener callBackListener) {
        mActivity = activity;
        // Config is loaded before the plugins start, so their setup can already look up keys.
        PoolSdkConfig.readPoolSdkConfigData(activity);
        plugin().initConfig(activity);
        plugin().init(activity);
        // Runs on this thread, so that setLogoutCallback sees the plugin's state.
        int xzState = PoolPluginHandler.getInstance().xzSdkSwitchInit(activity);
        PoolSdkLog.logInfo("xzSdkSwitchInit:" + xzState);
        HostHandler.getInstance().checkHost(activity);
        // Stored before the channel is created, so it is in place for any report from then on.
        channel().callBackListener = callBackListener;
        channel().getChannelParams();
        channel().onCreate(activity);
    }

    public static void login(final String custom, final PoolLoginListener loginListener) {
        plugin().login(mActivity, custom);
        // Wraps the game's listener: a success records the openId on the channel and tells the
        // plugin before the game hears of it.
        final PoolLoginListener listener = new PoolLoginListener() {
            @Override
            public void onLoginSuccess(PoolLoginInfo loginInfo) {
                channel().sdkUserId = loginInfo.getOpenID();
                plugin().loginSuccess(mActivity, loginInfo);
                loginListener.onLoginSuccess(loginInfo);
            }

            @Override
            public void onLoginFailed(String errorMsg) {
                plugin().loginFail(mActivity, errorMsg);
                loginListener.onLoginFailed(errorMsg);
            }
        };
        // Three paths: state 3 gives a handler login with an empty bind id; another positive state
        // gives channel login then handler login; zero or below gives channel login alone.
        int xzState = PoolPluginHandler.getInstance().getXzSwitchState();
        if (xzState == ALREADY_BIND) {
            PoolPluginHandler.getInstance().login(mActivity, "", custom, listener);
            return;
        }
        if (xzState > 0) {
            // The channel's account becomes the bind openId of the plugin's login.
            channel().setLoginListener(new PoolLoginListener() {
                @Override
                public void onLoginSuccess(PoolLoginInfo loginInfo) {
                    // E.g. a channel openId "u1" is passed as the bind id, and the game hears
                    // success only once the handler login ends.
                    PoolPluginHandler.getInstance().login(mActivity, loginInfo.getOpenID(), custom, listener);
                }

                @Override
                public void onLoginFailed(String errorMsg) {
                    listener.onLoginFailed(errorMsg);
                }
            });
        } else {
            channel().setLoginListener(listener);
        }
        // Reached for every state except ALREADY_BIND.
        channel().login(mActivity, custom);
    }

    public static void pay(PoolPayInfo payInfo, PoolPayListener payListener) {
        // The plugin sees the order before either payment path starts.
        plugin().startCreateOrder(mActivity, payInfo);
        // Exactly one of handler or channel takes the payment.
        if (PoolPluginHandler.getInstance().getXzSwitchState() > 0) {
            PoolPluginHandler.getInstance().pay(mActivity, payInfo, payListener);
        } else {
            // Set before pay so the channel's result reaches this listener.
            channel().payListenter = payListener;
            channel().pay(mActivity, payInfo);
        }
    }

    public static void submitRoleData(PoolRoleInfo roleInfo, PoolRoleListener roleListener) {
        plugin().submitRoleData(mActivity, roleInfo);
        channel().submitRoleData(mActivity, roleInfo);
        // Answered at once with the role as JSON from object2JsonString, without waiting for any
        // channel result.
        roleListener.onRoleDataSuccess(PoolUtils.object2JsonString(roleInfo));
    }

    public static void setLogoutCallback(PoolLogoutListener logoutListener) {
        // The handler gets the game's listener first; if it then offers its own listener, the
        // channel reports logouts to that one instead.
        PoolPluginHandler.getInstance().setLogoutCallback(logoutListener);
        PoolLogoutListener pluginListener = PoolPluginHandler.getInstance().getPluginLogoutListener();
        channel().setLogoutListener(pluginListener != null ? pluginListener : logoutListener);
    }

    public static void logout(Activity activity) {
        plugin().logout(activity);
        channel().logout(activity);
    }

    public static void switchAccount(Activity activity) {
        plugin().switchAccount(activity);
        channel().switchAccount(activity);
    }

    public static void openChannelCenter() {
        plugin().openChannelCenter(mActivity);
        channel().openChannelCenter(mActivity);
    }

    public static void showExitDialog(PoolExitDialogListener exitDialogListener) {
        // Stored before either dialog opens, so the channel's choice reaches it.
        channel().exitDialogListener = exitDialogListener;
        plugin().showExitDialog(mActivity);
        channel().showExitDialog(mActivity);
    }

    public static void exitGame(PoolExitListener exitListener) {
        plugin().exitGame(mActivity);
        // Channel not involved; the game's listener is called right after the plugin.
        exitListener.onExitGame();
    }

    public static boolean hasChannelCenter() {
        return channel().hasChannelCenter(mActivity);
    }

    public static boolean hasExitDialog() {
        return channel().hasExitDialog();
    }

    public static boolean hasLogout() {
        return channel().hasLogout();
    }

    public static boolean hasSwitchAccount() {
        return channel().hasSwitchAccount();
    }

    public static boolean hasFunction(String functionName) {
        return channel().hasFunction(functionName);
    }

    public static boolean hasAreaList() {
        return channel().hasAreaList();
    }

    public static String verifyRealName(Activity activity) {
        return channel().verifyRealName(activity);
    }

    public static void reportChat(String roleId, String roleName, String serverId, String serverName, int roleLevel,
                                  String chatChannel, String chatContent) {
        channel().reportChat(roleId, roleName, serverId, serverName, roleLevel, chatChannel, chatContent);
    }

    public static void openForum() {
        plugin().openForum(mActivity);
    }

    public static void getAreaListAndMatches(Activity activity) {
        plugin().getAreaListAndMatches(activity);
    }

    public static void setMatchArea(Activity activity, String areaId) {
        plugin().setMatchArea(activity, areaId);
    }

    public static void paymentSuccess(Activity activity, String extParam) {
        plugin().paymentSuccess(activity, extParam);
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> event) {
        plugin().trackEvent(context, eventName, event);
    }

    public static String callFunc(String functionName, Map<Object, Object> data) {
        plugin().callFunc(functionName, data);
        // The plugin's return value is dropped; only the channel's answer comes back.
        return channel().callFunc(functionName, data);
    }

    public static Object callFunction(String functionName, Map<Object, Object> data) {
        plugin().callFunction(functionName, data);
        return channel().callFunction(functionName, data);
    }

    public static void expansionInterface(String param, PoolExpansionListener expansionListener) {
        plugin().expansionInterface(mActivity, param);
        channel().expansionInterface(mActivity, param, expansionListener);
    }

    /**
     * The application's meta-data value, or "" when the key is absent.
     */
    public static String getAndroidManifestMeta(String key) {
        try {
            ApplicationInfo info = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // Non-text values become text, e.g. an integer 100 gives "100".
            return value == null ? "" : value + "";
        } catch (PackageManager.NameNotFoundException e) {
            PoolSdkLog.logException(e);
            return "";
        }
    }

    public static void getDomainAddressByKey(String key, HostCheck.CallBack callBack) {
        HostHandler.getInstance().getDomainUrlByApi(key, callBack);
    }

    public static List<String> getDomainListByKey(String key) {
        return PoolSdkConfig.getDomainArrayByKey(key);
    }
}
