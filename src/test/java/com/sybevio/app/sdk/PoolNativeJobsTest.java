/*
 * Exercises the SDK's public entry points end to end under Robolectric. Each test starts from a
 * freshly reset environment and a completed init. It then drives login, role submission, pay,
 * logout, lifecycle and config calls through PoolSdkHelper or PoolProxyChannel. Results are
 * checked either through what the listeners received or through what the JHTools SDK logged. Every
 * listener result goes into the shared got list, which setUp and login clear so each check sees
 * only its own calls. Login and pay complete through round trips to the local test server, so
 * those tests poll with TestEnv.await.
 */
package com.sybevio.app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayListener;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolSdkHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoolNativeJobsTest {
    private Activity activity;
    /**
     * Collects every callback result in arrival order; tests compare its toString, so the order of
     * the adds is part of what they check.
     */
    private final List<Object> got = Collections.synchronizedList(new ArrayList<>());

    /**
     * Reset has to run before init so that init reads the test server's URLs and starts with the
     * static flags cleared. The assertion pins that init reports exactly one success callback,
     * with code 11. Clearing afterwards keeps that callback out of every test's own checks.
     */
    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestEnv.reset(activity, null);
        PoolSdkHelper.init(activity, (code, msg) -> got.add(code + ":" + msg));
        assertEquals("[11:初始化成功]", got.toString());
        got.clear();
    }

    private PoolLoginListener loginListener() {
        return new PoolLoginListener() {
            public void onLoginSuccess(PoolLoginInfo info) {
                got.add(info);
            }

            public void onLoginFailed(String msg) {
                got.add("fail:" + msg);
            }
        };
    }

    /**
     * Starts a login with the custom string "my-custom", answers the JHTools dialog with the given
     * account, and waits for the first callback. Returns either a PoolLoginInfo or a "fail:"
     * string, so callers cast or compare accordingly.
     */
    private Object login(String account) throws Exception {
        got.clear();
        PoolSdkHelper.login("my-custom", loginListener());
        TestEnv.typeLogin(account);
        TestEnv.await(() -> !got.isEmpty());
        return got.get(0);
    }

    /**
     * Fixed values that later show up in the JHTools log (moneyNum=100 from diamond, serverID=7)
     * and in the JSON handed back to the callback (roleID r1).
     */
    private PoolRoleInfo role(String callType) {
        PoolRoleInfo r = new PoolRoleInfo();
        r.setCallType(callType);
        r.setDiamond("100");
        r.setRoleID("r1");
        r.setRoleLevel("5");
        r.setServerID("7");
        r.setVipLevel("2");
        return r;
    }

    /**
     * The amount is the string "6"; the pay test expects it in the JHTools log as price=600, which
     * is 6 × 100.
     */
    private PoolPayInfo payInfo(String productID) {
        PoolPayInfo p = new PoolPayInfo();
        p.setAmount("6");
        p.setProductID(productID);
        p.setRoleLevel("5");
        p.setCustom("c1");
        return p;
    }

    @Test
    public void loginPassesServerCheck() throws Exception {
        // The login info carries the typed account as openID, the custom string given to login,
        // the package name as other, and game and sdk names from config. It also carries a
        // non-empty token returned by the server check.
        PoolLoginInfo info = (PoolLoginInfo) login("alice");
        assertEquals("alice", info.getOpenID());
        assertEquals("my-custom", info.getCustom());
        assertEquals(activity.getPackageName(), info.getOther());
        assertEquals("demogame", info.getGameSimpleName());
        assertEquals("jhtools", info.getSdkSimpleName());
        assertEquals("1", info.getSdkVersionCode());
        assertFalse(info.getToken().isEmpty());
    }

    @Test
    public void loginFailsOnEmptyAccountAndRefusedCheck() throws Exception {
        // An empty account fails inside the channel login itself. Blanking gamesimplename
        // afterwards makes the server check refuse a valid account with its own message.
        assertEquals("fail:sdk login fail", login(""));
        PoolSdkConfig.setConfigKeyAndValue("gamesimplename", "");
        assertEquals("fail:missing gameSimpleName", login("bob"));
    }

    @Test
    public void roleDataReachesJHTools() throws Exception {
        // Four submissions are made, but only three log lines match, and they match in the order
        // 2, 3, 4. So callType 1 produces no matching submitExtraData line, while the callback
        // still fires for all four.
        for (String type : new String[] {"2", "1", "3", "4"}) {
            PoolSdkHelper.submitRoleData(role(type), got::add);
        }
        Matcher m = Pattern.compile("submitExtraData: dataType=(\\d) moneyNum=100 .* serverID=7 ")
                .matcher(TestEnv.logs("JHToolsPlatform"));
        String types = "";
        while (m.find()) {
            types += m.group(1);
        }
        assertEquals("234", types);
        assertEquals(4, got.size());
        // Callbacks arrive in submission order as JSON strings: index 3 is the type-4 role and
        // index 0 the first one, both with roleID r1.
        assertEquals("4", new JSONObject((String) got.get(3)).getString("callType"));
        assertEquals("r1", new JSONObject((String) got.get(0)).getString("roleID"));
    }

    @Test
    public void payCreatesOrderAndReachesJHTools() throws Exception {
        // Role data goes in first; the pay log then expects coinNum=100, the same value as the
        // role's diamond.
        PoolSdkHelper.submitRoleData(role("2"), json -> { });
        PoolPayListener l = new PoolPayListener() {
            public void onPaySuccess(String custom) {
                got.add("ok:" + custom);
            }

            public void onPayFailed(String custom, String error) {
                got.add(custom + ":" + error);
            }
        };
        PoolSdkHelper.pay(payInfo("p1"), l);
        // The PoolSdk "pay code:" line is logged once the order round trip to the server has
        // finished, so the JHTools log is only read after that.
        TestEnv.await(() -> TestEnv.logs("PoolSdk").contains("pay code:"));
        // The extension is the order id: the game name followed by two number groups. payNotifyUrl
        // must equal paycallbackurl plus /game/sdk/version code.
        Matcher m = Pattern.compile("pay: price=600 coinNum=100 .* extension=(demogame-\\d+-\\d+) .* payNotifyUrl=(\\S+)")
                .matcher(TestEnv.logs("JHToolsPlatform"));
        assertTrue(TestEnv.logs("JHToolsPlatform"), m.find());
        assertEquals(TestEnv.base() + "/pay/callback/demogame/jhtools/1", m.group(2));
        // The same order id appears in the PoolSdk log with code 11 and the server's "unpaid"
        // message.
        assertTrue(TestEnv.logs("PoolSdk").contains("pay code:11---msg:unpaid " + m.group(1)));

        // An empty productID makes order creation fail. The failure reaches onPayFailed with the
        // pay's custom value c1 first and the server's message second.
        PoolSdkHelper.pay(payInfo(""), l);
        TestEnv.await(() -> !got.isEmpty());
        assertEquals("[c1:missing productID]", got.toString());
    }

    @Test
    public void logoutSwitchExitAndFeatures() {
        // Both logout and switchAccount end in the logout callback, which gives two "logout"
        // entries. The exit dialog answers with code 1, and exitGame runs its callback before
        // returning, since nothing is awaited before the assertion.
        PoolSdkHelper.setLogoutCallback(() -> got.add("logout"));
        PoolSdkHelper.logout(activity);
        PoolSdkHelper.switchAccount(activity);
        PoolSdkHelper.showExitDialog((code, msg) -> got.add(code + ":" + msg));
        PoolSdkHelper.exitGame(() -> got.add("exit"));
        assertEquals("[logout, logout, 1:退出成功, exit]", got.toString());
        assertTrue(PoolSdkHelper.hasExitDialog() && PoolSdkHelper.hasLogout() && PoolSdkHelper.hasSwitchAccount());
        // Channel center is the one feature reported as unsupported.
        assertFalse(PoolSdkHelper.hasChannelCenter());
    }

    @Test
    public void lifecycleReachesJHToolsSdk() {
        // Each lifecycle call is forwarded to the JHTools SDK, which logs the method name, a colon
        // and details. The replaceAll strips everything from the colon onward, so only names and
        // order are compared. The permissions call is logged as onRequestPermissionResult.
        PoolProxyChannel c = PoolProxyChannel.getInstance();
        c.onStart(activity);
        c.onRestart(activity);
        c.onResume(activity);
        c.onPause(activity);
        c.onStop(activity);
        c.onNewIntent(activity, new Intent("x"));
        c.onActivityResult(1, 2, null);
        c.onRequestPermissionsResult(3, new String[] {"p"}, new int[] {0});
        c.onDestroy(activity);
        assertEquals("onStart\nonRestart\nonResume\nonPause\nonStop\nonNewIntent\nonActivityResult\n"
                + "onRequestPermissionResult\nonDestroy\n", TestEnv.logs("JHToolsSDK").replaceAll(":[^\n]*", ""));
    }

    @Test
    public void configAndManifestMeta() {
        // Unknown keys give an empty string rather than null, both for config and for manifest
        // meta, and setConfigKeyAndValue makes the new value visible to getConfigByKey at once.
        assertEquals("jhtools", PoolSdkConfig.getConfigByKey("sdksimplename"));
        assertEquals("", PoolSdkConfig.getConfigByKey("absent"));
        PoolSdkConfig.setConfigKeyAndValue("custom", "v");
        assertEquals("v", PoolSdkConfig.getConfigByKey("custom"));
        assertEquals("jhtools", PoolSdkHelper.getAndroidManifestMeta("weltania_channel_id"));
        assertEquals("", PoolSdkHelper.getAndroidManifestMeta("absent"));
    }
}
