/*
 * Tests host replacement. When the hosts in the configured URLs do not resolve, HostHandler
 * fetches domain lists from the domain config entry and rewrites the stored URLs with a working
 * host, keeping port and path. A second test checks the failure answers of getDomainUrlByApi and
 * HostCheck.
 */
package com.sybevio.app.sdk.framework;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import com.sybevio.app.sdk.TestEnv;
import com.sybevio.app.sdk.framework.host.HostCheck;
import com.sybevio.app.sdk.framework.host.HostHandler;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostHandlerTest {
    private Application app;
    private int port;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestEnv.reset(app, null);
        port = TestEnv.port();
    }

    /**
     * Host part of a configured URL, used to poll until the rewrite has arrived.
     */
    private static String host(String key) {
        return Uri.parse(PoolSdkConfig.getConfigByKey(key)).getHost();
    }

    @Test
    public void unresolvableHostsAreReplacedFromDomainLists() throws Exception {
        // Hosts under .invalid never resolve, so all three URLs must be rewritten.
        app.getSharedPreferences("poolsdk_config", 0).edit()
                .putString("logincheckurl", "http://pool.invalid:" + port + "/login/check")
                .putString("payorderurl", "http://pay.invalid:" + port + "/pay/order")
                .putString("staticurl", "http://static.invalid:" + port + "/static").commit();
        PoolSdkConfig.readPoolSdkConfigData(app);
        HostHandler.getInstance().checkHost(app);
        // checkHost finishes in the background, so this polls until the login and static URLs show
        // localhost. The config is then read again from preferences to check that the rewrite was
        // stored, including payorderurl, which the poll does not wait on.
        TestEnv.await(() -> "localhost".equals(host("logincheckurl")) && "localhost".equals(host("staticurl")));
        PoolSdkConfig.readPoolSdkConfigData(app);
        assertEquals("http://localhost:" + port + "/login/check", PoolSdkConfig.getConfigByKey("logincheckurl"));
        assertEquals("http://localhost:" + port + "/pay/order", PoolSdkConfig.getConfigByKey("payorderurl"));
        assertEquals("http://localhost:" + port + "/static", PoolSdkConfig.getConfigByKey("staticurl"));
    }

    @Test
    public void failingListsAndHostChecks() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        // Neither list URL yields a domain file, so the callback reports code 0 with "get fail"
        // once.
        HostHandler.getInstance().getDomainUrlByApi(Arrays.asList(TestEnv.base() + "/static/none.json", "http://x.invalid/d.json"),
                (code, msg) -> got.add(code + ":" + msg));
        // HostCheck reports 1 for a host that resolves and 0 for one that does not. The three
        // results can arrive in any order, hence the sort before comparing.
        new HostCheck().checkHost("localhost", (code, msg) -> got.add("localhost " + code));
        new HostCheck().checkHost("nohost.invalid", (code, msg) -> got.add("invalid " + code));
        TestEnv.await(() -> got.size() == 3);
        assertEquals(Arrays.asList("0:get fail", "invalid 0", "localhost 1"), got.stream().sorted().toList());
    }
}
