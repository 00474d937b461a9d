/*
 * Copies the app's bundled assets to a disk folder, keeping their tree, and deletes files or whole
 * folders.
 */
package com.elbelix.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** Copies all the app's assets, folders included, under dir. */
    public static void copyAssetsFile(Context context, String dir) {
        try {
            copyAssets(context.getAssets(), "", new File(dir));
        } catch (IOException e) {
            // An IOException stops the copy there; files already written stay.
            e.printStackTrace();
        }
    }

    private static void copyAssets(AssetManager assets, String path, File target) throws IOException {
        String[] names = assets.list(path);
        // A path that lists children is a folder; a file lists none and is copied below.
        if (names != null && names.length > 0) {
            target.mkdirs();
            for (String name : names) {
                // From the root path "" a child is named bare, e.g. "img", and deeper ones are
                // joined with slashes, e.g. "img/a.png".
                copyAssets(assets, path.isEmpty() ? name : path + "/" + name, new File(target, name));
            }
            return;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // False without deleting when the path is missing or is a folder.
        return file.isFile() && file.delete();
    }

    /** Deletes a folder with all it holds. */
    public static boolean deleteDirectory(String path) {
        return com.dotools.utils.FileUtils.delete(path);
    }
}
