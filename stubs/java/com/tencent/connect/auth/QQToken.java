// Stand-in for the QQ Connect SDK's com.tencent.connect.auth.QQToken (the session handed to UserInfo).
package com.tencent.connect.auth;

public class QQToken {
    public QQToken(String appId) {
    }
}
