package com.elbelix.common;

import com.dotools.base.PathConstance;

/**
 * Values that both the screens and the tests compare against.
 */
public class Constans {

    /** Where the lockscreen's APK is downloaded. */
    public static final String THEME_LOCK_DL_PATH = PathConstance.DOWNLOAD_PATH + "flashlockscreen.apk";

    /** Opens the theme screen; the home screen shortcut sends it. */
    public static final String THEME_DETAIL_WEB_PAGE_INTENT = "com.elbelix.action.THEME_DETAIL";
}
