// Stand-in for the Weibo SDK: the listener for the "install the Weibo app" prompt. The stand-in
// reports the app as installed, so it is never called.
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {

    void onCancel();
}
