package com.zalbevo.starfish.sync.model;

import gson.SerializedName;
import gson.Expose;

public class ButtonStyle {
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("image")
    @Expose
    public String image;
}
