/*
 * Gson model of a donate entry; popularity is a primitive and reads 0 when absent.
 */
package com.zalbevo.starfish.sync.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class Donate {
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("popularity")
    @Expose
    public int popularity;
}
