/*
 * Tests Installation.reportDeviceId. The id is 32 hex digits, a '*', five lowercase letters and 13
 * digits; it is generated once and then kept in the INSTALLATION preferences under install_info
 * and in two files on external storage. Clearing the static cachedDeviceId by reflection makes the
 * next call behave like a fresh process, so the id must come back from those stored copies.
 */
package com.sybevio.app.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.sybevio.app.sdk.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallationTest {
    private Application app;
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState("mounted");
        app = RuntimeEnvironment.getApplication();
        sp = app.getSharedPreferences("INSTALLATION", 0);
        freshClass();
    }

    private static void freshClass() throws Exception {
        TestEnv.setStatic("com.sybevio.app.sdk.framework.Installation", "cachedDeviceId", null);
    }

    @Test
    public void reportDeviceIdIsKeptAcrossCalls() throws Exception {
        String id = Installation.reportDeviceId(app);
        assertTrue(id, id.matches("[0-9a-f]{32}\\*[a-z]{5}\\d{13}"));
        // The second call answers from the cache; after the cache is cleared, the id is read back
        // from storage.
        assertEquals(id, Installation.reportDeviceId(app));
        freshClass();
        assertEquals(id, Installation.reportDeviceId(app));
        FileUtils files = new FileUtils();
        assertEquals(id, sp.getString("install_info", ""));
        assertEquals(id, files.readSDFile(".sys_public_config/INSTALLATION"));
        assertEquals(id, files.readSDFile(".appsdk_public_sdk/INSTALLATION.ini"));
    }

    @Test
    public void idInFileComesBackWithPreferencesCleared() throws Exception {
        String id = Installation.reportDeviceId(app);
        FileUtils files = new FileUtils();
        // With the preferences and one file removed, the remaining file restores the id, and the
        // lost copies are written again.
        files.removeSDFile(".sys_public_config/INSTALLATION");
        sp.edit().clear().commit();
        freshClass();
        assertEquals(id, Installation.reportDeviceId(app));
        assertEquals(id, sp.getString("install_info", ""));
        assertEquals(id, files.readSDFile(".sys_public_config/INSTALLATION"));
    }
}
