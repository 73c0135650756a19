/*
 * Connects the pool SDK framework to the GKSdkManager login and payment SDK, and decides at init,
 * from client config, whether that SDK takes part in account handling. init reads xz_switch_state
 * and the SDK credentials from the pool client config. It checks private SharedPreferences for a
 * stored bound open id and initializes GKSdkManager with the single shared mSdkListener. login and
 * pay hand work to GKSdkManager, whose callbacks reach mSdkListener; that listener runs server
 * login checks, stores the bound open id and handles account-change events. mCurrentActivity must
 * already be set by init, login or pay before the preference helpers run.
 */
package com.sybevio.app.sdk.plugin.impl.xz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.appsdk.sdk.GKInnerSdk;
import com.appsdk.sdk.GKSDKListener;
import com.appsdk.sdk.GKSdkManager;
import com.appsdk.sdk.MyWindowManager;
import com.sybevio.app.sdk.PoolProxyChannel;
import com.sybevio.app.sdk.framework.PoolLoginChecker;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolLogoutListener;
import com.sybevio.app.sdk.framework.PoolPayCreateOrder;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayListener;
import com.sybevio.app.sdk.framework.PoolPayOrderInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderListener;
import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolSdkLog;
import com.sybevio.app.sdk.plugin.PoolConfigUtils;
import com.sybevio.app.sdk.plugin.PoolPluginBase;

import org.json.JSONException;
import org.json.JSONObject;

public class XzSdkSwitchPlugin {
    /**
     * Holds the value read from config, while mSwitchState is the live state: it can rise to
     * ALREADY_BIND after a stored binding or a login, and it drops back to this value whenever
     * stored login data is removed.
     */
    private int mConfigSwitchState = 0;
    /**
     * Copies the default 0 at construction; init overwrites both fields when the config carries
     * xz_switch_state.
     */
    private int mSwitchState = mConfigSwitchState;
    private final int NO_SWITCH = 0;                // 不切换
    private final int NO_MUST_SWITCH = 1;           // 可切无必须切
    private final int MUST_SWITCH = 2;              // 必须切换
    private final int ALREADY_BIND = 3;             // 已经绑定
    private final int INIT_FAIL = -1;               // 初始化错误
    private PoolLoginListener mLoginListener;
    private PoolLogoutListener mLogoutListener;
    private Activity mCurrentActivity;
    private PoolPayListener mPayListener;
    private String mLoginCustom;
    private String xzSdkSimpleName = "";
    private String xzSdkVersionCode = "";
    private final String mBindUserInfoFileName = "sdk_xz_user_info";
    /**
     * Plugin-side logout handler, handed out through getPluginLogoutListener: it clears the stored
     * last-login open id and resets the switch state before passing success on to the game's
     * listener.
     */
    private final PoolLogoutListener mPluginLogoutListener = new PoolLogoutListener() {
        @Override
        public void onLogoutSuccess() {
            removeLastLoginData();
            if(mLogoutListener != null){
                mLogoutListener.onLogoutSuccess();
            }
        }
    };

    public int getConfigSwitchState() {
        return mConfigSwitchState;
    }

    public int getSwitchState() {
        return mSwitchState;
    }

    public PoolLogoutListener getLogoutListener() {
        return mLogoutListener;
    }

    public PoolLogoutListener getPluginLogoutListener() {
        return mPluginLogoutListener;
    }

