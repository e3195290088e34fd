/*
 * One concrete question of a game: its vars fill the game's message template, and answer is
 * compared, ignoring case, with trimmed chat messages.
 */
package com.ralrenix.jakeseconomyplus.chatgames;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChatGameVariant {
    @SerializedName("Name")    public String                 name;
    @SerializedName("Vars")    public List<ChatGameVarEntry> vars   = new ArrayList<>();
    @SerializedName("Answer")  public String                 answer;
}
