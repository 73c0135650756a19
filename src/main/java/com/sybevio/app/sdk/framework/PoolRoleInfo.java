/*
 * Mutable holder for the role data the game submits, all strings and all starting null, with no
 * validation. Numeric values such as level and diamond travel as text. The example sets callType
 * "2" and leaves both time fields unset.
 */
package com.sybevio.app.sdk.framework;

public class PoolRoleInfo {
    /**
     * Passed through as given; the example uses "2".
     */
    private String callType;
    private String diamond;
    /**
     * This field and the next are the only ones the example leaves unset.
     */
    private String roleCTime;
    private String roleChangeTime;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String serverID;
    private String serverName;
    private String vipLevel;

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getDiamond() {
        return diamond;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getRoleChangeTime() {
        return roleChangeTime;
    }

    public void setRoleChangeTime(String roleChangeTime) {
        this.roleChangeTime = roleChangeTime;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
