// Replacement written for this project: the lockscreen maker's shared library (com.dotools) can't be had.
package com.dotools.theme;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ThemeUtils {

    /** The name of the package's theme zip in THEME_ZIP_PATH, or "" when there is none. */
    public static String getThemeZipFileName(String pkg) {
        File zip = new File(ThemeConstance.THEME_ZIP_PATH, pkg + ".zip");
        return zip.isFile() ? zip.getName() : "";
    }

    /**
     * Packs what was copied under dir into THEME_ZIP_PATH/pkg.zip, entry names relative to dir.
     * The third argument is taken as the callers give it and not used.
     */
    public static void themeExtreData(String dir, String pkg, String extra) {
        File zip = new File(ThemeConstance.THEME_ZIP_PATH, pkg + ".zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            add(out, new File(dir), "");
        } catch (IOException e) {
            e.printStackTrace();
            zip.delete();
        }
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                add(out, child, name.isEmpty() ? child.getName() : name + "/" + child.getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
        }
        out.closeEntry();
    }
}
