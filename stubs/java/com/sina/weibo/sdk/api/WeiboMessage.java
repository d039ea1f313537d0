// Stand-in for the Weibo SDK: the message of a share request, a text and an image.
package com.sina.weibo.sdk.api;

public class WeiboMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
