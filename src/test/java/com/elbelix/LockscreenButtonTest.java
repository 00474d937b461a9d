/*
 * Robolectric tests of the theme screen's main button, which reads In use, Use, Download or
 * Install from the lockscreen's state and acts on a tap. Each test wipes the app's files and
 * starts a LocalServer before ThemeMain, so downloads are served locally and no earlier file shows
 * Install. LockscreenProvider.install sets an installed lockscreen's version and current theme.
 * Tests with a China locale download the lockscreen inside the app; the default locale sends a
 * counting request and opens the store.
 */
package com.elbelix;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydemex.flashlockscreen.theme.wsj.R;
import com.dotools.base.PathConstance;
import com.dotools.flashlockscreen.LockscreenProvider;
import com.elbelix.common.Constans;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockscreenButtonTest {

    private static final String PKG = "com.cydemex.flashlockscreen.theme.wsj";
    /**
     * Build output whose bytes are served as the lockscreen APK and compared with the saved file.
     */
    private static final String APK = "target/resources.ap_";

    private LocalServer server;
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        com.dotools.utils.FileUtils.delete(PathConstance.BASE_PATH);
        // Made before any screen starts, so the proxy properties are in place for every request.
        server = new LocalServer();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static String button(ThemeMain screen) {
        return ((TextView) screen.findViewById(R.id.theme_pb_text)).getText().toString();
    }

    private static void tap(ThemeMain screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static void assertInstallerOpens(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(Constans.THEME_LOCK_DL_PATH, intent.getData().getPath());
    }

    @Test
    public void showsInUseWhenTheLockscreenUsesThisTheme() throws Exception {
        // The lockscreen's current theme is this app's package, so the button reads In use and the
        // used mark shows.
        LockscreenProvider.install(1005, PKG);
        ThemeMain screen = Phone.startThemeMain().get();
        assertEquals("In use", button(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.used_img).getVisibility());
    }

    @Test
    public void tapOnUseTellsTheLockscreenToUseTheTheme() throws Exception {
        LockscreenProvider.install(1005, "other.theme");
        ThemeMain screen = Phone.startThemeMain().get();
        assertEquals("Use", button(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.used_img).getVisibility());

        // A tap applies the theme by starting the lockscreen's BootInvoker service with this
        // package.
        tap(screen, R.id.theme_pb_container);
        Intent service = app.getNextStartedService();
        assertEquals("com.dotools.fls.BootInvoker", service.getComponent().getClassName());
        assertEquals("theme", service.getStringExtra("invoke_type"));
        assertEquals(PKG, service.getStringExtra("theme_pkg"));
    }

    @Test
    public void aLockscreenOlderThanTheThemeNeedsIsNotUsed() throws Exception {
        // Version 2004 counts as too old even though it is larger than 1005, and the button then
        // falls back to Download.
        LockscreenProvider.install(2004, "other.theme");
        assertEquals("Download", button(Phone.startThemeMain().get()));
    }

    @Test
    public void tapOnInstallOpensTheInstallerOnTheDownloadedLockscreen() throws Exception {
        // setUp deleted the download folder, so it is made again; a lockscreen APK already at its
        // download path turns the button into Install.
        new File(PathConstance.DOWNLOAD_PATH).mkdirs();
        Files.copy(Paths.get(APK), Paths.get(Constans.THEME_LOCK_DL_PATH), StandardCopyOption.REPLACE_EXISTING);
        ThemeMain screen = Phone.startThemeMain().get();
        assertEquals("Install", button(screen));
        tap(screen, R.id.theme_pb_container);
        assertInstallerOpens(app.getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void tapOnDownloadFetchesTheLockscreenAndOpensTheInstaller() throws Exception {
        final byte[] apk = Files.readAllBytes(Paths.get(APK));
        // Held: only half the APK arrives, so progress is above 0 and cancel stays visible until
        // release.
        server.serve(200, apk, true);
        final ThemeMain screen = Phone.startThemeMain().get();
        tap(screen, R.id.theme_pb_container);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.theme_bt_cancel).getVisibility());
        assertTrue(Phone.waitFor(() -> ((ProgressBar) screen.findViewById(R.id.theme_pb)).getProgress() > 0));
        assertEquals(Arrays.asList("http://theme.lockhost.example:16070/getLockScreen?publishType=china&packageName="
                + PKG), server.requests);

        // Releasing the rest ends the download: the installer opens on a byte-for-byte copy and
        // cancel hides.
        server.release.countDown();
        assertTrue(Phone.waitFor(() -> app.peekNextStartedActivity() != null));
        assertInstallerOpens(app.getNextStartedActivity());
        assertTrue(Arrays.equals(apk, Files.readAllBytes(Paths.get(Constans.THEME_LOCK_DL_PATH))));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.theme_bt_cancel).getVisibility());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aFailedDownloadSaysSoAndResetsTheButton() throws Exception {
        server.serve(404, new byte[0], false);
        final ThemeMain screen = Phone.startThemeMain().get();
        tap(screen, R.id.theme_pb_container);
        assertTrue(Phone.waitFor(() -> "Download failed, please try again".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.theme_bt_cancel).getVisibility());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void cancelStopsTheDownload() throws Exception {
        server.serve(200, Files.readAllBytes(Paths.get(APK)), true);
        final ThemeMain screen = Phone.startThemeMain().get();
        tap(screen, R.id.theme_pb_container);
        assertTrue(Phone.waitFor(() -> ((ProgressBar) screen.findViewById(R.id.theme_pb)).getProgress() > 0));
        // Cancelled mid-transfer; the rest is released afterwards so the server thread finishes,
        // and the pause and settle give late callbacks a chance to open the installer.
        tap(screen, R.id.theme_bt_cancel);
        server.release.countDown();
        Thread.sleep(300);
        Phone.settle();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.theme_bt_cancel).getVisibility());
        assertNull(app.getNextStartedActivity());

        // A second tap makes a second request, so a cancel leaves the button ready to download
        // again.
        tap(screen, R.id.theme_pb_container);
        assertTrue(Phone.waitFor(() -> server.requests.size() == 2));
    }

    @Test
    public void outsideChinaTheDownloadIsCountedAndTheStoreOpens() throws Exception {
        // No qualifier, so the country is not CN: a tap sends one counting request and then opens
        // the lockscreen's store page.
        ThemeMain screen = Phone.startThemeMain().get();
        tap(screen, R.id.theme_pb_container);
        assertTrue(Phone.waitFor(() -> app.peekNextStartedActivity() != null));
        assertEquals(Arrays.asList("http://theme.lockhost.example:16070/getLockScreen?publishType=googleplay&packageName="
                + PKG), server.requests);
        // With no store app registered in this test, the store page opens at its web address.
        assertEquals("https://play.google.com/store/apps/details?id=com.dotools.flashlockscreen",
                app.getNextStartedActivity().getDataString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.theme_bt_cancel).getVisibility());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void withoutNetworkNothingIsFetched() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network leaves the phone offline, so the tap must stop before any
        // request.
        shadowOf(cm).setActiveNetworkInfo(null);
        ThemeMain screen = Phone.startThemeMain().get();
        tap(screen, R.id.theme_pb_container);
        // The pause lets any stray request reach the server before its list is checked.
        Thread.sleep(300);
        Phone.settle();
        assertEquals("No network, please check your connection", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
        assertFalse(screen.findViewById(R.id.theme_bt_cancel).getVisibility() == View.VISIBLE);
    }
}
