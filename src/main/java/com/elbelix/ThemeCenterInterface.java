/*
 * Answers the theme center pages' script calls: startup JSON, the title, theme downloads with
 * progress and cancel, installing and applying themes, and opening pages, store entries and apps.
 * Script calls arrive off the main thread, so setTitle, the download start and useTheme's dialog
 * are posted through ThreadPool.runOnUi. Download state lives in the ThemeWebViewController
 * singleton: download raises isDownloading before the transfer is queued, and success, failure and
 * cancel each lower it in downloadEnded.
 */
package com.elbelix;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.dotools.thread.ThreadPool;
import com.dotools.utils.Utilities;
import com.elbelix.common.Constans;
import com.elbelix.utils.BusinessUtils;
import com.elbelix.utils.DownloadManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;

/** What the theme center's pages call as android_theme_itfc. */
public class ThemeCenterInterface {

    /**
     * The lockscreen app that themes are applied through; useTheme needs it installed.
     */
    private static final String LOCKSCREEN_PKG = "com.dotools.flashlockscreen";

    private TextView mTitle;
    private ViewGroup mRoot;
    private Activity mActivity;

    public ThemeCenterInterface(TextView title, ViewGroup root, Activity activity) {
        mTitle = title;
        mRoot = root;
        mActivity = activity;
    }

    @JavascriptInterface
    public String getInitJson() {
        return BusinessUtils.getInitJson(mActivity);
    }

    @JavascriptInterface
    public void setTitle(final String title) {
        ThreadPool.runOnUi(new Runnable() {

            @Override
            public void run() {
                mTitle.setText(title);
            }
        });
    }

    @JavascriptInterface
    public void download(final String url, final String pkgName, final String themeId, final String version,
            final String type) {
        // Raised before the runnable is posted, so a page that checks state right after this call
        // already sees a download under way.
        ThemeWebViewController.getInstance().isDownloading = true;
        ThreadPool.runOnUi(new Runnable() {

            @Override
            public void run() {
                // The file path comes from the package name alone, so install(pkgName) later opens
                // the same file.
                String apkPath = BusinessUtils.getThemeDLPath(pkgName);
                DownloadManager.getInstance().download(url, apkPath, true, false,
                        new BaseRequestCallBack(url, apkPath, pkgName, themeId, version, type) {

                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                // downloadEnded runs before installApk, so isDownloading is
                                // already false when the installer opens.
                                super.onSuccess(responseInfo);
                                downloadEnded();
                                BusinessUtils.installApk(Utilities.getApplicationContext(), mApkPath);
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                super.onFailure(error, msg);
                                downloadEnded();
                            }

                            @Override
                            public void onCancelled() {
                                super.onCancelled();
                                downloadEnded();
                            }
                        });
            }
        });
    }

    /** The page shown is told to show the new state when it is not the one that started the download. */
    private void downloadEnded() {
        ThemeWebViewController controller = ThemeWebViewController.getInstance();
        controller.isDownloading = false;
        if (controller.isWebViewChange) {
            // An open child window means the detail page is showing; otherwise the list is, and
            // its flushStatus script is run.
            WebView shown = controller.isChildOpen ? controller.mDetailWebView : controller.mCenterWebView;
            shown.loadUrl("javascript:flushStatus()");
        }
    }

    @JavascriptInterface
    public int getProgress(String type, String pkgName) {
        // Progress is keyed by type and package joined with an underscore, e.g. ("theme",
        // "a.theme") reads "theme_a.theme"; no entry gives -1, which lets the page tell no
        // download from one at 0.
        Integer progress = DownloadManager.mDLProgressMap.get(type + "_" + pkgName);
        return progress == null ? -1 : progress;
    }

    @JavascriptInterface
    public void cancelDownload(String url) {
        // Downloads are cancelled by the same URL that download was given.
        DownloadManager.getInstance().cancel(url);
    }

    @JavascriptInterface
    public void install(String pkgName) {
        BusinessUtils.installApk(Utilities.getApplicationContext(), BusinessUtils.getThemeDLPath(pkgName));
    }

    @JavascriptInterface
    public void useTheme(String themeId, String pkgName) {
        // The theme is applied only when the lockscreen is installed and supports themes;
        // otherwise a dialog offers "update" when it is installed or "install" when not, and is
        // told whether the lockscreen APK already sits at its download path.
        final boolean installed = BusinessUtils.hasAPKInstall(LOCKSCREEN_PKG);
        if (installed && BusinessUtils.isSupportTheme()) {
            ThemeWebViewController.getInstance().mThemeUseId = themeId;
            ThemeWebViewController.getInstance().mThemeUsePkg = pkgName;
            BusinessUtils.useTheme(pkgName, mRoot);
        } else {
            ThreadPool.runOnUi(new Runnable() {

                @Override
                public void run() {
                    BusinessUtils.alertDialog(installed ? "update" : "install",
                            BusinessUtils.hasDownloadCmpl(Constans.THEME_LOCK_DL_PATH), mActivity);
                }
            });
        }
    }

    @JavascriptInterface
    public void openWebPage(String url) {
        BusinessUtils.openWebPage(url);
    }

    @JavascriptInterface
    public void openGooglePlay(String pkgName) {
        BusinessUtils.openGooglePlay(pkgName);
    }

    @JavascriptInterface
    public void startApp(String pkgName, String className) {
        BusinessUtils.startApp(pkgName, className, mActivity);
    }
}
