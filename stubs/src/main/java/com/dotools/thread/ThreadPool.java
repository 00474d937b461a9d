// Replacement written for this project: the lockscreen maker's shared library (com.dotools) can't be had.
package com.dotools.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {

    /** One background thread: work posted to the pool runs in the order it was posted. */
    private static final ExecutorService POOL = Executors.newSingleThreadExecutor();

    public static void runOnPool(Runnable r) {
        POOL.execute(r);
    }

    public static void runOnUi(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void postOnUiDelayed(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }
}
