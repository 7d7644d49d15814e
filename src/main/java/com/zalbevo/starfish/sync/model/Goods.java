/*
 * Gson model of a purchasable goods item; price is kept as a string.
 */
package com.zalbevo.starfish.sync.model;

import com.google.gson.annotations.SerializedName;

public class Goods {

    @SerializedName("goods")
    public String goods;
    @SerializedName("price")
    public String price;
    @SerializedName("desc")
    public String desc;
    @SerializedName("time_limit")
    public int timeLimit;
    /**
     * Named _default because default is a Java keyword.
     */
    @SerializedName("default")
    public boolean _default;
}
