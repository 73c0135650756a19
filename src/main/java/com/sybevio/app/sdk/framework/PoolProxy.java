/*
 * Abstract base for a channel adapter. It holds the listeners the game hands in, builds login info
 * and urls from config, and gives default answers for optional channel features. Every lifecycle
 * hook except onConfigurationChanged is abstract, so each channel must implement them all. The
 * optional features return false, "" or null, or do nothing, until a subclass overrides them.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.Map;

/**
 * Base of the channel adapter: the listeners the game hands in, the urls built from the config,
 * and the neutral answers for channel features a channel lacks.
 */
public abstract class PoolProxy {
    /**
     * All listeners and strings start null. Only the login and logout listeners have setters here,
     * so the rest are set from subclasses or the same package.
     */
    protected PoolSDKCallBackListener callBackListener;
    protected PoolLoginListener loginListener;
    protected PoolLogoutListener logoutListener;
    protected PoolPayListener payListenter;
    protected PoolExitDialogListener exitDialogListener;
    protected String loginCustomString;
    protected String sdkUserId;

    public void setLoginListener(PoolLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setLogoutListener(PoolLogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    /**
     * Returns a new object on every call with only the four config fields set; the token, user and
     * other fields are left to the caller.
     */
    protected PoolLoginInfo createLoginInfo() {
        PoolLoginInfo info = new PoolLoginInfo();
        info.setGameSimpleName(PoolSdkConfig.getConfigByKey("gamesimplename"));
        info.setSdkSimpleName(PoolSdkConfig.getConfigByKey("sdksimplename"));
        info.setSdkVersionCode(PoolSdkConfig.getConfigByKey("sdkversioncode"));
        info.setUserType(PoolSdkConfig.getConfigByKey("usertype"));
        return info;
    }

    /**
     * Joins four config values with "/"; for example, base B, game g, sdk s and version 1 give
     * "B/g/s/1". A base ending in "/" gives a double slash.
     */
    private String createUrl(String baseKey) {
        return String.format("%s/%s/%s/%s", PoolSdkConfig.getConfigByKey(baseKey),
                PoolSdkConfig.getConfigByKey("gamesimplename"),
                PoolSdkConfig.getConfigByKey("sdksimplename"),
                PoolSdkConfig.getConfigByKey("sdkversioncode"));
    }

    protected String createPayCreateOrderUrl() {
        return createUrl("payorderurl");
    }

    protected String createPayUrl() {
        return createUrl("paycallbackurl");
    }

    public abstract void getChannelParams();

    public abstract boolean hasChannelCenter(Activity activity);

    public abstract boolean hasExitDialog();

    public abstract boolean hasLogout();

    public abstract boolean hasSwitchAccount();

    public abstract void login(Activity act, String custom);

    public abstract void logout(Activity activity);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The one lifecycle hook with an empty default, so a subclass need not implement it.
     */
    public void onConfigurationChanged(Configuration newConfig) {
    }

    public abstract void onCreate(Activity act);

    public abstract void onDestroy(Activity activity);

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void onPause(Activity activity);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onRestart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void openChannelCenter(Activity activity);

    public abstract void pay(Activity act, PoolPayInfo payInfo);

    public abstract void showExitDialog(Activity activity);

    public abstract void submitRoleData(Activity activity, PoolRoleInfo roleInfo);

    public abstract void switchAccount(Activity activity);

    /**
     * The defaults report no extra functions: false here, "" from callFunc and null from
     * callFunction.
     */
    public boolean hasFunction(String functionName) {
        return false;
    }

    public String callFunc(String functionName, Map<Object, Object> data) {
        return "";
    }

    public Object callFunction(String functionName, Map<Object, Object> data) {
        return null;
    }

    public boolean hasAreaList() {
        return false;
    }

    public String verifyRealName(Activity activity) {
        return "";
    }

    public void reportChat(String roleId, String roleName, String serverId, String serverName, int roleLevel,
                           String chatChannel, String chatContent) {
    }

    /**
     * The default never calls the listener, so a caller waiting on it gets no answer unless a
     * subclass overrides this.
     */
    public void expansionInterface(Activity activity, String param, PoolExpansionListener listener) {
    }
}
