/*
 * Checks that a first init after a reset with no game reports a single success callback with code
 * 11 and sets the public hasInit flag. It also checks that gamesimplename is demogame, taken from
 * the config in assets, because reset was given null and wrote no game of its own.
 */
package com.sybevio.app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolSdkHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoolSdkInitTest {
    @Test
    public void initReportsSuccessAndReadsAssetsConfig() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestEnv.reset(activity, null);
        final List<String> calls = new ArrayList<>();
        PoolSdkHelper.init(activity, (code, msg) -> calls.add(code + ":" + msg));
        assertEquals("[11:初始化成功]", calls.toString());
        assertTrue(PoolSdkHelper.hasInit);
        assertEquals("demogame", PoolSdkConfig.getConfigByKey("gamesimplename"));
    }
}
