/*
 * One payout rule of a job, matched by target registry id and action name, with its money,
 * cooldown and XP factors; Gson also accepts BlockId or EntityId as alternate keys for TargetId.
 */
package com.ralrenix.jakeseconomyplus.jobs;

import com.google.gson.annotations.SerializedName;

public class JobActionRule {
    @SerializedName(value = "TargetId", alternate = {"BlockId", "EntityId"})
    public String targetId; // minecraft:oak_log or minecraft:zombie

    @SerializedName("Action")
    public String action; // "break", "place", "kill", "fish"

    @SerializedName("MoneyPerAction")
    public double moneyPerAction;

    /**
     * Zero or a negative value turns off the cooldown for this rule.
     */
    @SerializedName("Delay")
    public int delaySeconds = 0;

    @SerializedName("XpMultiplier")
    public double xpMultiplier = 1.0;

    /**
     * At 0, payout stays at moneyPerAction whatever the job level.
     */
    @SerializedName("PayoutMultiplierPerLevel")
    public double payoutMultiplierPerLevel = 0.0;

    @SerializedName("RequireNaturalBlock")
    public boolean requireNaturalBlock = true; // For mining

    @SerializedName("AllowSpawnerMobs")
    public boolean allowSpawnerMobs = false; // For mob grinders
}
