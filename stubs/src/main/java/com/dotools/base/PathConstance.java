// Replacement written for this project: the lockscreen maker's shared library (com.dotools) can't be had.
package com.dotools.base;

import android.os.Environment;

import java.io.File;

public class PathConstance {

    /** The lockscreen's folder on external storage, shared with its theme packages. */
    public static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "dotools";

    public static final String TEMP_PATH = BASE_PATH + File.separator + "temp" + File.separator;

    public static final String DOWNLOAD_PATH = BASE_PATH + File.separator + "download" + File.separator;
}
