package com.sybevio.app.sdk.framework.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PoolH5WebViewTest {
    private Activity activity;
    private ViewGroup content;
    private int before;
    private WebView overlay;
    private WebViewClient client;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        before = content.getChildCount();
        new PoolH5WebView(activity).openUrl("https://localhost/pay.html");
        assertEquals(before + 1, content.getChildCount());
        overlay = (WebView) ((ViewGroup) content.getChildAt(before)).getChildAt(0);
        client = shadowOf(overlay).getWebViewClient();
    }

    private void assertClosed() {
        assertEquals(before, content.getChildCount());
    }

    @Test
    public void loadsUrlAndExitCloses() {
        assertEquals("https://localhost/pay.html", shadowOf(overlay).getLastLoadedUrl());
        // false lets the WebView load the page itself, and the overlay stays open.
        assertFalse(client.shouldOverrideUrlLoading(overlay, "http://localhost/next.html"));
        assertEquals(before + 1, content.getChildCount());
        // The exit URL closes the overlay synchronously; no looper draining is needed before
        // assertClosed.
        client.shouldOverrideUrlLoading(overlay, "exit://close");
        assertClosed();
    }

    @Test
    public void weixinWithoutWeChatOnlyCloses() {
        client.shouldOverrideUrlLoading(overlay, "weixin://wap/pay?x=1");
        // No WeChat package is installed in the test environment, so no intent is started, yet the
        // overlay still closes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertClosed();
    }

    @Test
    public void openThirdAppStartsViewIntentAndCloses() {
        client.shouldOverrideUrlLoading(overlay, "mqqapi://pay?open_third_app=true");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("mqqapi://pay?open_third_app=true", intent.getDataString());
        assertClosed();
    }

    @Test
    public void otherSchemeGoesToThePage() {
        client.shouldOverrideUrlLoading(overlay, "mygame://buy?id=3");
        assertEquals("javascript:PoolH5WebView2Js(\"mygame:\\/\\/buy?id=3\")", shadowOf(overlay).getLastEvaluatedJavascript());
        client.shouldOverrideUrlLoading(overlay, "mygame://say?text=\"hi\"");
        // Double quotes inside the URL are escaped as \" so the script stays one valid string
        // literal.
        assertEquals("javascript:PoolH5WebView2Js(\"mygame:\\/\\/say?text=\\\"hi\\\"\")", shadowOf(overlay).getLastEvaluatedJavascript());
        assertEquals(before + 1, content.getChildCount());
    }

    @Test
    public void thirdAppWithNoHandlerOnlyCloses() throws Exception {
        // With unresolvable intents now failing, neither JsOpenThirdApp nor the open_third_app
        // route may throw, and the overlay must still close.
        shadowOf(activity.getApplication()).checkActivities(true);
        Object wv = shadowOf(overlay).getJavascriptInterface("PoolAndroidWv");
        Method open = wv.getClass().getDeclaredMethod("JsOpenThirdApp", String.class);
        open.setAccessible(true);
        open.invoke(wv, "mqqapi://pay?x=1");
        client.shouldOverrideUrlLoading(overlay, "mqqapi://pay?open_third_app=true");
        assertClosed();
    }

    @Test
    public void pageClosesItself() throws Exception {
        Object wv = shadowOf(overlay).getJavascriptInterface("PoolAndroidWv");
        Method close = wv.getClass().getDeclaredMethod("closeWebView");
        close.setAccessible(true);
        // run the pending layout first: while one is pending, removeView off the UI thread does not throw
        shadowOf(Looper.getMainLooper()).idle();
        // closeWebView is invoked off the main thread, where WebView delivers JavaScript interface
        // calls; the thread carries the same name as WebView's bridge thread.
        Thread bridge = new Thread(() -> {
            try {
                close.invoke(wv);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }, "JavaBridge");
        bridge.start();
        bridge.join();
        // Runs whatever removal closeWebView posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertClosed();
        // A removal attempted off the UI thread and caught and logged would leave a throwable
        // here, so every PoolSdk log entry must carry none.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PoolSdk")) {
            assertNull(item.msg, item.throwable);
        }
    }
}
