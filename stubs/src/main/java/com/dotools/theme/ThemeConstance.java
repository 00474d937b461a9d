// Replacement written for this project: the lockscreen maker's shared library (com.dotools) can't be had.
package com.dotools.theme;

import com.dotools.base.PathConstance;

import java.io.File;

public class ThemeConstance {

    /** Where the lockscreen finds theme files, one <package>.zip each. */
    public static final String THEME_ZIP_PATH = PathConstance.BASE_PATH + File.separator + "theme";
}
