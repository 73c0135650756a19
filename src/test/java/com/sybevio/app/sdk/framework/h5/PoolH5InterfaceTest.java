/*
 * Drives the H5 bridge that game pages reach as "PoolAndroidNative", calling its methods
 * reflectively as page JavaScript would. It reads the answers from the last script the WebView
 * evaluated. setUp resets TestEnv for a fresh activity, registers the bridge on a new WebView and
 * sends "init", then waits for the init-success callback, so every test starts from an initialized
 * SDK. Results arrive asynchronously as javascript: calls to nativePool... functions. The shadow
 * keeps only the latest script, so each step waits for its own result before the next call is
 * made.
 */
package com.sybevio.app.sdk.framework.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sybevio.app.sdk.TestEnv;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoolH5InterfaceTest {
    private Activity activity;
    private WebView webView;
    private Object bridge;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestEnv.reset(activity, null);
        webView = new WebView(activity);
        PoolH5Interface.getInstance().initGameJavaScriptInterface(activity, webView);
        bridge = shadowOf(webView).getJavascriptInterface("PoolAndroidNative");
        call("commonJsInterface", "init");
        awaitJs("javascript:nativePoolSdkCallBack({\"code\":11,\"msg\":\"初始化成功\"})");
    }

    /**
     * Matches on name and argument count only; every argument is a String, and the first matching
     * method wins. NoSuchMethodException means no bridge method takes that many arguments.
     */
    private Object call(String name, String... args) throws Exception {
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, (Object[]) args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private String awaitJs(String prefix) throws Exception {
        // String.valueOf turns a null script (nothing evaluated yet) into "null", so startsWith
        // never throws while polling.
        TestEnv.await(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith(prefix));
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void loginRoleAndPayResultsReachThePage() throws Exception {
        call("commonJsInterface", "login", "myCustom");
        // The login completes only once TestEnv.typeLogin supplies a name. An empty name, as at
        // 217, ends in nativePoolLoginFailed with "sdk login fail".
        TestEnv.typeLogin("h5user");
        // The custom string given to login comes back inside the success payload.
        assertTrue(awaitJs("javascript:nativePoolLoginSuccess({").contains("\"custom\":\"myCustom\""));
        call("commonJsInterface", "submitRoleData", "{\"callType\":\"1\",\"roleID\":\"r1\",\"diamond\":\"5\",\"serverID\":\"7\"}");
        assertTrue(awaitJs("javascript:nativePoolRoleDataSuccess({").contains("\"roleID\":\"r1\""));
        call("commonJsInterface", "pay", "{\"productID\":\"p1\",\"custom\":\"c9\"}");
        // Paying for p1 ends in nativePoolPayFailed, and the payload still carries the caller's
        // custom value.
        assertTrue(awaitJs("javascript:nativePoolPayFailed({").contains("\"custom\":\"c9\""));
        call("commonJsInterface", "login", "again");
        TestEnv.typeLogin("");
        awaitJs("javascript:nativePoolLoginFailed(\"sdk login fail\")");
    }

    @Test
    public void answersConfigAndSdkQueries() throws Exception {
        assertEquals("demogame", call("commonJsInterface", "getConfigValueByKey", "gamesimplename"));
        // Bridge answers are strings, so the flag is compared with "true" rather than a boolean.
        assertEquals("true", call("commonJsInterface", "hasLogout"));
        call("commonJsInterface", "setPoolSdkConfigItem", "{\"k\":\"v\"}");
        assertEquals("v", call("commonJsInterface", "getConfigValueByKey", "k"));
        // Unknown method names answer the string "null", whether or not an argument is passed.
        assertEquals("null", call("commonJsInterface", "noSuchMethod"));
        assertEquals("null", call("commonJsInterface", "noSuchMethod", "x"));
        JSONObject info = new JSONObject((String) call("getSdkInfo"));
        // getSdkInfo yields exactly nine keys, so adding or removing a field changes this count.
        assertEquals(9, info.length());
        assertEquals("jhtools", info.getString("sdkSimpleName"));
        assertEquals("1001", info.getString("gameChannelId"));
        // The OnMain variant gives no return value. It answers later through
        // nativePoolCommonResult with the method name and its result.
        call("commonJsInterfaceOnMain", "getConfigValueByKey", "gamesimplename");
        awaitJs("javascript:nativePoolCommonResult({\"method\":\"getConfigValueByKey\",\"result\":\"demogame\"})");
        call("commonJsInterface", "showExitDialog");
        awaitJs("javascript:nativeExitDialogResult({\"code\":1,\"msg\":\"退出成功\"})");
    }

    @Test
    public void domainAddressComesBackFromTheDomainList() throws Exception {
        call("commonJsInterface", "getDomainAddressByKey", "api");
        // The answer, code 1 with "localhost", is the host in the domain list that the test server
        // serves.
        awaitJs("javascript:nativeDomainAddressResult({\"code\":1,\"msg\":\"localhost\"})");
    }

    @Test
    public void opensThirdAppAndOverlay() throws Exception {
        call("openThirdAppFromUrl", "mqqapi://card?x=1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("mqqapi://card?x=1", intent.getDataString());
        // From here on, startActivity fails when nothing resolves the intent. The second call
        // therefore checks that openThirdAppFromUrl survives a missing handler without throwing.
        shadowOf(activity.getApplication()).checkActivities(true);
        call("openThirdAppFromUrl", "mqqapi://card?x=2");
        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        call("openUrlOnWebView", "http://localhost/page.html");
        // The overlay is added asynchronously, so the test waits for the extra child before
        // reading it.
        TestEnv.await(() -> content.getChildCount() == before + 1);
        WebView overlay = (WebView) ((ViewGroup) content.getChildAt(before)).getChildAt(0);
        assertEquals("http://localhost/page.html", shadowOf(overlay).getLastLoadedUrl());
    }
}
