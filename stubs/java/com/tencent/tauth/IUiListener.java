// Stand-in for the QQ Connect SDK: the listener that Tencent.login/shareToQQ/shareToQzone answer.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
