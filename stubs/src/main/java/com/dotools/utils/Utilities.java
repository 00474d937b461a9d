// Replacement written for this project: the lockscreen maker's shared library (com.dotools) can't be had.
package com.dotools.utils;

import android.content.Context;

public class Utilities {

    private static Context sContext;

    /** Called once by the app's Application class, before any activity is built. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
