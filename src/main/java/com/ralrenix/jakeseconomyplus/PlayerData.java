/*
 * Holds one player's economy record as Gson maps it: their identity, a balance kept at two decimal
 * places, their active jobs, and per-job level and XP maps. Every balance change is rounded, and
 * setting or subtracting never leaves the balance below zero.
 */
package com.ralrenix.jakeseconomyplus;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerData {

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("PlayerName")
    public String playerName;

    @SerializedName("Balance")
    private double balance;

    @SerializedName("MaxJobs")
    public int maxJobs = -1;

    @SerializedName("ActiveJobs")
    public List<String> activeJobs = new ArrayList<>();

    @SerializedName("JobLevels")
    public Map<String, Integer> jobLevels = new HashMap<>();

    @SerializedName("JobXp")
    public Map<String, Double> jobXp = new HashMap<>();

    /** Required by Gson for deserialization. */
    public PlayerData() {}

    /**
     * The starting balance is rounded like every later change, so 10.005 is stored as 10.01.
     */
    public PlayerData(String uuid, String playerName, double startingBalance) {
        this.uuid        = uuid;
        this.playerName  = playerName;
        this.balance     = round(startingBalance);
    }

    public double getBalance() { return balance; }

    public void setBalance(double amount) {
        this.balance = Math.max(0.0, round(amount));
    }

    /**
     * This only rounds and does not clamp, so a negative amount can leave the balance below zero,
     * unlike subtractBalance.
     */
    public void addBalance(double amount) {
        this.balance = round(this.balance + amount);
    }

    public void subtractBalance(double amount) {
        setBalance(this.balance - amount);
    }

    /**
     * BigDecimal.valueOf works from the double's shortest decimal string, so 2.675 rounds half up
     * to 2.68 and not by its binary value.
     */
    public static double round(double value) {
        return BigDecimal.valueOf(value)
                .setScale(2, RoundingMode.HALF_UP)
                .doubleValue();
    }

    @Override
    public String toString() {
        return "PlayerData{uuid='" + uuid + "', playerName='" + playerName
                + "', balance=" + balance + ", maxJobs=" + maxJobs
                + ", activeJobs=" + activeJobs + "}";
    }
}
