/*
 * Keeps the application context for later use.
 */
package com.dorrobex.utilcode;

import android.content.Context;

public class Utils {
    private static Context sApplication;

    /**
     * 保存应用的Context
     */
    public static void init(Context context) {
        // Keeps the application context rather than the given one, so an Activity passed in is not
        // held.
        sApplication = context.getApplicationContext();
    }
}
