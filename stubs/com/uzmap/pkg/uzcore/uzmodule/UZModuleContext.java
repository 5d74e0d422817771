/*
 * Stand-in for the APICloud engine's call context: one call's JSON parameters and its reply channel.
 * Replies are kept in order for the page.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UZModuleContext {
    private final JSONObject params;
    private final Context context;
    /** Replies in order: {"ret": ..., "err": ... (errors only), "last": ...}. */
    public final List<JSONObject> replies = Collections.synchronizedList(new ArrayList<JSONObject>());

    public UZModuleContext(JSONObject params, Context context) {
        this.params = params;
        this.context = context;
    }

    public JSONObject get() {
        return params;
    }

    public Context getContext() {
        return context;
    }

    public String optString(String key) {
        return params.optString(key);
    }

    public int optInt(String key) {
        return params.optInt(key);
    }

    public int optInt(String key, int defaultValue) {
        return params.optInt(key, defaultValue);
    }

    public long optLong(String key) {
        return params.optLong(key);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        return params.optBoolean(key, defaultValue);
    }

    public boolean isNull(String key) {
        return params.isNull(key);
    }

    public void success(JSONObject ret, boolean last) {
        reply(ret, null, last);
    }

    public void error(JSONObject ret, JSONObject err, boolean last) {
        reply(ret, err, last);
    }

    /**
     * In this stub a reply is only added to replies; nothing calls back into a page script, as the
     * APICloud engine's context does.
     */
    private void reply(JSONObject ret, JSONObject err, boolean last) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("ret", ret);
            reply.putOpt("err", err);
            reply.put("last", last);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        replies.add(reply);
    }
}
