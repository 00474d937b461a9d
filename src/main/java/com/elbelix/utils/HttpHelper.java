/*
 * Sends a GET to a URL on the pool thread, reading and dropping the reply, and then opens the
 * lockscreen's store page on the main thread.
 */
package com.elbelix.utils;

import com.dotools.thread.ThreadPool;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {

    /** Sends the GET off the main thread, then sends the user to the lockscreen's store page. */
    public static void sendGet(final String url) {
        ThreadPool.runOnPool(new Runnable() {

            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    try (InputStream in = conn.getInputStream()) {
                        // The body is drained and discarded; only the request reaching the server
                        // matters.
                        while (in.read() != -1) {
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached after success and after an IOException alike, so the store page opens
                // even when the request fails.
                ThreadPool.runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        BusinessUtils.openGooglePlay("com.dotools.flashlockscreen");
                    }
                });
            }
        });
    }
}
