// Stand-in for the QQ Connect SDK: QQToken, only the type QQAuth.getQQToken() returns.
package com.tencent.connect.auth;

public class QQToken {
}
