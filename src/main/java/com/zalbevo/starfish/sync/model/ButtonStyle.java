/*
 * Gson model of one button style entry, with id, name and image read from the same-named JSON
 * keys.
 */
package com.zalbevo.starfish.sync.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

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
