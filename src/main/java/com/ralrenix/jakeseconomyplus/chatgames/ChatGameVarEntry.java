/*
 * One placeholder of a variant: ID names the {placeholder}, and Value replaces it.
 */
package com.ralrenix.jakeseconomyplus.chatgames;

import com.google.gson.annotations.SerializedName;

public class ChatGameVarEntry {
    @SerializedName("ID")    public String id;
    @SerializedName("Value") public String value;
}
