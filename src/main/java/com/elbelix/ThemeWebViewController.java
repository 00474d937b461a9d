package com.elbelix;

import android.webkit.WebView;

/** The theme center's shared state: its web views and what they are doing. */
public class ThemeWebViewController {

    private static ThemeWebViewController mInstance;

    public WebView mCenterWebView;
    public WebView mDetailWebView;
    /**
     * When true, mDetailWebView is the page on top; otherwise mCenterWebView is.
     */
    public boolean isChildOpen;
    public boolean isDownloading;
    /**
     * When true, the end of a download refreshes the page shown.
     */
    public boolean isWebViewChange;
    public boolean isError;
    public String mThemeUseId;
    public String mThemeUsePkg;

    /**
     * The instance is created on first use and kept for the process. Every screen and the bridge
     * share these plain fields.
     */
    public static ThemeWebViewController getInstance() {
        if (mInstance == null)
            mInstance = new ThemeWebViewController();
        return mInstance;
    }
}
