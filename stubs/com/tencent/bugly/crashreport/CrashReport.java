/*
 * Stand-in for the Bugly crash-report client, a service whose work is sending crash reports off the
 * machine. Here it only keeps the app id; nothing leaves the machine.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static String appId;

    public static void initCrashReport(Context context, String appId, boolean debug) {
        CrashReport.appId = appId;
    }
}
