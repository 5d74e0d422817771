/*
 * Stand-in for the APICloud engine's module base class: a native module created by the engine over
 * a web view, placing views in its window and talking to its page.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModule {
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
        webView.addCleaner(new Runnable() {
            @Override
            public void run() {
                onClean();
            }
        });
    }

    public Context context() {
        return webView.getActivity();
    }

    public Activity activity() {
        return webView.getActivity();
    }

    public void runOnUiThread(Runnable action) {
        webView.getActivity().runOnUiThread(action);
    }

    public void insertViewToCurWindow(View child, RelativeLayout.LayoutParams params) {
        insertViewToCurWindow(child, params, "", true);
    }

    public void insertViewToCurWindow(View child, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
        webView.fixedOn.put(child, fixedOn);
        webView.fixed.put(child, fixed);
        webView.getWindow().addView(child, params);
    }

    /** The last flag is kept by the engine for the page; here the view is placed the same way. */
    public void insertViewToCurWindow(View child, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed, boolean flag) {
        insertViewToCurWindow(child, params, fixedOn, fixed);
    }

    public void removeViewFromCurWindow(View child) {
        webView.getWindow().removeView(child);
    }

    public void execScript(String winName, String frameName, String script) {
        webView.scripts.add(script);
    }

    public void sendEventToHtml5(String name, JSONObject extra) {
        JSONObject event = new JSONObject();
        try {
            event.put("name", name);
            event.put("extra", extra);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        webView.events.add(event);
    }

    protected void onClean() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
