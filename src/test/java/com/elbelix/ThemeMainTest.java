/*
 * Robolectric tests that start the theme screen and check its texts in English and in Chinese, the
 * theme zip it packs for the lockscreen, and the analytics events it sends. Before each test the
 * shared dotools folder on external storage is deleted, so zips and temp folders from an earlier
 * test never carry over. The zip test starts the screen twice and the analytics test counts events
 * across two starts, so both depend on that clean start and on state kept between the two calls
 * within one test.
 */
package com.elbelix;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydemex.flashlockscreen.theme.wsj.R;
import com.dotools.base.PathConstance;
import com.dotools.theme.ThemeConstance;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeMainTest {

    /**
     * Name of the theme zip (PKG + ".zip") and of its temp folder under TEMP_PATH; it matches the
     * package of the R class.
     */
    private static final String PKG = "com.cydemex.flashlockscreen.theme.wsj";

    @Before
    public void clearStorage() {
        // The stub FileUtils.delete empties folders first, so the whole tree under BASE_PATH goes,
        // theme zips included; without this, the zip test's first start would find an old zip.
        com.dotools.utils.FileUtils.delete(PathConstance.BASE_PATH);
    }

    private static String text(ThemeMain screen, int id) {
        // A missing id gives null and a NullPointerException here, and a view that is not a
        // TextView gives a ClassCastException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheThemeInEnglish() throws Exception {
        ThemeMain screen = Phone.startThemeMain().get();
        assertEquals("Wall Street Morning", text(screen, R.id.theme_title_text));
        assertEquals("A newspaper-style lockscreen: the morning's headline, the time and the date at a glance.",
                text(screen, R.id.theme_brief_detail));
        // Counts the preview views only; the test expects three.
        assertEquals(3, ((ViewGroup) screen.findViewById(R.id.theme_imgs_container)).getChildCount());
        assertEquals("Download", text(screen, R.id.theme_pb_text));
    }

    /**
     * The zh-rCN qualifier makes Robolectric load the Simplified Chinese (China) resources, so the
     * same ids resolve to the Chinese strings.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void showsTheChineseTextsOnAChinesePhone() throws Exception {
        ThemeMain screen = Phone.startThemeMain().get();
        assertEquals("华尔街晨报", text(screen, R.id.theme_title_text));
        assertEquals("报纸版式的锁屏主题：清晨的头条、时间与日期一目了然。", text(screen, R.id.theme_brief_detail));
    }

    @Test
    public void firstStartPacksTheThemeForTheLockscreenOnce() throws Exception {
        // The checks that follow expect the zip to exist as soon as startThemeMain returns.
        Phone.startThemeMain();
        File zip = new File(ThemeConstance.THEME_ZIP_PATH, PKG + ".zip");
        try (ZipFile zipFile = new ZipFile(zip)) {
            assertNotNull(zipFile.getEntry("assets/theme.xml"));
        }
        // Packing must also remove the temp copy it was built from.
        assertEquals(false, new File(PathConstance.TEMP_PATH + PKG).exists());

        // Overwrites the zip with plain text, so the file is no longer a zip archive; if the
        // second start packed it again, the file would no longer read as "kept".
        try (FileWriter writer = new FileWriter(zip)) {
            writer.write("kept");
        }
        Phone.startThemeMain();
        // Reads the file's bytes back as UTF-8 and expects the four characters written at the
        // previous step.
        assertEquals("kept", new String(Files.readAllBytes(zip.toPath()), "UTF-8"));
    }

    /**
     * instrumentedPackages makes Robolectric instrument the analytics SDK classes, so the shadow
     * below can replace MobclickAgent's static onEvent.
     */
    @Test
    @Config(instrumentedPackages = "com.umeng.analytics", shadows = ThemeMainTest.ShadowMobclickAgent.class)
    public void reportsEachLaunchAndTheFirstLaunchOnce() throws Exception {
        // The event list is static and outlives each test, so it is emptied first.
        ShadowMobclickAgent.events.clear();
        Phone.startThemeMain();
        // Advances the paused main looper by two seconds, running the tasks posted to it that fall
        // due in that time, delayed ones included; anything due later is not recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Phone.startThemeMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, Collections.frequency(ShadowMobclickAgent.events, "theme_launch"));
        // Two starts give two launch events but only one first-launch event.
        assertEquals(1, Collections.frequency(ShadowMobclickAgent.events, "theme_first_launch"));
    }

    /** Records the events that reach the analytics SDK. */
    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        /**
         * Static because the shadowed method is static; every test in the class shares this one
         * list.
         */
        static final List<String> events = new ArrayList<String>();

        @Implementation
        protected static void onEvent(Context context, String event) {
            // Records only the onEvent(Context, String) overload; events sent through any other
            // overload are not recorded.
            events.add(event);
        }
    }
}
