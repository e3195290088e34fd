/*
 * Global on/off switch and base interval in seconds for automatic rounds, stored as
 * chat_games_config.json.
 */
package com.ralrenix.jakeseconomyplus.chatgames;

import com.google.gson.annotations.SerializedName;

public class ChatGamesConfig {
    @SerializedName("Enabled")          public boolean enabled         = true;
    @SerializedName("IntervalSeconds")  public int     intervalSeconds = 300;
}
