/*
 * Sends HTTP requests with HttpURLConnection in two forms. The sync calls return the body or throw
 * IOException. The async calls run the same request as a PoolThreadService idle task and report
 * through HttpCallbackListener. Every call goes through request, which chooses GET or POST from
 * whether parameters are given.
 */
package com.sybevio.app.sdk.framework;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Plain HttpURLConnection requests. The sync calls throw IOException for a non-2xx answer; the
 * async ones run on PoolThreadService and report through HttpCallbackListener.
 */
public class PoolNetWorkUtils {

    public interface HttpCallbackListener {
        void onFinish(String result);

        void onError(String msg);
    }

    /**
     * A null postParams means GET; otherwise POST with a form body. Connecting may take up to 5 s
     * and each read up to 10 s. The body is always decoded as UTF-8, whatever charset the answer
     * names. disconnect runs in finally, so the connection is closed on the throwing paths too.
     */
    private static String request(String url, String postParams) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            if (postParams != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // The parameters are written as given, so they must already be URL-encoded form
                // text such as "a=1&b=2".
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(postParams.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = conn.getResponseCode();
            // Only 200 to 299 counts as success; for example, a 404 throws "http 404: " followed
            // by the url.
            if (code < 200 || code > 299) {
                throw new IOException("http " + code + ": " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    public static String httpGetRequestSync(String url) throws IOException {
        return request(url, null);
    }

    public static String httpPostRequestSync(String url, String params) throws IOException {
        return request(url, params);
    }

    /**
     * The body is a JSON array of host names.
     */
    public static List<String> httpGetRequestSync2(String url) throws IOException, JSONException {
        // A body that is not a JSON array throws JSONException, and an empty array gives an empty
        // list.
        JSONArray array = new JSONArray(httpGetRequestSync(url));
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    public static void httpGetRequestAsync(String url, HttpCallbackListener listener) {
        requestAsync(url, null, listener);
    }

    public static void httpPostRequestAsync(String url, String params, HttpCallbackListener listener) {
        requestAsync(url, params, listener);
    }

    /**
     * The listener is called from inside the task, on whatever thread PoolThreadService runs it.
     * Any exception from request goes to onError as its message, and a null message shows as
     * "null". onFinish is called outside the try, so an exception thrown from it is not turned
     * into onError.
     */
    private static void requestAsync(final String url, final String params, final HttpCallbackListener listener) {
        PoolThreadService.getInstance().addIdleTask(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = request(url, params);
                } catch (Exception e) {
                    PoolSdkLog.logError("request fail " + url + ":" + e.getMessage());
                    if (listener != null) {
                        listener.onError("" + e.getMessage());
                    }
                    return;
                }
                if (listener != null) {
                    listener.onFinish(result);
                }
            }
        });
    }
}
