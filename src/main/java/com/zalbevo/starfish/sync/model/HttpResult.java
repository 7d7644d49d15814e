/*
 * Gson model of a reply that carries only a success flag, which is false when the key is absent.
 */
package com.zalbevo.starfish.sync.model;

import com.google.gson.annotations.SerializedName;

public class HttpResult {

    @SerializedName("success")
    public boolean success;
}
