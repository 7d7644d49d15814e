/*
 * Gson model of one game record. The numeric fields are boxed, so a key absent from the JSON
 * leaves null rather than 0, and unboxing that null throws. category and emulator are plain
 * strings, and img is a list of strings.
 */
package com.zalbevo.starfish.sync.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import java.util.List;

public class Game {
    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("size")
    @Expose
    public Long size;
    @SerializedName("download")
    @Expose
    public Integer download;
    @SerializedName("good")
    @Expose
    public Integer good;
    @SerializedName("download_daily")
    @Expose
    public Integer downloadDaily;
    @SerializedName("category")
    @Expose
    public String category;
    @SerializedName("emulator")
    @Expose
    public String emulator;
    @SerializedName("lang")
    @Expose
    public String lang;
    @SerializedName("icon")
    @Expose
    public String icon;
    @SerializedName("img")
    @Expose
    public List<String> img;
}
