// Replacement written for this project: the lockscreen maker's shared library (com.dotools) can't be had.
package com.dotools.utils;

import java.io.File;

public class FileUtils {

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
