/*
 * Parses the remote config JSON and keeps only the clientConfig member as text. optString gives ""
 * when it is absent; bad JSON throws to the caller.
 */
package com.sybevio.app.sdk.plugin.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The remote config.json: {"clientConfig": {...}}.
 */
public class PoolConfigParam {
    private String clientConfig;

    public PoolConfigParam(String json) throws JSONException {
        clientConfig = new JSONObject(json).optString("clientConfig");
    }

    public String getClientConfig() {
        return clientConfig;
    }
}
