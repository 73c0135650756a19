/*
 * Mutable holder for one login result, with every field starting null and none validated.
 * PoolProxy.createLoginInfo fills the four config fields. PoolLoginChecker posts the whole object
 * as form fields and hands the same instance to onLoginSuccess.
 */
package com.sybevio.app.sdk.framework;

import org.json.JSONObject;

public class PoolLoginInfo {
    private String token;
    private String timestamp;
    private String openID;
    private String custom;
    private String userName;
    private String other;
    /**
     * This field and the next three get the config values gamesimplename, sdksimplename,
     * sdkversioncode and usertype in createLoginInfo.
     */
    private String gameSimpleName;
    private String sdkSimpleName;
    private String sdkVersionCode;
    private String userType;
    /**
     * The only field that is not a string.
     */
    private JSONObject bindInfo;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getOpenID() {
        return openID;
    }

    /**
     * The setter is spelled setOpenId while the getter is getOpenID, so a search by name has to
     * use both spellings.
     */
    public void setOpenId(String openID) {
        this.openID = openID;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getGameSimpleName() {
        return gameSimpleName;
    }

    public void setGameSimpleName(String gameSimpleName) {
        this.gameSimpleName = gameSimpleName;
    }

    public String getSdkSimpleName() {
        return sdkSimpleName;
    }

    public void setSdkSimpleName(String sdkSimpleName) {
        this.sdkSimpleName = sdkSimpleName;
    }

    public String getSdkVersionCode() {
        return sdkVersionCode;
    }

    public void setSdkVersionCode(String sdkVersionCode) {
        this.sdkVersionCode = sdkVersionCode;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public JSONObject getBindInfo() {
        return bindInfo;
    }

    public void setBindInfo(JSONObject bindInfo) {
        this.bindInfo = bindInfo;
    }
}
