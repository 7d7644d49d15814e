package com.zalbevo.starfish.sync.model;

import gson.SerializedName;
import gson.Expose;

public class Emulator {
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("desc")
    @Expose
    public String desc;
    @SerializedName("icon")
    @Expose
    public String icon;
    @SerializedName("count")
    @Expose
    public Integer count;
}
