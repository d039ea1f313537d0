// Stand-in for the Weibo SDK: WeiboException, only the parameter type of
// WeiboAuthListener.onWeiboException. The sign-in stand-in never raises it.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
