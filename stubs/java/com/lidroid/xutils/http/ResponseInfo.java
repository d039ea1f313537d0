// Small working replacement of xUtils' ResponseInfo: carries the response body (a String) in the
// public field result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
