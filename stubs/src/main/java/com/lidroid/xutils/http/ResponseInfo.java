// Replacement written for this project: xUtils 2 (com.lidroid.xutils) is served by no registry here.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
