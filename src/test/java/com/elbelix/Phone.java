package com.elbelix;

import android.os.Looper;

import com.dotools.thread.ThreadPool;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Plays the phone for tests and the launcher: starts screens and lets their background work finish. */
public class Phone {

    /** Lets work on the pool, and what it hands to the main thread, finish. */
    public static void settle() throws InterruptedException {
        // Each round waits on the pool and then drains the main looper. Three rounds let work that
        // hops between them a few times also finish.
        for (int i = 0; i < 3; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            ThreadPool.runOnPool(new Runnable() {
                @Override
                public void run() {
                    done.countDown();
                }
            });
            // The 10 s cap keeps a stuck pool from hanging the test. The result of the wait is
            // ignored.
            done.await(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms and drains the main looper each time so posted callbacks run. Returns
        // false after 10 s.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    /** Starts the theme screen as the launcher does, and gives it the window focus. */
    public static ActivityController<ThemeMain> startThemeMain() throws InterruptedException {
        // setup drives the activity through create, start and resume. settle then lets its
        // background startup work finish before focus is given.
        ActivityController<ThemeMain> controller = Robolectric.buildActivity(ThemeMain.class).setup();
        settle();
        controller.windowFocusChanged(true);
        return controller;
    }
}
