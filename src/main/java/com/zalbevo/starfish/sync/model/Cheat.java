package com.zalbevo.starfish.sync.model;

import gson.SerializedName;
import gson.Expose;

import java.util.List;

public class Cheat {
    @SerializedName("game_id")
    @Expose
    public Integer gameId;
    @SerializedName("cheats")
    @Expose
    public List<List<String>> cheats;
}
