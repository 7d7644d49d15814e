/*
 * Gson model of a category entry; count is a boxed Integer, so it is null rather than 0 when the
 * key is absent.
 */
package com.zalbevo.starfish.sync.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class Category {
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
