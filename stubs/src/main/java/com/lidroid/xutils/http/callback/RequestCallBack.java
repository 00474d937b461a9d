// Replacement written for this project: xUtils 2 (com.lidroid.xutils) is served by no registry here.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Called on the main thread. */
public abstract class RequestCallBack<T> {

    private int rate = 1000;

    /** The least time in ms between two onLoading calls. */
    public final int getRate() {
        return rate;
    }

    public final void setRate(int rate) {
        this.rate = rate;
    }

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public void onCancelled() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
