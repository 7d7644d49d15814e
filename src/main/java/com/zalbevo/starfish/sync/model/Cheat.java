/*
 * Gson model of a game's cheat data, read as a list of string lists under game_id.
 */
package com.zalbevo.starfish.sync.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import java.util.List;

public class Cheat {
    @SerializedName("game_id")
    @Expose
    public Integer gameId;
    @SerializedName("cheats")
    @Expose
    public List<List<String>> cheats;
}
