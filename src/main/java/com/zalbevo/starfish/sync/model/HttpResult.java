package com.zalbevo.starfish.sync.model;

import gson.SerializedName;

public class HttpResult {

    @SerializedName("success")
    public boolean success;
}
