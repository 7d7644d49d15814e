package com.zalbevo.starfish.sync.model;

import gson.SerializedName;
import gson.Expose;

public class Donate {
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("popularity")
    @Expose
    public int popularity;
}
