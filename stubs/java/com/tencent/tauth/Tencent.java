// Stand-in for the QQ Connect SDK's com.tencent.tauth.Tencent: only the members Starfish calls. There is no QQ here:
// login answers onError, unless a test sets nextLoginResponse first (then login answers onComplete with it, once).
// The stand-in never holds a signed-in session.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {
    /** Set by a test only: the answer of the next login (openid, access_token, expires_in). */
    public static JSONObject nextLoginResponse;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject response = nextLoginResponse;
        nextLoginResponse = null;
        if (response == null) {
            listener.onError(new UiError(-1, "QQ is not available", null));
            return -1;
        }
        listener.onComplete(response);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setOpenId(String openId) {
    }

    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public boolean isSessionValid() {
        return false;
    }

    public QQToken getQQToken() {
        return new QQToken(appId);
    }
}