    /**
     * Returns INIT_FAIL when the pool config is not ready. It returns NO_SWITCH when
     * xz_switch_state is absent or any JSON read fails. Otherwise it returns the configured state,
     * or ALREADY_BIND if an open id is stored. Example: config state 2 with a stored
     * lastLoginOpenId returns 3 and initializes GKSdkManager, while state 0 returns 0 without
     * initializing it.
     */
    public int init(Activity activity) {
        PoolPluginBase.pluginLog("xz init");
        mCurrentActivity = activity;

        if(PoolConfigUtils.getInstance().configInit()) {
            String clientConfig = PoolConfigUtils.getInstance().getPoolConfigParam().getClientConfig();
            try {
                PoolPluginBase.pluginLog("clientConfig:" + clientConfig);
                JSONObject clientParam = new JSONObject(clientConfig);
                boolean hasSwitchState = clientParam.has("xz_switch_state");
                PoolPluginBase.pluginLog(""+hasSwitchState);
                if (hasSwitchState) {
                    mConfigSwitchState = clientParam.getInt("xz_switch_state");
                    mSwitchState = mConfigSwitchState;
                    xzSdkSimpleName = clientParam.getString("xz_sdk_simple_name");
                    xzSdkVersionCode = clientParam.getString("xz_sdk_version_code");
                    PoolPluginBase.pluginLog("xzSwitchState:"+mSwitchState);
                    // Only a positive state initializes GKSdkManager, so with state 0 no SDK
                    // callbacks are ever wired up.
                    if (mSwitchState > 0) {
                        boolean hasBind = hasBindSdkOpenId();
                        PoolPluginBase.pluginLog("hasBindSdkOpenId:"+hasBind);
                        if(hasBind) {
                            mSwitchState = ALREADY_BIND;
                        }
                        PoolPluginBase.pluginLog("initSdk start");
                        // A missing credential key throws into the catch below, which resets
                        // mSwitchState to NO_SWITCH even if it was already raised to ALREADY_BIND,
                        // although mConfigSwitchState keeps the parsed value.
                        initSdk(activity, clientParam.getString("plugin_xz_appId"),clientParam.getString("plugin_xz_appKey"),
                                clientParam.getString("plugin_xz_styleName"), clientParam.getString("plugin_xz_kefuId"));
                        PoolPluginBase.pluginLog("initSdk finish");
                    }
                    PoolPluginBase.pluginLog("state return");
                    return mSwitchState;
                }
            } catch (JSONException e) {
                PoolPluginBase.pluginLogError(e.getMessage());
            }
            PoolPluginBase.pluginLog("NO_SWITCH");
            mSwitchState = NO_SWITCH;
            return mSwitchState;
        }
        mSwitchState = INIT_FAIL;
        return mSwitchState;
    }

    /**
     * An empty openId falls back to the stored last-login id, and if none is stored an empty
     * string is passed. The outcome arrives later as LOGIN_ACTION_CODE on mSdkListener, which uses
     * the custom and listener stored here.
     */
    public void login(Activity activity, String openId, String uSDKFlag, String custom, PoolLoginListener listener) {
        PoolPluginBase.pluginLog("xxxxx:login");
        mCurrentActivity = activity;
        mLoginCustom = custom;
        mLoginListener = listener;
        String bindOpenId = openId;

        if(TextUtils.isEmpty(openId)) {
            bindOpenId = getLastLoginSdkOpenId();
        }
        PoolPluginBase.pluginLog("bindOpenId:"+bindOpenId);
        GKSdkManager.login(activity, TextUtils.isEmpty(bindOpenId)?"":bindOpenId, uSDKFlag, mSdkListener);
    }

    /**
     * Creates an order on the pool server first; GKSdkManager.pay is only called from that order's
     * success callback.
     */
    public void pay(Activity activity, PoolPayInfo payInfo, PoolPayListener listener) {
        mCurrentActivity = activity;
        mPayListener = listener;
        createCommonOrder(activity, payInfo);
    }

    public void setLogoutListener(PoolLogoutListener listener) {
        PoolPluginBase.pluginLog("setLogoutListener");
        mLogoutListener = listener;
    }

