// Stand-in for the QQ Connect SDK: UserInfo; the app only constructs it (user info comes from
// the app's own server).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }
}
