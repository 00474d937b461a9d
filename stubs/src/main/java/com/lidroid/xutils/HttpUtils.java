// Replacement written for this project: xUtils 2 (com.lidroid.xutils) is served by no registry here.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpUtils {

    private final int timeoutMillis;

    public HttpUtils(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /** Starts a download of url into target; autoRename is taken as given and not used. */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(url, new File(target), autoResume, timeoutMillis,
                callBack);
        handler.start();
        return handler;
    }
}
