/*
 * Gson model holding the openid and refresh_token values of a login reply.
 */
package com.zalbevo.starfish.sync.model;

import com.google.gson.annotations.SerializedName;

public class LoginInfoWechat {

    @SerializedName("openid")
    public String openId;
    @SerializedName("refresh_token")
    public String refreshToken;
}
