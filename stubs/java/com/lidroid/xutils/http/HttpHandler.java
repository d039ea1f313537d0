// Small working replacement of xUtils' HttpHandler: only the return type of HttpUtils.send(...);
// callers ignore it.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
