// Stand-in for the QQ Connect SDK: the error handed to IUiListener.onError. The stand-ins never
// fail, so it is only a type here.
package com.tencent.tauth;

public class UiError {

    public String errorMessage;
}
