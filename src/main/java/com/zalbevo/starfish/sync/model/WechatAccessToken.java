/*
 * Gson model carrying only the access_token string of a token reply.
 */
package com.zalbevo.starfish.sync.model;

import com.google.gson.annotations.SerializedName;

public class WechatAccessToken {

    @SerializedName("access_token")
    public String accessToken;
}
