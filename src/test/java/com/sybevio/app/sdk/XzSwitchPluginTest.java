/*
 * Tests the xz switch plugin, which for some games sends login and pay to a GK SDK bound to the
 * channel account rather than to JHTools. The bind is the lastLoginOpenId entry in the
 * sdk_xz_user_info preferences. init resets the environment for a given game and returns the
 * plugin's switch state: 1 for unbound xzgame1, 2 for xzgame2, 3 once an account is bound, 0 where
 * switching is off and -1 for an unknown game. The logout callback records the bind at the moment
 * it fires, which shows whether the bind was cleared first.
 */
package com.sybevio.app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.sybevio.app.sdk.framework.*;
import com.sybevio.app.sdk.plugin.PoolPluginHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XzSwitchPluginTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final PoolLoginListener login = new PoolLoginListener() {
        public void onLoginSuccess(PoolLoginInfo info) { events.add("ok " + info.getOpenID()); }
        public void onLoginFailed(String msg) { events.add("fail " + msg); }
    };
    private Activity activity;
    private SharedPreferences bind;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bind = activity.getSharedPreferences("sdk_xz_user_info", 0);
    }

    /** Inits the SDK for the game (null: the assets' one, staticurl empty); gives the xz state. */
    private int init(String game) throws Exception {
        TestEnv.reset(activity, game);
        if (game == null) {
            activity.getSharedPreferences("poolsdk_config", 0).edit().putString("staticurl", "").commit();
        }
        PoolSdkHelper.init(activity, (code, msg) -> { });
        PoolSdkHelper.setLogoutCallback(() -> events.add("logout " + bind.getString("lastLoginOpenId", "")));
        return PoolPluginHandler.getInstance().getXzSwitchState();
    }

    /**
     * Stores u1 as an already bound account, so init must report state 3.
     */
    private void bound(String game) throws Exception {
        bind.edit().putString("lastLoginOpenId", "u1").commit();
        assertEquals(3, init(game));
    }

    private static PoolPayInfo payInfo(String amount) {
        PoolPayInfo pay = new PoolPayInfo();
        // The amount is quoted so that a value like 6.9 reaches the bean unchanged.
        PoolUtils.jsonString2Object("{amount:'" + amount + "',roleLevel:1,productID:p1}", pay);
        return pay;
    }

    @Test
    public void loginBindsChannelAccountAndNextInitIsAlreadyBound() throws Exception {
        // With state 1 the first login shows the JHTools dialog, and the GK login then binds the
        // channel openId u1. The game's callback gets the GK id gk_u1.
        assertEquals(1, init("xzgame1"));
        assertTrue(TestEnv.logs("GKSdkManager").contains("init: appId=gk-app-1 "));
        PoolSdkHelper.login("c", login);
        TestEnv.typeLogin("u1");
        TestEnv.await(() -> events.size() == 1);
        assertEquals("u1", bind.getString("lastLoginOpenId", ""));
        // Re-init sees the stored bind and reports 3, so the next login skips the dialog and goes
        // straight to GK with bindOpenId=u1. Across both logins the GK login is therefore logged
        // twice.
        assertEquals(3, init("xzgame1"));
        PoolSdkHelper.login("c", login);
        TestEnv.await(() -> events.size() == 2);
        assertEquals("[ok gk_u1, ok gk_u1]", events.toString());
        assertEquals(2, TestEnv.logs("GKSdkManager").split("login: bindOpenId=u1 flag=jhtools").length - 1);
    }

    @Test
    public void payOrdersThenPaysGkInTenths() throws Exception {
        assertEquals(2, init("xzgame2"));
        PoolSdkHelper.pay(payInfo("6.9"), null);
        TestEnv.await(() -> TestEnv.logs("GKSdkManager").contains("pay:"));
        // The order is created first, since orderId starts with xzgame2. The GK amount is 60 for
        // 6.9: the whole part 6 is kept and scaled by ten.
        assertTrue(TestEnv.logs("GKSdkManager").matches("(?s).*pay: .* amount=60 orderId=xzgame2-\\d+-\\d+ productId=p1 .*"));
    }

    @Test
    public void floatChangeAccountClearsBindAndLogsOut() throws Exception {
        for (String game : new String[] {"xzgame2", "xzgame1"}) {
            events.clear();
            bound(game);
            PoolSdkHelper.login("c", login);
            TestEnv.await(() -> events.size() == 1);
            // Tapping the GK float view, tagged gk_float, changes the account. The logout callback
            // sees an empty bind, so the bind is cleared before the game hears of it.
            activity.getWindow().getDecorView().findViewWithTag("gk_float").performClick();
            assertEquals("[ok gk_u1, logout ]", events.toString());
        }
        // Over both games, only one JHTools logout is logged.
        assertEquals(1, TestEnv.logs("JHToolsPlatform").split("logout:").length - 1);
    }

    @Test
    public void gameLogoutClearsBindBeforeGameHears() throws Exception {
        bound("xzgame1");
        PoolSdkHelper.logout(activity);
        // The game's own logout also clears the bind before the logout callback runs.
        assertEquals("[logout ]", events.toString());
    }

    @Test
    public void withoutSwitchStateLoginAndPayGoThroughChannel() throws Exception {
        // null keeps the assets' game with no static url (state 0), demogame has switching off
        // (0), and nogame is unknown (-1). In every case login and pay go through JHTools and GK
        // logs nothing.
        String[] games = {null, "demogame", "nogame"};
        int[] states = {0, 0, -1};
        PoolRoleInfo role = new PoolRoleInfo();
        PoolUtils.jsonString2Object("{callType:1,diamond:5,serverID:1}", role);
        for (int i = 0; i < 3; i++) {
            // Logs are cleared each round so the pay wait and the empty GK check see only that
            // round's entries.
            ShadowLog.clear();
            events.clear();
            assertEquals(states[i], init(games[i]));
            PoolSdkHelper.login("c", login);
            TestEnv.typeLogin("u" + i);
            TestEnv.await(() -> events.size() == 1);
            assertEquals("ok u" + i, events.get(0));
            PoolSdkHelper.submitRoleData(role, json -> { });
            PoolSdkHelper.pay(payInfo("6"), null);
            TestEnv.await(() -> TestEnv.logs("JHToolsPlatform").contains("pay:"));
            assertEquals("", TestEnv.logs("GKSdkManager"));
        }
    }
}
