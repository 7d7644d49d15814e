/*
 * Gson model that reads only the nickname key into nikeName.
 */
package com.zalbevo.starfish.sync.model;

import com.google.gson.annotations.SerializedName;

public class WechatUserInfo {

    @SerializedName("nickname")
    public String nikeName;
}
