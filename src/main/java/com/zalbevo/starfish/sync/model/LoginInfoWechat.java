package com.zalbevo.starfish.sync.model;

import gson.SerializedName;

public class LoginInfoWechat {

    @SerializedName("openid")
    public String openId;
    @SerializedName("refresh_token")
    public String refreshToken;
}
