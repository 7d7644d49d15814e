package com.zalbevo.starfish.sync.model;

import gson.SerializedName;

public class WechatUserInfo {

    @SerializedName("nickname")
    public String nikeName;
}
