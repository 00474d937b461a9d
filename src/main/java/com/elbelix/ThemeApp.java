/*
 * Hands the application to the shared utilities as the app starts.
 */
package com.elbelix;

import android.app.Application;

import com.dotools.utils.Utilities;

public class ThemeApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utilities.init(this);
    }
}
