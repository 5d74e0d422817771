/*
 * Stand-in for the APICloud engine's web view (a host program that is not rebuilt here). It holds
 * the window that modules place their views in, and keeps what modules hand to the page.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UZWebView {
    private final Activity activity;
    private final RelativeLayout window;
    /** Scripts that modules ran in the page, in order. */
    public final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());
    /** Events sent to the page, in order: {"name": ..., "extra": ...}. */
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** The fixedOn and fixed values that each view was inserted with. */
    public final Map<View, String> fixedOn = new HashMap<>();
    public final Map<View, Boolean> fixed = new HashMap<>();
    private final List<Runnable> cleaners = new ArrayList<>();

    public UZWebView(Activity activity) {
        this.activity = activity;
        this.window = new RelativeLayout(activity);
        activity.setContentView(window);
        UZResourcesIDFinder.init(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    public RelativeLayout getWindow() {
        return window;
    }

    /** Called by each module as it is created; run when the page closes. */
    public void addCleaner(Runnable cleaner) {
        cleaners.add(cleaner);
    }

    /** The page closes: every module cleans up. */
    public void destroy() {
        for (Runnable cleaner : cleaners) {
            cleaner.run();
        }
    }
}
