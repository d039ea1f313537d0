// Stand-in for the Weibo SDK: a share request carrying a WeiboMessage.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {

    public String transactionId;
    public WeiboMessage message;
}
