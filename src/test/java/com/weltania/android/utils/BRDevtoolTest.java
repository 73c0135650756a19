/*
 * Tests BRDevtool, which forwards logs as rows inserted into the companion devtools app's Provider
 * and schedules its own work on the main looper. setUp clears the singleton, makes startActivity
 * fail when nothing resolves, and registers the Provider. present() registers the devtools
 * DebugActivity so getInstance finds the app, then discards the activity start that getInstance
 * makes. inserted() reads the Provider's log with the time in data[0] replaced by T, so whole
 * strings can be compared. Timed behaviour is stepped with idleMainLooper: startup rows come after
 * 2 s, the permission screen 3 s after the third onUpRole, and the permission request 1 s after
 * that.
 */
package com.weltania.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.sybevio.app.sdk.TestEnv;
import com.weltania.android.BRApplication;
import com.weltania.devtools.Provider;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = BRApplication.class)
public class BRDevtoolTest {
    private static final String URI = "insert content://com.weltania.devtools.Provider/";
    /**
     * The first three columns that every row carries, with the time already masked as T.
     */
    private static final String APP = "data[0]=T, data[1]=com.sybevio.app.sdk, data[2]=PoolSdk";
    private Application app;
    private Activity activity;
    private Provider provider;

    @Before
    public void setUp() throws Exception {
        TestEnv.setStatic(BRDevtool.class.getName(), "instance", null);
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).checkActivities(true);
        provider = Robolectric.setupContentProvider(Provider.class, Provider.AUTHORITY);
    }

    private BRDevtool present() {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.weltania.devtools", "com.weltania.devtools.ui.DebugActivity"));
        BRDevtool devtool = BRDevtool.getInstance();
        // Pops the start made by getInstance, so later checks see only starts made by the test.
        shadowOf(activity).getNextStartedActivityForResult();
        return devtool;
    }

    private static String inserted() {
        return TestEnv.logs("Provider").replaceAll("data\\[0\\]=\\d+", "data[0]=T");
    }

    private void autoLogged(BRDevtool devtool) {
        devtool.logCodeAuto("a", null, "");
    }

    /**
     * The join makes sure the call has returned before the test asserts on the looper.
     */
    private static void offMain(Runnable runnable) throws Exception {
        Thread thread = new Thread(runnable);
        thread.start();
        thread.join();
    }

    /**
     * Advances the fake clock by ms and runs every main-looper task that becomes due.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void logsInsertRowsAndStartupEntriesFollowIn2s() {
        BRDevtool devtool = present();
        long from = System.currentTimeMillis();
        // The null and "" arguments are dropped and the Object[] is flattened, with the map
        // written as JSON. That yields u1, 2 and {"k":1} in data[3] to data[5].
        devtool.logEvent("onLogin", "u1", null, "", new Object[] {2, Collections.singletonMap("k", 1)});
        long to = System.currentTimeMillis();
        autoLogged(devtool);
        // The first row's data[0] is the wall-clock time of logging, so it must fall between from
        // and to.
        long time = provider.getRows().get(0).getAsLong("data[0]");
        assertTrue(from <= time && time <= to);
        String logged = URI + "event/onLogin {" + APP + ", data[3]=u1, data[4]=2, data[5]={\"k\":1}}\n"
                + URI + "code/autoLogged {" + APP + ", data[3]=" + getClass().getName()
                + ", data[4]=logsInsertRowsAndStartupEntriesFollowIn2s, data[5]=a}\n";
        assertEquals(logged, inserted());
        // At 1999 ms no startup rows exist; the single millisecond at 576 releases all three.
        idle(1999);
        assertEquals(logged, inserted());
        idle(1);
        // The onLoad row is logged from BRDevtool's first anonymous class, in its onRunning
        // method.
        assertEquals(logged + URI + "code/onLoad {" + APP + ", data[3]=" + BRDevtool.class.getName() + "$1, data[4]=onRunning, data[5]=true}\n"
                + URI + "event/WeltaNia {" + APP + ", data[3]=9.6.4}\n"
                + URI + "event/Channel {" + APP + ", data[3]=BRConfig, data[4]=jhtools}\n", inserted());
    }

    @Test
    public void thirdUpRoleStartsPermissionTestOnce() {
        BRDevtool devtool = present();
        devtool.logEvent("onUpRole", 1);
        devtool.logEvent("onUpRole", 2);
        devtool.logEvent("onUpRole", 3);
        ShadowActivity shadow = shadowOf(activity);
        // Nothing starts at 2999 ms; at 3000 ms DebugActivity is started for result with request
        // code 130.
        idle(2999);
        assertNull(shadow.getNextStartedActivityForResult());
        idle(1);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(BRDevtool.DebugActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(130, started.requestCode);
        // The storage permission is requested 1000 ms after that start, not before.
        idle(999);
        assertNull(shadow.getLastRequestedPermission());
        idle(1);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        devtool.logEvent("onUpRole", 4);
        // A fourth onUpRole, followed by five seconds, starts nothing, so the permission test runs
        // only once.
        idle(5000);
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void pingAndPermissionRequestRunOnMainThread() throws Exception {
        BRDevtool devtool = present();
        offMain(devtool::ping);
        // ping called off the main thread only posts work, so the main looper has a task pending.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        idle(0);
        offMain(devtool::requestStoragePermission);
        // The request is posted, not made directly, and appears only after the looper runs, with
        // request code 130.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        idle(0);
        assertEquals(130, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void missingDevtoolsAppDisablesEverything() {
        // Without present(), DebugActivity is not registered. No rows are inserted, not even the
        // startup ones due at 2 s.
        BRDevtool.getInstance().logEvent("onLogin", "u1");
        idle(2000);
        assertEquals("", inserted());
    }
}
