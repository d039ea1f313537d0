// Stand-in for the Weibo SDK: holds the Response interface that activities implement to receive
// share answers through IWeiboShareAPI.handleWeiboResponse.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
