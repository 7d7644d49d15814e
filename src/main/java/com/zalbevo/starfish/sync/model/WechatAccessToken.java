package com.zalbevo.starfish.sync.model;

import gson.SerializedName;

public class WechatAccessToken {

    @SerializedName("access_token")
    public String accessToken;
}
