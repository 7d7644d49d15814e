// Stand-in for the QQ Connect SDK's com.tencent.tauth.Tencent: only the members Starfish calls. There is no QQ here:
// login always answers onError. The stand-in never holds a signed-in session.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ is not available", null));
        return -1;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setOpenId(String openId) {
    }

    public void setAccessToken(String accessToken, String expiresIn) {
    }

    /**
     * False even after setAccessToken and setOpenId, which the real SDK keeps.
     */
    public boolean isSessionValid() {
        return false;
    }

    public QQToken getQQToken() {
        return new QQToken(appId);
    }
}
