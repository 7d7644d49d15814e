package com.zalbevo.starfish.sync.model;

import gson.SerializedName;

public class CheatRequestResult {

    @SerializedName("request_result")
    public boolean  requestResult;
    @SerializedName("msg")
    public String   msg;
}
