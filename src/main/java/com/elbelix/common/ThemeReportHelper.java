/*
 * Sends one analytics event per call, each under a fixed name, through the application context.
 */
package com.elbelix.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.dotools.utils.Utilities;
import com.umeng.analytics.MobclickAgent;

public class ThemeReportHelper {

    /**
     * All events go through here with no extra parameters.
     */
    private static void report(String event) {
        MobclickAgent.onEvent(Utilities.getApplicationContext(), event);
    }

    public static void reportLaunch() {
        report("theme_launch");
    }

    /** Reports only on the app's first launch. */
    public static void reportFirstLaunch() {
        SharedPreferences sp = Utilities.getApplicationContext().getSharedPreferences("theme_report",
                Context.MODE_PRIVATE);
        // The flag is written before the event is sent, so each later call finds it set and sends
        // nothing; clearing the app's data makes the next call report again.
        if (!sp.getBoolean("first_launch_reported", false)) {
            sp.edit().putBoolean("first_launch_reported", true).apply();
            report("theme_first_launch");
        }
    }

    public static void reportThemeCenter() {
        report("theme_center");
    }

    public static void reportDlClick() {
        report("theme_dl_click");
    }

    public static void reportStartDownloadLockscreen() {
        report("theme_dl_lockscreen_start");
    }

    public static void reportFinish() {
        report("theme_dl_lockscreen_finish");
    }

    public static void reportApply() {
        report("theme_apply");
    }
}
