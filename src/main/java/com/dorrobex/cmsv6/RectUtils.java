package com.dorrobex.cmsv6;

import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

/**
 * Layout params from a call's rect. The last rect and its fixedOn and fixed are kept, so the view
 * can go back to its box after full screen.
 */
public class RectUtils {

    public static String fixedOn;
    public static boolean fixed = true;
    private static int x, y, w, h;

    /** rect {x, y, w, h}; a missing w or h fills the window. */
    public static RelativeLayout.LayoutParams getRlpByContext(UZModuleContext moduleContext) {
        JSONObject rect = moduleContext.get().optJSONObject("rect");
        if (rect == null) {
            rect = new JSONObject();
        }
        x = rect.optInt("x");
        y = rect.optInt("y");
        w = rect.has("w") ? rect.optInt("w") : RelativeLayout.LayoutParams.MATCH_PARENT;
        h = rect.has("h") ? rect.optInt("h") : RelativeLayout.LayoutParams.MATCH_PARENT;
        fixedOn = moduleContext.optString("fixedOn");
        fixed = moduleContext.optBoolean("fixed", true);
        return getRlpByCache();
    }

    public static RelativeLayout.LayoutParams getRlpByCache() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        lp.leftMargin = x;
        lp.topMargin = y;
        return lp;
    }
}
