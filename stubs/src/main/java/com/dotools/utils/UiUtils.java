// Replacement written for this project: the lockscreen maker's shared library (com.dotools) can't be had.
package com.dotools.utils;

import android.util.DisplayMetrics;

public class UiUtils {

    private static DisplayMetrics metrics() {
        return Utilities.getApplicationContext().getResources().getDisplayMetrics();
    }

    public static int dipToPx(int dip) {
        return Math.round(dip * metrics().density);
    }

    public static int pxToDip(int px) {
        return Math.round(px / metrics().density);
    }

    public static int getScreenWidthPixels() {
        return metrics().widthPixels;
    }

    public static int getScreenHeightPixels() {
        return metrics().heightPixels;
    }
}
