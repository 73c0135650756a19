/*
 * Exercises the shared HTTP client singleton against the local test server whose base URL TestEnv
 * supplies. It covers the synchronous get, get with a callback, posts with a string body and with
 * a form map, and reportPost, then checks that a 404 reaches both callback styles. Both callback
 * factories write into the one AtomicReference `got`, and next() waits for it to fill and then
 * empties it. So each asynchronous call must be followed by exactly one next() before the next
 * call; otherwise a later assertion could read an earlier result.
 */
package com.sybevio.app.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.poolsdk.okhttpp.Request;
import com.sybevio.app.sdk.TestEnv;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkHttpClientManagerTest {
    private static final String LIST = "[\"localhost\"]\n";
    private final OkHttpClientManager http = OkHttpClientManager.getInstance();
    /**
     * Single slot shared by every callback; it is null while no result is pending.
     */
    private final AtomicReference<String> got = new AtomicReference<>();
    private String b;

    @Before
    public void setUp() throws Exception {
        b = TestEnv.base();
    }

    private OkHttpClientManager.RequestCallBack requestCallBack() {
        return new OkHttpClientManager.RequestCallBack() {
            public void onFail(int code, String msg) {
                got.set(code + ":" + msg);
            }

            public void onSuccess(String result) {
                got.set(result);
            }
        };
    }

    private OkHttpClientManager.ResultCallback<String> resultCallback() {
        return new OkHttpClientManager.ResultCallback<String>() {
            public void onError(Request request, Exception e) {
                got.set("error:" + e.getMessage());
            }

            public void onResponse(String response) {
                got.set(response);
            }
        };
    }

    /**
     * Blocks until a callback has stored something, then swaps in null so the next await cannot
     * see this result again.
     */
    private String next() throws Exception {
        TestEnv.await(() -> got.get() != null);
        return got.getAndSet(null);
    }

    @Test
    public void getAndPostReturnBodies() throws Exception {
        String list = b + "/static/domain/static.json";
        // Carriage returns are removed so the comparison holds whatever line endings the served
        // file has.
        assertEquals(LIST, http.get(list).replace("\r", ""));
        http.get(list, requestCallBack());
        assertEquals(LIST, next().replace("\r", ""));
        http.post(b + "/login/check", "token=t&openID=o1&gameSimpleName=g", resultCallback());
        assertEquals("{\"code\":0,\"msg\":\"login ok o1\"}", next());
        HashMap<String, String> form = new HashMap<>();
        form.put("token", "t");
        form.put("openID", "o2");
        form.put("gameSimpleName", "g");
        http.post(b + "/login/check", form, requestCallBack());
        assertEquals("{\"code\":0,\"msg\":\"login ok o2\"}", next());
        // reportPost answers synchronously with the body, so no next() is needed here.
        assertEquals("{\"code\":0,\"msg\":\"login ok o2\"}", http.reportPost(b + "/login/check", form));
    }

    @Test
    public void failuresReachTheCallbacks() throws Exception {
        http.get(b + "/static/none.json", requestCallBack());
        // For a 404, onFail gets code 500 and a message that starts with "http 404", so the prefix
        // is compared rather than the whole text.
        assertTrue(next().startsWith("500:http 404"));
        http.post(b + "/static/none.json", "a=1", resultCallback());
        // The ResultCallback path reports the same failure as an exception whose message starts
        // with "http 404".
        assertTrue(next().startsWith("error:http 404"));
    }
}