    private GKSDKListener mSdkListener = new GKSDKListener() {
        @Override
        public void eventReport(String action, String typeData, long productPrice) {
        }

        @Override
        public void onEventDispatch(int code, Intent intent) {
            PoolPluginBase.pluginLog("onEventDispatch:"+code);
            // Login succeeds only when the SDK supplies bind_open_id. Then the credentials go
            // through loginCheck and the floating window is created. Without bind_open_id a toast
            // is shown and the game's login listener is never called.
            if (code == GKInnerSdk.LOGIN_ACTION_CODE) { // 登陆回调
                try {
                    String token = intent.getStringExtra("token");
                    String timestamp = intent.getStringExtra("timestamp");
                    String userId = intent.getStringExtra("open_id");
                    String bindOpenId = intent.getStringExtra("bind_open_id");
                    if(!TextUtils.isEmpty(bindOpenId)) {
                        // 校验登陆信息
                        loginCheck(userId, token, timestamp, bindOpenId);
                        // 创建悬浮窗
                        MyWindowManager.createFloat(mCurrentActivity);
                    }else {
                        Toast.makeText(mCurrentActivity,"not bindOpenId",Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    PoolSdkLog.logException(ex);
                }
            } else if (code == GKInnerSdk.INIT_SUCCESS_CODE) { // 初始化成功

            } else if (code == GKInnerSdk.CHANGE_ACCOUNT_ACTION_CODE) { // 切换帐号
                // Account change needs the game's logout listener. Without it nothing is cleared
                // and only a toast is shown.
                if(mLogoutListener == null ) {
                    showToastMsg("logout listener not set");
                    return;
                }
                // Clears the stored binding and resets mSwitchState, so the next init or login no
                // longer treats the user as bound.
                removeLastLoginData();
                mSwitchState = mConfigSwitchState;
                // A config state above NO_MUST_SWITCH (MUST_SWITCH) reports logout to the game
                // directly. States 0 or 1 go through the channel's own logout or switch flow.
                // Example: config 2 calls onLogoutSuccess, config 1 calls
                // handlerChannelSwitchAccount.
                if(mConfigSwitchState > NO_MUST_SWITCH) {
                    if(mLogoutListener != null ) {
                        mLogoutListener.onLogoutSuccess();
                    }
                }else {
                    handlerChannelSwitchAccount();
                }
            }
        }
    };

    private void createCommonOrder(final Activity activity, final PoolPayInfo gamePayInfo) {
        // Builds the order URL as payorderurl/gamesimplename/sdksimplename/sdkversioncode, for
        // example "base/gameA/sdkB/3".
        String orderUrl = String.format("%s/%s/%s/%s", PoolSdkConfig.getConfigByKey("payorderurl"),
                PoolSdkConfig.getConfigByKey("gamesimplename"),
                PoolSdkConfig.getConfigByKey("sdksimplename"),
                PoolSdkConfig.getConfigByKey("sdkversioncode"));
        PoolPayCreateOrder poolPayCreateOrder = new PoolPayCreateOrder(gamePayInfo, "", orderUrl);
        poolPayCreateOrder.createOrder(activity, new PoolPayOrderListener() {
            @Override
            public void onCreateOrderSuccess(PoolPayOrderInfo orderInfo) {
                String zoneid = gamePayInfo.getServerID();
                String zone_name = gamePayInfo.getServerName();
                String rolename = gamePayInfo.getRoleName();
                // The cast applies before the multiplication, so the amount is truncated to a
                // whole number and then scaled by 10: "6.5" gives 6 then 60, "12" gives 120.
                int amount = ((int) Float.parseFloat(gamePayInfo.getAmount()) * 10);
                String game_order = orderInfo.getQueryId();
                String productid = orderInfo.getProductId();
                String productname = gamePayInfo.getProductName();
                // The order's query id becomes the SDK's game order, linking the SDK payment to
                // the pool-side order just created.
                GKSdkManager.pay(activity, zoneid, zone_name, rolename, amount, game_order,productid, productname, mSdkListener);
            }

            @Override
            public void onCreateOrderFailed(String errMsg) {
                if (mPayListener != null) {
                    // Passes the game's custom value back so the caller can match the failure to
                    // its request.
                    mPayListener.onPayFailed(gamePayInfo.getCustom(), errMsg);
                }
            }
        });
    }

    /**
     * Fills PoolLoginInfo from static config plus the SDK callback values. It attaches the bound
     * open id together with the xz names read in init, then stores the binding before the server
     * check starts, so mSwitchState becomes ALREADY_BIND whatever the check decides.
     */
    private void loginCheck(String userId, String token, String timestamp, String bindOpenId) {
        PoolLoginInfo info = new PoolLoginInfo();
        info.setGameSimpleName(PoolSdkConfig.getConfigByKey("gamesimplename"));
        info.setSdkSimpleName(PoolSdkConfig.getConfigByKey("sdksimplename"));
        info.setSdkVersionCode(PoolSdkConfig.getConfigByKey("sdkversioncode"));
        info.setUserType(PoolSdkConfig.getConfigByKey("usertype"));
        info.setToken(token);
        info.setTimestamp(timestamp);
        info.setOpenId(userId);
        info.setCustom(mLoginCustom);
        JSONObject bindInfo = new JSONObject();
        try {
            bindInfo.put("bindOpenId",bindOpenId);
            bindInfo.put("bindSdkSimpleName",xzSdkSimpleName);
            bindInfo.put("bindSdkVersionCode",xzSdkVersionCode);
            info.setBindInfo(bindInfo);
            setBindUserInfo(bindOpenId, userId, token);
        } catch (JSONException e) {
            PoolSdkLog.logException(e);
        }
        // The check result is forwarded to the listener saved by login, or shown as a toast if
        // none was given.
        PoolLoginChecker checker = new PoolLoginChecker(info, new PoolLoginListener() {
            @Override
            public void onLoginSuccess(PoolLoginInfo poolLoginInfo) {
                if (mLoginListener != null) {
                    mLoginListener.onLoginSuccess(poolLoginInfo);
                } else {
                    showToastMsg("login listener not set");
                }
            }

            @Override
            public void onLoginFailed(String errMsg) {
                if (mLoginListener != null) {
                    mLoginListener.onLoginFailed(errMsg);
                } else {
                    showToastMsg("login listener not set");
                }
            }
        });
        checker.startCheck();
    }

    private void initSdk(Activity activity, String appId,String appKey, String styleName, String kefuId){
        PoolPluginBase.pluginLog("appId"+appId);
        // Passes mSdkListener so init results and all later SDK events reach the same dispatcher.
        GKSdkManager.init(activity, appId, appKey, styleName,kefuId, mSdkListener);
    }

    /**
     * Does nothing when no activity is set. Otherwise it saves bindOpenId under lastLoginOpenId,
     * which getLastLoginSdkOpenId and hasBindSdkOpenId read, and marks the state ALREADY_BIND.
     */
    private void setBindUserInfo(String bindOpenId, String openId, String token){
        if(mCurrentActivity != null) {
            SharedPreferences sharedPreferences = mCurrentActivity.getSharedPreferences(mBindUserInfoFileName, Context.MODE_PRIVATE);
            sharedPreferences.getString("userInfo", "");
            // 存储最近一次登录的绑定 openId
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("lastLoginOpenId", bindOpenId);
            // commit writes synchronously, so a read straight after this sees the new id.
            editor.commit();

            mSwitchState = ALREADY_BIND;
        }
    }

    /**
     * Reads the "userInfo" JSON object keyed by SDK open id and returns the nested entry as a
     * string. It returns null when the key is missing, the stored string is empty, or the JSON is
     * malformed.
     */
    public String getBindUserInfoBySdkOpenId(String sdkOpenId) {
        SharedPreferences sharedPreferences = mCurrentActivity.getSharedPreferences(mBindUserInfoFileName, Context.MODE_PRIVATE);
        String infoStr = sharedPreferences.getString("userInfo", "");
        String changeInfoStr = null;
        if(!TextUtils.isEmpty(infoStr)){
            try {
                JSONObject info = new JSONObject(infoStr);
                if(info.has(sdkOpenId)) {
                    JSONObject changeInfo = info.getJSONObject(sdkOpenId);
                    changeInfoStr = changeInfo.toString();
                }
            } catch (JSONException e) {
                PoolSdkLog.logException(e);
            }
        }
        return changeInfoStr;
    }

    /**
     * Returns an empty string when no login has been stored.
     */
    private String getLastLoginSdkOpenId(){
        SharedPreferences sharedPreferences = mCurrentActivity.getSharedPreferences(mBindUserInfoFileName, Context.MODE_PRIVATE);
        return sharedPreferences.getString("lastLoginOpenId", "");
    }

    /**
     * True only for a non-empty stored id; init uses this to report ALREADY_BIND.
     */
    private boolean hasBindSdkOpenId(){
        SharedPreferences sharedPreferences = mCurrentActivity.getSharedPreferences(mBindUserInfoFileName, Context.MODE_PRIVATE);
        String sdkOpenId = sharedPreferences.getString("lastLoginOpenId", "");
        PoolPluginBase.pluginLog("sdkOpenId:"+sdkOpenId);
        return !TextUtils.isEmpty(sdkOpenId);
    }

    private boolean hasChannelLogout() {
        // Delegates to the proxy channel's capability flag, which decides the branch taken in
        // handlerChannelSwitchAccount.
        return PoolProxyChannel.getInstance().hasLogout();
    }

    private boolean hasSwitchAccount() {
        return PoolProxyChannel.getInstance().hasSwitchAccount();
    }

    /**
     * Checks in order: channel logout, then channel account switch, else direct logout notice. Any
     * exception is only logged, so the game hears nothing in that case.
     */
    private void handlerChannelSwitchAccount(){
        try {
            if(hasChannelLogout()) {
                logout();
            }else if(hasSwitchAccount()) {
                switchAccount();
            }else {
                if(mLogoutListener != null ) {
                    mLogoutListener.onLogoutSuccess();
                }
            }
        }catch (Exception e){
            PoolSdkLog.logError("plugin switch account error:"+e.getMessage());
        }
    }

    private void logout() {
        // The listener is registered before logout is called so the channel's result reaches the
        // game's logout listener.
        PoolProxyChannel.getInstance().setLogoutListener(new PoolLogoutListener() {
            @Override
            public void onLogoutSuccess() {
                if(mLogoutListener != null ) {
                    mLogoutListener.onLogoutSuccess();
                }
            }
        });
        PoolProxyChannel.getInstance().logout(mCurrentActivity);
    }

    private void switchAccount() {
        // After the channel login, its open id is fed back into login with sdksimplename as the
        // flag and an empty custom, so the GK SDK binds to the new channel account. A failure is
        // only logged.
        PoolProxyChannel.getInstance().setLoginListener(new PoolLoginListener() {
            @Override
            public void onLoginSuccess(PoolLoginInfo poolLoginInfo) {
                String sdkSimpleName = PoolSdkConfig.getConfigByKey("sdksimplename");
                String bindOpenId = poolLoginInfo.getOpenID();
                login(mCurrentActivity, bindOpenId, sdkSimpleName, "", mLoginListener);
            }

            @Override
            public void onLoginFailed(String errMsg) {
                PoolSdkLog.logError("xz_plugin switch account fail:"+errMsg);
            }
        });
        PoolProxyChannel.getInstance().switchAccount(mCurrentActivity);
    }

    /**
     * Resets mSwitchState to the config value and removes the stored id. Returns whether the
     * commit succeeded, a value the callers in this class ignore.
     */
    private boolean removeLastLoginData() {
        SharedPreferences sharedPreferences = mCurrentActivity.getSharedPreferences(mBindUserInfoFileName, Context.MODE_PRIVATE);
        mSwitchState = mConfigSwitchState;
        return sharedPreferences.edit().remove("lastLoginOpenId").commit();
    }

    /**
     * Posts the toast to the UI thread so SDK callbacks can call it. It does nothing while no
     * activity is set.
     */
    private void showToastMsg(final String msg) {
        if (mCurrentActivity != null) {
            mCurrentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mCurrentActivity, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
