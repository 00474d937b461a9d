/*
 * Robolectric tests of the theme center screen: its list and child web views, the
 * ThemeCenterInterface bridge and the downloads, installs and theme applies that bridge starts.
 * setUp clears the ThemeWebViewController singleton and the progress map, starts ThemeMain, taps
 * the title icon and builds ThemeCenter from the intent the tap started. Tests then call the
 * bridge object and the web view clients directly, as the pages and WebView would, while
 * LocalServer answers every plain-HTTP request. Held replies let a test catch a download half-way
 * and cancel it or leave the screen.
 */
package com.elbelix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cydemex.flashlockscreen.theme.wsj.R;
import com.dotools.base.PathConstance;
import com.dotools.flashlockscreen.LockscreenProvider;
import com.dotools.utils.UiUtils;
import com.elbelix.common.Constans;
import com.elbelix.utils.BusinessUtils;
import com.elbelix.utils.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeCenterTest {

    /**
     * This host need not resolve: with the proxy set, the request goes straight to LocalServer.
     */
    private static final String THEME_URL = "http://theme.appmaker.example:16070/apk/a.theme.apk";
    /**
     * A theme-server page, which the list loads in place and which opens as a child window.
     */
    private static final String DETAIL_URL = "http://theme.appmaker.example:16070/detail?id=7";

    private LocalServer server;
    private ShadowApplication app;
    private ThemeCenter center;
    private ShadowWebView list;
    private ThemeCenterInterface bridge;

    @Before
    public void setUp() throws Exception {
        com.dotools.utils.FileUtils.delete(PathConstance.BASE_PATH);
        ThemeWebViewController controller = ThemeWebViewController.getInstance();
        // The singleton is static and can keep flags from an earlier test, so each is cleared.
        controller.isChildOpen = controller.isError = controller.isDownloading = controller.isWebViewChange = false;
        controller.mThemeUseId = controller.mThemeUsePkg = null;
        // Emptied so getProgress gives -1 until a download starts.
        DownloadManager.mDLProgressMap.clear();
        server = new LocalServer();
        app = shadowOf(RuntimeEnvironment.getApplication());
        ThemeMain screen = Phone.startThemeMain().get();
        screen.findViewById(R.id.theme_title_icon).performClick();
        // Robolectric only records started activities, so ThemeCenter is built from the intent the
        // title icon sent.
        center = Robolectric.buildActivity(ThemeCenter.class, app.getNextStartedActivity()).setup().get();
        list = shadowOf((WebView) center.findViewById(R.id.theme_webview));
        // The very object registered for the pages' script, so calls on it match what a page would
        // make.
        bridge = (ThemeCenterInterface) list.getJavascriptInterface("android_theme_itfc");
    }

    @After
    public void tearDown() {
        server.close();
    }

    private String title() {
        return ((TextView) center.findViewById(R.id.theme_title_text)).getText().toString();
    }

    private boolean startedActivity() throws Exception {
        return Phone.waitFor(() -> app.peekNextStartedActivity() != null);
    }

    @Test
    public void theTitleIconOpensTheThemeCenter() {
        assertEquals(ThemeCenter.class, center.getClass());
        assertEquals("http://theme.appmaker.example:16070/themes?market=googleplay", list.getLastLoadedUrl());
        assertEquals("Lockscreen themes", title());
        assertTrue(list.getJavascriptInterface("errorPage") == center);
        assertTrue(list.getJavascriptInterface("android_theme_itfc") instanceof ThemeCenterInterface);
    }

    /** A page opens a window at the given address; gives the root's top view. */
    private View openWindow(String url) {
        WebView listView = (WebView) center.findViewById(R.id.theme_webview);
        WebView.WebViewTransport transport = listView.new WebViewTransport();
        // The message carries the transport the way WebView does for window.open; the chrome
        // client puts the new view into it.
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
        msg.obj = transport;
        // Not a dialog, started by a user gesture; the client must accept the window.
        assertTrue(list.getWebChromeClient().onCreateWindow(listView, false, true, msg));
        WebView window = transport.getWebView();
        // The address reaches the client at page start; a foreign one there leaves no window in
        // the root, as onlyTheThemeServersPagesAreLoadedBesideTheBridge shows.
        shadowOf(window).getWebViewClient().onPageStarted(window, url, null);
        ViewGroup root = (ViewGroup) center.findViewById(R.id.root);
        // The last child of the root is the new window when it was kept, else the list itself.
        return root.getChildAt(root.getChildCount() - 1);
    }

    private void pressBack() {
        center.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void aWindowOpensOverTheListAndBackClosesIt() throws Exception {
        WebView child = (WebView) openWindow(DETAIL_URL);
        assertEquals(DETAIL_URL, shadowOf(child).getLastLoadedUrl());
        assertEquals(UiUtils.dipToPx(42), ((RelativeLayout.LayoutParams) child.getLayoutParams()).topMargin);

        // With a child open, title back asks its page to close via window.close; the view leaves
        // only when onCloseWindow follows, then the title returns and the list is told to refresh.
        center.findViewById(R.id.theme_title_back).performClick();
        assertEquals("javascript:window.close()", shadowOf(child).getLastLoadedUrl());
        list.getWebChromeClient().onCloseWindow(child);
        assertEquals(null, child.getParent());
        assertEquals("Lockscreen themes", title());
        assertEquals("javascript:flushStatus()", list.getLastLoadedUrl());

        // With no child left, Back finishes the screen and a running download is cancelled with
        // it.
        startHeldDownload();
        pressBack();
        Phone.settle();
        assertTrue(center.isFinishing());
        assertCancelled();
    }

    @Test
    public void onlyTheThemeServersPagesAreLoadedBesideTheBridge() {
        WebView listView = (WebView) center.findViewById(R.id.theme_webview);
        // A foreign address is taken over and not loaded, while a theme-server address loads into
        // the list itself.
        assertTrue(list.getWebViewClient().shouldOverrideUrlLoading(listView, "http://other.example/"));
        assertEquals("http://theme.appmaker.example:16070/themes?market=googleplay", list.getLastLoadedUrl());
        list.getWebViewClient().shouldOverrideUrlLoading(listView, DETAIL_URL);
        assertEquals(DETAIL_URL, list.getLastLoadedUrl());
        assertEquals(listView, openWindow("http://other.example/"));
    }

    @Test
    public void backLeavesTheScreenAfterADetailFailedToLoad() throws Exception {
        WebView failed = (WebView) openWindow(DETAIL_URL);
        // After a failed detail load, title back removes the child at once, not through
        // window.close, and clears isChildOpen.
        shadowOf(failed).getWebViewClient().onReceivedError(failed, -2, "offline", DETAIL_URL);
        center.findViewById(R.id.theme_title_back).performClick();
        assertEquals(null, failed.getParent());
        assertFalse(ThemeWebViewController.getInstance().isChildOpen);

        WebView next = (WebView) openWindow(DETAIL_URL);
        // A later child is closed by one Back press; the next Back finishes the screen.
        pressBack();
        assertEquals(null, next.getParent());
        pressBack();
        Phone.settle();
        assertTrue(center.isFinishing());
    }

    private void startHeldDownload() throws Exception {
        // Held reply, so the download stays running once its first half is in.
        server.serve(200, Files.readAllBytes(Paths.get("target/resources.ap_")), true);
        assertEquals(-1, bridge.getProgress("theme", "a.theme"));
        bridge.download(THEME_URL, "a.theme", "7", "1", "theme");
        assertTrue(Phone.waitFor(() -> bridge.getProgress("theme", "a.theme") > 0));
    }

    private boolean downloadEnds() throws Exception {
        // isDownloading falls in downloadEnded on success, failure or cancel alike.
        return Phone.waitFor(() -> !ThemeWebViewController.getInstance().isDownloading);
    }

    /** The download ends without the theme being installed. */
    private void assertCancelled() throws Exception {
        assertTrue(downloadEnds());
        // The rest is released only after the end, and the pause and settle give a late success
        // callback time to start an installer.
        server.release.countDown();
        Thread.sleep(300);
        Phone.settle();
        assertEquals(null, app.peekNextStartedActivity());
    }

    @Test
    public void aLoadErrorShowsTheErrorPageWhoseRetryReloadsTheList() throws Exception {
        WebView listView = (WebView) center.findViewById(R.id.theme_webview);
        // A list load error swaps in the bundled error page in the device language; its reload
        // gives back the address that failed, and title back then finishes the screen.
        list.getWebViewClient().onReceivedError(listView, -2, "offline", "http://theme.appmaker.example:16070/themes");
        assertEquals("file:///android_asset/errorPage.html?deviceLang=en", list.getLastLoadedUrl());
        assertEquals("http://theme.appmaker.example:16070/themes",
                ((ThemeCenter) list.getJavascriptInterface("errorPage")).reload());
        center.findViewById(R.id.theme_title_back).performClick();
        assertTrue(center.isFinishing());
    }

    @Test
    public void initJsonTellsThePageTheRealState() throws Exception {
        // The lockscreen reports a.theme as current, which the JSON returns as usedTheme; screenDP
        // is the screen width in dp as text.
        LockscreenProvider.install(1005, "a.theme");
        JSONObject json = JSON.parseObject(bridge.getInitJson());
        assertEquals(Arrays.asList("com.cydemex.flashlockscreen.theme.wsj"), json.getJSONArray("packageNames"));
        assertEquals("a.theme", json.getString("usedTheme"));
        assertEquals("en", json.getString("deviceLang"));
        assertEquals("googleplay", json.getString("market"));
        assertEquals(String.valueOf(UiUtils.pxToDip(UiUtils.getScreenWidthPixels())), json.getString("screenDP"));
    }

    @Test
    public void aThemeIsDownloadedAndInstalled() throws Exception {
        server.serve(200, Files.readAllBytes(Paths.get("target/resources.ap_")), false);
        // Set so downloadEnded runs flushStatus on the list, the page shown with no child open.
        ThemeWebViewController.getInstance().isWebViewChange = true;
        bridge.download(THEME_URL, "a.theme", "7", "1", "theme");
        assertTrue(startedActivity());
        assertEquals(BusinessUtils.getThemeDLPath("a.theme"), app.getNextStartedActivity().getData().getPath());
        // Already false when the installer appears, since the flag falls before installApk.
        assertFalse(ThemeWebViewController.getInstance().isDownloading);
        assertEquals("javascript:flushStatus()", list.getLastLoadedUrl());

        // install reopens the installer on the same path the download used.
        bridge.install("a.theme");
        assertEquals(BusinessUtils.getThemeDLPath("a.theme"), app.getNextStartedActivity().getData().getPath());
    }

    @Test
    public void aThemeDownloadCanBeCancelled() throws Exception {
        startHeldDownload();
        bridge.cancelDownload(THEME_URL);
        assertCancelled();
    }

    @Test
    public void aFailedThemeDownloadSaysSo() throws Exception {
        server.serve(500, new byte[0], false);
        bridge.download(THEME_URL, "a.theme", "7", "1", "theme");
        assertTrue(downloadEnds());
        assertEquals("Download failed, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void useThemeTellsTheLockscreenAndFocusShowsALaterChange() throws Exception {
        LockscreenProvider.install(1005, "other.theme");
        // The lockscreen is installed at a version that supports themes, so the theme is applied
        // through BootInvoker and its id recorded.
        bridge.useTheme("7", "a.theme");
        Intent service = app.getNextStartedService();
        assertEquals("com.dotools.fls.BootInvoker", service.getComponent().getClassName());
        assertEquals("a.theme", service.getStringExtra("theme_pkg"));

        // Regaining focus pushes setButton to the list with the recorded id '7', marking it used.
        center.onWindowFocusChanged(true);
        assertEquals("javascript:setButton('7','use','theme')", list.getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void useThemeWithoutTheLockscreenOffersToInstallIt() throws Exception {
        // The zh-rCN locale makes the lockscreen download in the app from LocalServer.
        server.serve(200, Files.readAllBytes(Paths.get("target/resources.ap_")), false);
        bridge.useTheme("7", "a.theme");
        Phone.settle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This theme runs on the flash lockscreen: install it to use the theme.",
                shadowOf(dialog).getMessage().toString());
        // Confirming the install dialog downloads the lockscreen with one request and opens the
        // installer on its download path.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(startedActivity());
        assertEquals(Constans.THEME_LOCK_DL_PATH, app.getNextStartedActivity().getData().getPath());
        assertEquals(1, server.requests.size());

        // Version 2004 is installed but counts as too old, so the dialog offers an update instead.
        LockscreenProvider.install(2004, "");
        bridge.useTheme("7", "a.theme");
        Phone.settle();
        assertEquals("This theme needs a newer flash lockscreen: update it to use the theme.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void thePageSetsTheTitleAndOpensPagesStoresAndApps() throws Exception {
        bridge.setTitle("Theme 7");
        // setTitle posted its change to the main thread; settling runs it.
        Phone.settle();
        assertEquals("Theme 7", title());

        bridge.openWebPage("http://theme.appmaker.example:16070/about");
        assertEquals("http://theme.appmaker.example:16070/about", app.getNextStartedActivity().getDataString());

        // Registers a store app that resolves the market link for a.theme, so openGooglePlay
        // starts that app's activity.
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.name = "com.android.vending.Details";
        market.activityInfo.packageName = "com.android.vending";
        market.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        market.activityInfo.applicationInfo.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=a.theme")), market);
        bridge.openGooglePlay("a.theme");
        assertEquals("com.android.vending.Details", app.getNextStartedActivity().getComponent().getClassName());

        bridge.startApp("a.app", "a.app.Main");
        assertEquals("a.app.Main", app.getNextStartedActivity().getComponent().getClassName());
    }
}
