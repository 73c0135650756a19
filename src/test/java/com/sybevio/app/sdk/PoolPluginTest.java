/*
 * Checks how the SDK loads optional plugins listed in an assets file and fans game events, login
 * results and order results out to them. setUp writes a temporary APK whose poolsdk_plugin.json
 * lists three class names: one that does not exist, Partial with only openForum, and Full with
 * every hook. GameActivity serves its assets from that APK, so init discovers those plugins. Each
 * hook appends to the static calls list, whose order shows which plugins were called and when. The
 * last test covers PoolPluginBase's reflection helpers and the null answers they give when
 * reflection fails.
 */
package com.sybevio.app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import com.sybevio.app.sdk.framework.*;
import com.sybevio.app.sdk.plugin.PoolPluginBase;
import com.sybevio.app.sdk.plugin.impl.xz.XzSdkSwitchPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoolPluginTest {
    /**
     * Static because the plugins are created by reflection and have no reference to the test
     * instance; every test's expected order is read from this list.
     */
    static final List<String> calls = new CopyOnWriteArrayList<>();
    private Activity activity;

    /** A game whose assets list the plugins below. */
    public static class GameActivity extends Activity {
        /**
         * Set in setUp before the activity is built; static because Robolectric constructs the
         * activity itself.
         */
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    /**
     * Declares only openForum, so it must receive that one call and be passed over for every other
     * hook without error.
     */
    public static class Partial {
        public void openForum(Activity a) { calls.add("partial openForum"); }
    }

    /**
     * Carries every hook the SDK dispatches, plus echo, fail and two fields used by the reflection
     * test. Because kind is final, writing it has no effect.
     */
    public static class Full {
        public String tag = "full";
        public final String kind = "plugin";
        public void init(Activity a) { calls.add("init"); }
        public void trackEvent(Context c, String name, Map m) { calls.add("trackEvent " + name); }
        public void paymentSuccess(Activity a, String ext) { calls.add("paymentSuccess " + ext); }
        public void getAreaListAndMatches(Activity a) { calls.add("getAreaListAndMatches"); }
        public void setMatchArea(Activity a, String id) { calls.add("setMatchArea " + id); }
        public void openForum(Activity a) { calls.add("openForum"); }
        public void callFunc(String name, Map m) { calls.add("callFunc " + name); }
        public void login(Activity a, String custom) { calls.add("login " + custom); }
        public void loginSuccess(Activity a, PoolLoginInfo i) { calls.add("loginSuccess " + i.getOpenID()); }
        public void loginFail(Activity a, String msg) { calls.add("loginFail " + msg); }
        public void startCreateOrder(Activity a, PoolPayInfo p) { calls.add("startCreateOrder " + p.getProductID()); }
        public void createOrderSuccess(Activity a, PoolPayOrderInfo o) { calls.add("createOrderSuccess " + o.getProductId()); }
        public void createOrderFail(Activity a, String id, String custom) { calls.add("createOrderFail " + custom); }
        public String echo(String s) { return s + "!"; }
        public void fail() { throw new IllegalStateException(); }
    }

    @Before
    public void setUp() throws Exception {
        // The temporary APK holds only the plugin list. resources.ap_ is added as an asset path
        // ahead of it so that the app's own resources still resolve.
        File apk = File.createTempFile("game", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/poolsdk_plugin.json"));
            // The missing class comes first, which shows that a class that cannot be loaded is
            // skipped without stopping the ones after it.
            out.write(("[\"com.example.Missing\",\"" + Partial.class.getName() + "\",\"" + Full.class.getName() + "\"]").getBytes());
        }
        GameActivity.assets = new AssetManager();
        GameActivity.assets.addAssetPath("target/resources.ap_");
        GameActivity.assets.addAssetPath(apk.getPath());
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Reset needs the built activity as the context for the config preferences. calls is
        // cleared before init so that Full's init hook is the first entry.
        TestEnv.reset(activity, null);
        calls.clear();
        PoolSdkHelper.init(activity, (code, msg) -> { });
    }

    @Test
    public void gameEventsReachEachPluginThatDeclaresThem() {
        // For openForum, Partial is called before Full, matching their order in the plugin list;
        // every other hook reaches Full alone.
        PoolSdkHelper.trackEvent(activity, "level", Map.of("n", 2));
        PoolSdkHelper.paymentSuccess(activity, "ext");
        PoolSdkHelper.getAreaListAndMatches(activity);
        PoolSdkHelper.setMatchArea(activity, "a1");
        PoolSdkHelper.openForum();
        PoolSdkHelper.callFunc("share", Map.of("k", "v"));
        assertEquals("[init, trackEvent level, paymentSuccess ext, getAreaListAndMatches, setMatchArea a1, "
                + "partial openForum, openForum, callFunc share]", calls.toString());
    }

    @Test
    public void loginAndOrderResultsReachPlugins() throws Exception {
        PoolLoginListener listener = new PoolLoginListener() {
            public void onLoginSuccess(PoolLoginInfo info) { }
            public void onLoginFailed(String msg) { }
        };
        PoolSdkHelper.login("c1", listener);
        TestEnv.typeLogin("u1");
        // Three entries mean init, the login hook and loginSuccess for u1. The second login uses
        // an empty account, so the channel reports failure.
        TestEnv.await(() -> calls.size() == 3);
        PoolSdkHelper.login("c2", listener);
        TestEnv.typeLogin("");
        PoolRoleInfo role = new PoolRoleInfo();
        // jsonString2Object fills the bean from lenient JSON with unquoted keys and values.
        PoolUtils.jsonString2Object("{callType:1,diamond:5,serverID:1}", role);
        PoolSdkHelper.submitRoleData(role, json -> { });
        PoolPayInfo pay = new PoolPayInfo();
        PoolUtils.jsonString2Object("{amount:6,roleLevel:1,productID:p1}", pay);
        // The listener is null here, yet plugins still get startCreateOrder and the order result.
        // The first order succeeds for p1; the second, with an empty productID, fails and reports
        // the custom value order2.
        PoolSdkHelper.pay(pay, null);
        TestEnv.await(() -> calls.size() == 7);
        pay.setProductID("");
        pay.setCustom("order2");
        PoolSdkHelper.pay(pay, null);
        TestEnv.await(() -> calls.size() == 9);
        assertEquals("[init, login c1, loginSuccess u1, login c2, loginFail sdk login fail, startCreateOrder p1, "
                + "createOrderSuccess p1, startCreateOrder , createOrderFail order2]", calls.toString());
    }

    @Test
    public void pluginBaseReflectsAndGivesDocumentedFailureAnswers() {
        // createPluginObject takes a name under the plugin impl package, here resolving to the
        // imported XzSdkSwitchPlugin; createPluginObjectFromPath takes a full class name.
        assertTrue(PoolPluginBase.createPluginObject("xz.XzSdkSwitchPlugin") instanceof XzSdkSwitchPlugin);
        assertTrue(PoolPluginBase.hasPlugin("xz.XzSdkSwitchPlugin"));
        Object full = PoolPluginBase.createPluginObjectFromPath(Full.class.getName());
        assertEquals("hi!", PoolPluginBase.invokeMethod(full, "echo", new Class[] {String.class}, new Object[] {"hi"}));
        PoolPluginBase.setFieldValue(full, "tag", "set");
        assertEquals("set", PoolPluginBase.getFieldValue(full, "tag"));
        assertNull(PoolPluginBase.createPluginObject("xz.Missing"));
        // Integer has no no-argument constructor, so creating it gives null instead of throwing.
        assertNull(PoolPluginBase.createPluginObjectFromPath("java.lang.Integer"));
        assertFalse(PoolPluginBase.hasPlugin("xz.Missing"));
        // With null parameter types the lookup is for a no-argument echo, which does not exist, so
        // the answer is null. A method that throws also yields null.
        assertNull(PoolPluginBase.invokeMethod(full, "echo", null, null));
        assertNull(PoolPluginBase.invokeMethod(full, "fail", null, null));
        assertNull(PoolPluginBase.getFieldValue(full, "missing"));
        // Writing a final field leaves it unchanged, and no exception reaches the caller.
        PoolPluginBase.setFieldValue(full, "kind", "other");
        assertEquals("plugin", PoolPluginBase.getFieldValue(full, "kind"));
    }
}
