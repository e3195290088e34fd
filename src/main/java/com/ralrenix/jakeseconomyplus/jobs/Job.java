/*
 * Holds one job definition that Gson reads from and writes to JSON under the annotated key names;
 * fields a file leaves out keep the defaults below, because Gson runs the default constructor.
 */
package com.ralrenix.jakeseconomyplus.jobs;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Job {
    @SerializedName("JobName")
    public String name;

    @SerializedName("Active")
    public boolean active = true;

    @SerializedName("XpPerAction")
    public double xpPerAction = 1.0;

    @SerializedName("MaxLevel")
    public int maxLevel = 100;

    /**
     * Each level costs this same flat amount of XP, which payPlayer subtracts once per level
     * gained.
     */
    @SerializedName("XpRequiredPerLevel")
    public double xpRequiredPerLevel = 100.0;

    @SerializedName("Actions")
    public List<JobActionRule> rules = new ArrayList<>();
}
