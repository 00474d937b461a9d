// Replacement written for this project: xUtils 2 (com.lidroid.xutils) is served by no registry here.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One file download on a background thread; its callbacks run on the main looper. */
public class HttpHandler<T> implements Runnable {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String url;
    private final File target;
    private final boolean autoResume;
    private final int timeoutMillis;
    private final RequestCallBack<T> callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    public HttpHandler(String url, File target, boolean autoResume, int timeoutMillis, RequestCallBack<T> callBack) {
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.timeoutMillis = timeoutMillis;
        this.callBack = callBack;
    }

    public void start() {
        EXECUTOR.execute(this);
    }

    /** Stops the download; onCancelled follows, and no other callback after it. */
    public void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onCancelled();
            }
        });
    }

    private void post(final Runnable r) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    r.run();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        HttpURLConnection conn = null;
        try {
            long have = autoResume && target.isFile() ? target.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = conn.getResponseCode();
            if (code >= 300) {
                throw new HttpException(code, conn.getResponseMessage());
            }
            boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            final long total = (append ? have : 0) + conn.getContentLengthLong();
            long current = append ? have : 0;
            long lastReport = 0;
            target.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target, append)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1;) {
                    if (cancelled) {
                        return;
                    }
                    out.write(buf, 0, n);
                    current += n;
                    long now = System.nanoTime() / 1000000;
                    if (now - lastReport >= callBack.getRate()) {
                        lastReport = now;
                        loading(total, current);
                    }
                }
            }
            loading(total, current);
            final ResponseInfo<T> info = new ResponseInfo<T>((T) target);
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(info);
                }
            });
        } catch (Exception e) {
            final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(error, error.getMessage());
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void loading(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }
}
