/*
 * Holds one chat game as Gson reads and writes it, using the JSON names in the annotations. Fields
 * missing from a file keep the defaults set here.
 */
package com.ralrenix.jakeseconomyplus.chatgames;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChatGame {
    @SerializedName("ID")       public String            id;
    @SerializedName("Name")     public String            name;
    /**
     * Random rounds skip inactive games, but triggerSpecificGame and triggerSpecificGameVariant
     * still start them by id.
     */
    @SerializedName("Active")   public boolean           active         = true;
    /**
     * Used as a selection weight, so a higher value is picked more often. Values below 1 count as
     * 1.
     */
    @SerializedName("Rarity")   public int               rarity         = 1;
    @SerializedName("TimeToAnswer") public int           timeToAnswer   = 30;
    @SerializedName("Reward")   public double            reward         = 10.0;
    @SerializedName("GameMessage")
    public String gameMessage = "§6[Chat Game] §eAnswer this question: §f{var1}";
    @SerializedName("Variants") public List<ChatGameVariant> variants   = new ArrayList<>();
}
