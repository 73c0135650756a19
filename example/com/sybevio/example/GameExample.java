package com.sybevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.dorvaza.sdk.guangka.GuangKaPay;
import com.poolsdk.server.PoolServer;
import com.ssu8.sdk.PayParams;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayListener;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolSdkHelper;
import com.sybevio.app.sdk.framework.PoolUtils;
import com.sybevio.app.sdk.framework.h5.PoolH5Interface;
import com.weltania.android.BRApplication;
import com.weltania.android.ui.BRUIDebug;
import com.weltania.android.utils.BRDevtool;
import com.weltania.devtools.Provider;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * A game's part, with Robolectric as the host: the Pool SDK, the H5 bridge, GuangKa pay and the
 * WeltaNia devtool, against the stand-ins in stubs/. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BRApplication.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        // the server stand-in on the port that assets/poolsdk_config.json names
        PoolServer server = PoolServer.start(18080, new File("stubs/server-files"));
        // setup() takes the activity through create, start and resume, so the SDK calls below get
        // a resumed activity.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // Init is called before any other SDK call, and its callback only prints the code and
        // message.
        PoolSdkHelper.init(activity, (code, msg) -> print("init", code + " " + msg));
        PoolSdkHelper.setLogoutCallback(() -> print("logout", "onLogoutSuccess"));
        // The listener only prints. typeAccount then works on the latest AlertDialog, so login has
        // to have shown its account dialog by the time the looper idles.
        PoolSdkHelper.login("example-custom", new PoolLoginListener() {
            public void onLoginSuccess(PoolLoginInfo info) {
                print("login", PoolUtils.object2JsonString(info));
            }

            public void onLoginFailed(String msg) {
                print("login failed", msg);
            }
        });
        typeAccount("player1");
        // Waits up to 500 rounds of 20 ms, about 10 s, for a "PoolSdk" line holding
        // "loginSuccess". If none appears it gets "(nothing)" and the run goes on without failing.
        waitFor("PoolSdk", "loginSuccess");

        // Every role field is a string, even numeric ones such as level "10" and diamond "50".
        PoolRoleInfo role = new PoolRoleInfo();
        role.setCallType("2");
        role.setRoleID("r1");
        role.setRoleName("hero");
        role.setRoleLevel("10");
        role.setServerID("1");
        role.setServerName("s1");
        role.setDiamond("50");
        role.setVipLevel("1");
        PoolSdkHelper.submitRoleData(role, json -> print("role", json));

        // The payment reuses role r1 and server 1 from the role submission above, and the amount
        // is the string "6".
        PoolPayInfo pay = new PoolPayInfo();
        pay.setAmount("6");
        pay.setProductID("gem60");
        pay.setProductName("60 gems");
        pay.setRoleID("r1");
        pay.setRoleLevel("10");
        pay.setRoleName("hero");
        pay.setServerID("1");
        pay.setServerName("s1");
        pay.setCustom("order-custom");
        PoolSdkHelper.pay(pay, new PoolPayListener() {
            public void onPaySuccess(String json) {
                print("pay", json);
            }

            public void onPayFailed(String custom, String error) {
                print("pay failed", custom + " " + error);
            }
        });
        // The two waits run in order: first the JHToolsPlatform line holding "pay:", then the
        // PoolSdk line holding "pay code:". Each prints the matching message or "(nothing)".
        print("JHTools stand-in got", waitFor("JHToolsPlatform", "pay:"));
        print("pay result", waitFor("PoolSdk", "pay code:"));
        PoolSdkHelper.showExitDialog((code, msg) -> print("exit dialog", code + " " + msg));

        WebView webView = new WebView(activity);
        PoolH5Interface.getInstance().initGameJavaScriptInterface(activity, webView);
        // The bridge registered under "PoolAndroidNative" is known here only as Object. Its method
        // is looked up by reflection, and setAccessible lets invoke reach it even when its class
        // is not public.
        Object bridge = shadowOf(webView).getJavascriptInterface("PoolAndroidNative");
        Method call = bridge.getClass().getMethod("commonJsInterfaceOnMain", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "getConfigValueByKey", "gamesimplename");
        // Idling runs whatever the bridge call posted to the main looper, so the JavaScript it
        // evaluated is recorded before it is read on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        print("H5 bridge", shadowOf(webView).getLastEvaluatedJavascript());

        // Unlike PoolPayInfo, PayParams takes the price as an int (6).
        PayParams params = new PayParams();
        params.setServerId("1");
        params.setServerName("s1");
        params.setRoleName("hero");
        params.setPrice(6);
        params.setOrderID("gk-order-1");
        params.setProductId("gem60");
        params.setProductName("60 gems");
        new GuangKaPay(activity).pay(params);
        print("GK stand-in got", waitFor("GKSdkManager", "pay:"));

        BRUIDebug.getInstance().logCode("example", "before attach");
        BRUIDebug.getInstance().attachDevtool();
        // A non-null parent is taken to mean the devtool button was added to a view hierarchy.
        print("devtool button", BRUIDebug.getInstance().getParent() != null ? "on the window" : "not shown");
        // The provider is registered under its authority before logEvent, so a later insert has a
        // provider to reach; waitFor then looks for "insert" under the tag "Provider".
        Robolectric.setupContentProvider(Provider.class, "com.weltania.devtools.Provider");
        BRDevtool.getInstance().logEvent("onPay", "gem60", 6);
        print("devtools stand-in got", waitFor("Provider", "insert"));
        server.stop();
    }

    private static void print(String what, Object result) {
        // For example, print("pay", json) writes "[example] pay: " followed by the JSON.
        System.out.println("[example] " + what + ": " + result);
    }

    private static void typeAccount(String account) {
        // Idling first lets the dialog that login posted be created and shown before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // The account field is found by its content description "jh_account", and the first match
        // is used; with no match, get(0) throws.
        dialog.getWindow().getDecorView().findViewsWithText(found, "jh_account", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((EditText) found.get(0)).setText(account);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Runs the main looper until the tag logged a line holding the text; gives that line. */
    private static String waitFor(String tag, String text) throws InterruptedException {
        // Every round rescans all lines the tag has logged so far, so the first matching line in
        // log order is returned, even one logged before this call.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.contains(text)) {
                    return item.msg;
                }
            }
            Thread.sleep(20);
        }
        return "(nothing)";
    }
}
