/*
 * Shared setup for the SDK tests. It starts one local PoolServer on demand and points the SDK's
 * config URLs at it, clears the SDK's static state by reflection, and provides helpers. The
 * helpers pump the main looper until a condition holds, read Robolectric logs by tag, and answer
 * the JHTools login dialog. reset must run before PoolSdkHelper.init, because init reads the URLs
 * from the poolsdk_config preferences.
 */
package com.sybevio.app.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.poolsdk.server.PoolServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Test helpers: the server stand-in on a free port, config pointed at it, state reset. */
public final class TestEnv {
    /**
     * Created at most once per process and shared by every test class; nothing here stops it.
     */
    private static PoolServer server;

    private TestEnv() {
    }

    /**
     * Port 0 lets the server pick a free port, and synchronized keeps two callers from starting
     * two servers. Files are served from stubs/server-files.
     */
    public static synchronized int port() throws Exception {
        if (server == null) {
            server = PoolServer.start(0, new File("stubs/server-files"));
        }
        return server.getPort();
    }

    public static String base() throws Exception {
        return "http://localhost:" + port();
    }

    /** Clears the SDK's process state and saves the config urls (read at init) for the test server; game null keeps the assets' game. */
    public static void reset(Context context, String game) throws Exception {
        // Clearing the channel singleton, hasInit and the cached config params makes the next init
        // behave like a first start in a new process.
        setStatic("com.sybevio.app.sdk.PoolProxyChannel", "instance", null);
        setStatic("com.sybevio.app.sdk.framework.PoolSdkHelper", "hasInit", false);
        Object configUtils = Class.forName("com.sybevio.app.sdk.plugin.PoolConfigUtils").getMethod("getInstance").invoke(null);
        setField(configUtils, "mPoolConfigParam", null);
        String b = base();
        android.content.SharedPreferences.Editor editor = context.getSharedPreferences("poolsdk_config", Context.MODE_PRIVATE).edit();
        if (game != null) {
            editor.putString("gamesimplename", game);
        }
        // commit writes synchronously, so the values are in place when the test calls init next.
        // domain holds JSON lists of domain files on the same server, one list for api hosts and
        // one for static hosts.
        editor
                .putString("logincheckurl", b + "/login/check")
                .putString("payorderurl", b + "/pay/order")
                .putString("paycallbackurl", b + "/pay/callback")
                .putString("staticurl", b + "/static")
                .putString("domain", "{\"api\":[\"" + b + "/static/domain/api.json\"],\"static\":[\"" + b + "/static/domain/static.json\"]}")
                .commit();
    }

    public static void setStatic(String className, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, so the name must belong
        // to className itself and not to a superclass.
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static void setField(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Each pass runs the queued main-looper tasks, so callbacks that background work posts to
        // the main thread can fire. It then sleeps 20 ms so that work can move on.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** What a stand-in logged under its tag, one line a call. */
    public static String logs(String tag) {
        // Gives an empty string when nothing was logged under the tag, which tests compare against
        // directly.
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /** Types the account into the JHTools stand-in's login dialog and presses OK. */
    public static void typeLogin(String account) throws Exception {
        // The dialog appears only after login has started, so the helper waits until it is
        // showing. The account field is then found through its content description, jh_account.
        await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, "jh_account", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((EditText) found.get(0)).setText(account);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One more idle delivers the main-thread work started by the click before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
