// Stand-in for the lockscreen app (com.dotools.flashlockscreen), a host program that can't be had here.
package com.dotools.flashlockscreen;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Answers what the lockscreen tells its themes: the package of the theme in use, and its version. */
public class LockscreenProvider extends ContentProvider {

    public static final String PACKAGE = "com.dotools.flashlockscreen";

    private static String usedTheme;
    private static String version;

    /** Puts the lockscreen on the phone at versionCode, with usedTheme as the theme in use. */
    public static void install(int versionCode, String usedTheme) {
        LockscreenProvider.usedTheme = usedTheme;
        version = String.valueOf(versionCode);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(LockscreenProvider.class, PACKAGE);
    }

    @Override
    public String getType(Uri uri) {
        if ("/used_theme".equals(uri.getPath())) {
            return usedTheme;
        }
        if ("/version".equals(uri.getPath())) {
            return version;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
