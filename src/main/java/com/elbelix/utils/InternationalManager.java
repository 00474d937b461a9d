package com.elbelix.utils;

import android.content.Context;

public class InternationalManager {

    /** True on a phone set to China: the "china" market, else "googleplay". */
    public static boolean isChina(Context context) {
        // This goes by the configured locale's country. The test qualifier "zh-rCN" makes it true.
        return "CN".equals(context.getResources().getConfiguration().locale.getCountry());
    }
}
