/*
 * Gson model of a cheat request reply: a boolean outcome and a message.
 */
package com.zalbevo.starfish.sync.model;

import com.google.gson.annotations.SerializedName;

public class CheatRequestResult {

    @SerializedName("request_result")
    public boolean  requestResult;
    @SerializedName("msg")
    public String   msg;
}
