/*
 * Fetches a JSON configuration document over HTTP and keeps the parsed result in a process-wide
 * singleton. configInit drives the flow: setConfigParamFromConfigRequest skips the request when a
 * parsed config with a non-empty client config already exists. Otherwise getSdkConfigInfo builds
 * the URL from PoolSdkConfig keys and downloads the body, which is parsed into a PoolConfigParam.
 * getPoolConfigParam stays null until a fetch and parse succeed.
 */
package com.sybevio.app.sdk.plugin;

import android.text.TextUtils;

import com.sybevio.app.sdk.framework.OkHttpClientManager;
import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolSdkLog;
import com.sybevio.app.sdk.plugin.entity.PoolConfigParam;

import org.json.JSONException;

public class PoolConfigUtils {
    private static final PoolConfigUtils instance = new PoolConfigUtils();
    private PoolConfigParam mPoolConfigParam;

    private PoolConfigUtils() {
    }

    public static PoolConfigUtils getInstance() {
        return instance;
    }

    /**
     * Returns null when no static URL is configured or when the request throws; the URL takes the
     * form <staticurl>/config/<gamesimplename>/<sdksimplename>/<sdkversioncode>/config.json.
     */
    private String getSdkConfigInfo(){
        String url = PoolSdkConfig.getConfigByKey("staticurl");
        if(TextUtils.isEmpty(url)){
            return null;
        }

        url += "/config/";
        url += PoolSdkConfig.getConfigByKey("gamesimplename");
        url += "/";
        url += PoolSdkConfig.getConfigByKey("sdksimplename");
        url += "/";
        url += PoolSdkConfig.getConfigByKey("sdkversioncode");
        url += "/";
        url += "config.json";

        String configResult = null;
        try {
            configResult = OkHttpClientManager.getInstance().get(url);
            PoolSdkLog.logInfo("configResult:" + configResult);
        } catch (Exception e) {
            PoolSdkLog.logInfo(url + "configException:" + e.getMessage());
        }

        return configResult;
    }

    private void setConfigParamFromConfigRequest(){
        if(mPoolConfigParam != null && !TextUtils.isEmpty(mPoolConfigParam.getClientConfig())){
            return;
        }

        String sdkConfig = getSdkConfigInfo();
        if(TextUtils.isEmpty(sdkConfig)){
            return;
        }

        try {
            // On a JSONException the previous value, possibly null, is kept unchanged.
            mPoolConfigParam = new PoolConfigParam(sdkConfig);
        } catch (JSONException e) {
            PoolSdkLog.logError("" + e.getMessage());
        }
    }

    public boolean configInit() {
        long startTime = System.currentTimeMillis();
        setConfigParamFromConfigRequest();
        PoolSdkLog.logInfo("config init use time:" + (System.currentTimeMillis() - startTime));
        // True only if this call or an earlier one left a parsed config whose client config is
        // non-empty.
        return (mPoolConfigParam != null && !TextUtils.isEmpty(mPoolConfigParam.getClientConfig()));
    }

    public PoolConfigParam getPoolConfigParam(){
        return mPoolConfigParam;
    }
}
