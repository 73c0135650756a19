/*
 * Checks the BRUIDebug devtool button. Logs written before it is attached are kept and replayed,
 * attaching adds the button to the activity's window, and a tap opens a "Devtool" list dialog of
 * time-stamped lines. setUp clears the singleton's static instance through TestEnv.setStatic, so
 * each test builds a fresh one against the new activity. Every line starts with a 13-character
 * "HH:mm:ss.SSS " stamp, which the tests cut off before comparing text. Setting the
 * weltania_devtool meta-data to false before attaching leaves the records list null, so later logs
 * are dropped.
 */
package com.weltania.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.sybevio.app.sdk.TestEnv;
import com.weltania.android.BRApplication;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(application = BRApplication.class)
public class BRUIDebugTest {
    private Activity activity;
    private BRUIDebug debug;

    @Before
    public void setUp() throws Exception {
        // Cleared before the activity is built, so getInstance at 424 cannot return an instance
        // from an earlier test.
        TestEnv.setStatic(BRUIDebug.class.getName(), "instance", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        debug = BRUIDebug.getInstance();
    }

    private List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    /**
     * logCodeAuto names its caller from the stack. The expected text at 469 therefore starts with
     * this method, then this class and the test method that called it, and finally the argument
     * "x".
     */
    private void autoLogged() {
        debug.logCodeAuto("x");
    }

    private static List<String> lines(ListAdapter adapter) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            lines.add((String) adapter.getItem(i));
        }
        return lines;
    }

    @Test
    public void keptLogsReplayedOnAttachAndTapOpensPanel() throws Exception {
        long from = System.currentTimeMillis();
        debug.logEvent("onLogin", "u1", null, "");
        debug.logCode("init", 3);
        long to = System.currentTimeMillis();
        // Waits until the clock has passed `to`, so a stamp taken at attach or display time could
        // not fall inside [from, to]. The check at 467 then proves that kept lines carry their
        // original logging times.
        while (System.currentTimeMillis() <= to) {
            Thread.sleep(1);
        }
        debug.attachDevtool();
        assertTrue(windowViews().contains(debug));
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point and time count as a tap and open the panel.
        debug.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        debug.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Devtool", shadowOf(dialog).getTitle().toString());
        ListAdapter adapter = dialog.getListView().getAdapter();
        List<String> lines = lines(adapter);
        // The first three lines are startup entries recorded before the test's own logs; the null
        // and "" arguments to logEvent do not appear.
        assertEquals(Arrays.asList("[code] Extend true", "[code] WELTANIA 9.6.6", "[code] Channel BRConfig v1",
                "[event] onLogin u1", "[code] init 3"), lines.stream().map(l -> l.substring(13)).collect(Collectors.toList()));
        List<String> times = new ArrayList<>();
        // Lists every formatted millisecond from `from` to `to`, since the exact logging instant
        // is unknown.
        for (long t = from; t <= to; t++) {
            times.add(new SimpleDateFormat("HH:mm:ss.SSS ", Locale.US).format(new Date(t)));
        }
        assertTrue(lines.toString(), times.contains(lines.get(3).substring(0, 13)) && times.contains(lines.get(4).substring(0, 13)));
        // The adapter is read again without reopening the dialog, so the new entry must appear in
        // the live list as its sixth line.
        autoLogged();
        assertEquals("[code] autoLogged " + getClass().getName() + " keptLogsReplayedOnAttachAndTapOpensPanel x",
                lines(adapter).get(5).substring(13));
    }

    @Test
    public void devtoolOffGivesNoButtonAndDropsLaterLogs() throws Exception {
        // The meta-data is changed before attachDevtool, which is where the flag is read.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putBoolean("weltania_devtool", false);
        debug.attachDevtool();
        debug.logEvent("late", 1);
        assertFalse(windowViews().contains(debug));
        Field records = BRUIDebug.class.getDeclaredField("records");
        records.setAccessible(true);
        // records is private, so reflection is used to see that it was dropped.
        assertNull(records.get(debug));
    }
}
