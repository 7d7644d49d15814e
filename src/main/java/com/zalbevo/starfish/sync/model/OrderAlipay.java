/*
 * Gson model of an order, with its id and a params string.
 */
package com.zalbevo.starfish.sync.model;

import com.google.gson.annotations.SerializedName;

public class OrderAlipay {

    @SerializedName("id")
    public String   id;
    @SerializedName("params")
    public String   order_params;
}
