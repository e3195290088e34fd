/*
 * Loads job definitions from JSON files under the world's serverconfig folder when the server
 * starts, then pays players for the jobs they have active. The game event handlers for block break
 * and place, kills and fishing turn each event into a registry id and an action name, and then
 * call handleJobAction. That method matches the pair against the rules of every active job, checks
 * per-rule cooldowns and calls payPlayer, which adds money and XP, saves the player data and shows
 * an action bar message. All state is static and shared: jobs keyed by lower-case name, plus
 * cooldowns and action bar stacking keyed by player UUID. loadJobs clears all three.
 * PlacedBlockManager and a spawner tag set at spawn time mark blocks and mobs as not natural.
 */
package com.ralrenix.jakeseconomyplus.jobs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;
import com.ralrenix.jakeseconomyplus.PlayerData;
import com.ralrenix.jakeseconomyplus.PlayerDataManager;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

@EventBusSubscriber(modid = "jakeseconomyplus", bus = EventBusSubscriber.Bus.GAME)
public class JobManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Plain HashMap keyed by the lower-cased job name; getJobs hands out this same map, so callers
     * can see and change it directly.
     */
    private static final Map<String, Job> JOBS = new HashMap<>();
    
    // Cooldown storage: PlayerUUID -> "JobName_TargetId_Action" -> LastTimeMillis
    private static final Map<UUID, Map<String, Long>> COOLDOWNS = new ConcurrentHashMap<>();

    /**
     * Remembers the last action bar text shown to a player, how many times it has repeated and
     * when it was last shown, so identical payouts within 3 seconds stack as "x2", "x3" instead of
     * flashing.
     */
    private static class ActionBarState {
        String msgBase;
        int count;
        long lastTime;
        ActionBarState(String msgBase, int count, long lastTime) { this.msgBase = msgBase; this.count = count; this.lastTime = lastTime; }
    }
    private static final Map<UUID, ActionBarState> ACTION_BAR_STATES = new ConcurrentHashMap<>();

    public static Map<String, Job> getJobs() { return JOBS; }

    @SubscribeEvent
    public static void onServerStarting(@SuppressWarnings("null") ServerStartingEvent event) {
        loadJobs(event.getServer());
    }

    public static void loadJobs(@SuppressWarnings("null") MinecraftServer server) {
        // Clearing the cooldowns and stacking state here means a reload also resets every player's
        // cooldowns.
        JOBS.clear();
        COOLDOWNS.clear();
        ACTION_BAR_STATES.clear();
        Path jobsDir = server.getWorldPath(LevelResource.ROOT).resolve("serverconfig").resolve("JakesEconomyPlus").resolve("Jobs").resolve("files");

        try {
            Files.createDirectories(jobsDir);
            // Defaults are written only when the folder has no entries at all; any file, even one
            // that is not JSON, stops them from being created.
            if (isDirEmpty(jobsDir)) {
                createDefaultJobs(jobsDir);
            }

            try (Stream<Path> files = Files.list(jobsDir)) {
                // A file that fails to parse is logged and skipped, and the remaining files still
                // load; a file with no JobName is dropped without a message.
                files.filter(p -> p.toString().endsWith(".json")).forEach(p -> {
                    try (Reader reader = Files.newBufferedReader(p)) {
                        Job job = GSON.fromJson(reader, Job.class);
                        if (job != null && job.name != null) {
                            // Two files whose names differ only in case map to one key, and
                            // whichever is listed last wins.
                            JOBS.put(job.name.toLowerCase(), job);
                            LOGGER.info("[Economy] Loaded job: {}", job.name);
                        }
                    } catch (Exception e) {
                        LOGGER.error("[Economy] Failed to load job file {}: {}", p.getFileName(), e.getMessage());
                    }
                });
            }
        } catch (IOException e) {
            LOGGER.error("[Economy] Failed to setup jobs directory: {}", e.getMessage());
        }
    }

    /**
     * Writes two sample jobs; each rule not set here keeps its defaults, such as
     * requireNaturalBlock true and allowSpawnerMobs false.
     */
    private static void createDefaultJobs(Path jobsDir) throws IOException {
        Job lumberjack = new Job();
        lumberjack.name = "Lumberjack";
        JobActionRule r1 = new JobActionRule();
        r1.targetId = "minecraft:oak_log";
        r1.action = "break";
        r1.moneyPerAction = 2.50;
        r1.delaySeconds = 0;

        JobActionRule r2 = new JobActionRule();
        r2.targetId = "minecraft:oak_sapling";
        r2.action = "place";
        r2.moneyPerAction = 0.50;
        r2.delaySeconds = 5; // 5 seconds cooldown
        lumberjack.rules.add(r1);
        lumberjack.rules.add(r2);
        try (Writer w = Files.newBufferedWriter(jobsDir.resolve("lumberjack.json"))) { GSON.toJson(lumberjack, w); }

        Job bounty = new Job();
        bounty.name = "Bounty_Hunter";
        JobActionRule r3 = new JobActionRule();
        r3.targetId = "minecraft:player";
        r3.action = "kill";
        r3.moneyPerAction = 50.00;
        r3.delaySeconds = 60; // 1 minute cooldown for player kills
        JobActionRule r4 = new JobActionRule();
        r4.targetId = "minecraft:zombie";
        r4.action = "kill";
        r4.moneyPerAction = 5.00;
        r4.delaySeconds = 0;
        bounty.rules.add(r3);
        bounty.rules.add(r4);
        try (Writer w = Files.newBufferedWriter(jobsDir.resolve("bounty_hunter.json"))) { GSON.toJson(bounty, w); }

        LOGGER.info("[Economy] Created default job configs.");
    }

    private static boolean isDirEmpty(@SuppressWarnings("null") Path dir) throws IOException {
        try (Stream<Path> entries = Files.list(dir)) {
            // Reading a single entry is enough to tell whether the folder is empty, without
            // listing the rest.
            return !entries.findFirst().isPresent();
        }
    }

    public static void saveJob(@SuppressWarnings("null") MinecraftServer server, @SuppressWarnings("null") Job job) {
        Path jobsDir = server.getWorldPath(LevelResource.ROOT).resolve("serverconfig").resolve("JakesEconomyPlus").resolve("Jobs").resolve("files");
        try {
            Files.createDirectories(jobsDir);
            // The file name is the lower-cased job name, so saving "Lumberjack" overwrites the
            // default lumberjack.json.
            Path file = jobsDir.resolve(job.name.toLowerCase() + ".json");
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(job, writer);
            }
            // The in-memory map is updated only after the write succeeds; an IOException skips it.
            JOBS.put(job.name.toLowerCase(), job);
            LOGGER.info("[Economy] Saved job file: {}", file.getFileName());
        } catch (IOException e) {
            LOGGER.error("[Economy] Failed to save job file {}: {}", job.name, e.getMessage());
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(@SuppressWarnings("null") BlockEvent.BreakEvent event) {
        // Events that another handler already canceled are ignored, so cancelled breaks earn
        // nothing.
        if (event.getPlayer() instanceof ServerPlayer serverPlayer && !event.isCanceled()) {
            ResourceLocation regName = BuiltInRegistries.BLOCK.getKey(event.getState().getBlock());
            if (regName != null) {
                boolean isNatural = true;
                if (event.getLevel() instanceof ServerLevel serverLevel) {
                    // For example, a player places an oak log and breaks it: it is found as placed
                    // and unmarked, so rules that require a natural block skip it. If the level is
                    // not a ServerLevel, the block counts as natural.
                    isNatural = !PlacedBlockManager.isPlaced(serverLevel, event.getPos());
                    // Unmarking frees the position, so a block that appears there later without
                    // being placed counts as natural.
                    if (!isNatural) PlacedBlockManager.unmarkPlaced(serverLevel, event.getPos());
                }
                handleJobAction(serverPlayer, regName.toString(), "break", isNatural);
            }
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(@SuppressWarnings("null") BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer && !event.isCanceled()) {
            ResourceLocation regName = BuiltInRegistries.BLOCK.getKey(event.getState().getBlock());
            if (regName != null) {
                if (event.getLevel() instanceof ServerLevel serverLevel) {
                    // Every block a player places is recorded, whether or not any job has a rule
                    // for it; a place action always counts as natural.
                    PlacedBlockManager.markPlaced(serverLevel, event.getPos());
                }
                handleJobAction(serverPlayer, regName.toString(), "place", true);
            }
        }
    }

    @SubscribeEvent
    public static void onEntityKill(@SuppressWarnings("null") LivingDeathEvent event) {
        // The damage source's entity is the killer, so only kills credited to a player are paid.
        if (event.getSource().getEntity() instanceof ServerPlayer serverPlayer && !event.isCanceled()) {
            ResourceLocation regName = BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType());
            if (regName != null) {
                // A mob tagged by onMobSpawn counts as not natural, which rules with
                // allowSpawnerMobs false reject.
                boolean fromSpawner = event.getEntity().getPersistentData().getBoolean("JakesEconomy_FromSpawner");
                handleJobAction(serverPlayer, regName.toString(), "kill", !fromSpawner);
            }
        }
    }

    @SubscribeEvent
    public static void onMobSpawn(@SuppressWarnings("null") FinalizeSpawnEvent event) {
        // Only the SPAWNER spawn type is tagged; the flag lives in the entity's persistent data,
        // so it stays with the mob until it dies.
        if (event.getSpawnType() == MobSpawnType.SPAWNER) {
            event.getEntity().getPersistentData().putBoolean("JakesEconomy_FromSpawner", true);
        }
    }

    @SubscribeEvent
    public static void onFish(@SuppressWarnings("null") ItemFishedEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer && !event.isCanceled()) {
            boolean hasAnySpecific = false;
            // Each caught item that has its own rule is paid separately. Catching cod with a rule
            // for minecraft:cod pays for cod and skips the "minecraft:all" payout, even if the cod
            // rule is on cooldown, because this check ignores cooldowns.
            for (@SuppressWarnings("null") ItemStack stack : event.getDrops()) {
                ResourceLocation regName = BuiltInRegistries.ITEM.getKey(stack.getItem());
                if (regName != null) {
                    if (hasSpecificRule(serverPlayer, regName.toString(), "fish")) {
                        handleJobAction(serverPlayer, regName.toString(), "fish", true);
                        hasAnySpecific = true;
                    }
                }
            }
            // If no specific items were matched, check if any jobs use the generic "minecraft:all" target for fishing
            if (!hasAnySpecific) {
                handleJobAction(serverPlayer, "minecraft:all", "fish", true);
            }
        }
    }

    /**
     * Uses the same job and target matching as handleJobAction, but skips the natural checks and
     * the cooldown and pays nothing; it only reports whether a match exists.
     */
    private static boolean hasSpecificRule(ServerPlayer player, String targetId, String actionType) {
        @SuppressWarnings("null")
        net.minecraft.server.MinecraftServer server = player.getServer();
        if (server == null) return false;
        PlayerData data = PlayerDataManager.loadOrCreate(server, player.getUUID(), player.getName().getString());
        
        if (data.activeJobs == null || data.activeJobs.isEmpty()) return false;

        for (Job job : JOBS.values()) {
            if (!job.active || !data.activeJobs.stream().anyMatch(j -> j.equalsIgnoreCase(job.name))) continue;
            for (JobActionRule rule : job.rules) {
                // A bare id such as "oak_log" becomes "minecraft:oak_log" before comparing, and
                // the comparison ignores case.
                String configTarget = rule.targetId.contains(":") ? rule.targetId : "minecraft:" + rule.targetId;
                if (rule.action.equalsIgnoreCase(actionType) && configTarget.equalsIgnoreCase(targetId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void handleJobAction(@SuppressWarnings("null") ServerPlayer player, @SuppressWarnings("null") String targetId, @SuppressWarnings("null") String actionType, boolean isNatural) {
        @SuppressWarnings("null")
        net.minecraft.server.MinecraftServer server = player.getServer();
        if (server == null) return;
        PlayerData data = PlayerDataManager.loadOrCreate(server, player.getUUID(), player.getName().getString());
        
        if (data.activeJobs == null || data.activeJobs.isEmpty()) return;

        // Every matching rule in every active job pays, so two active jobs that reward the same
        // target both pay for one action.
        for (Job job : JOBS.values()) {
            if (!job.active || !data.activeJobs.stream().anyMatch(j -> j.equalsIgnoreCase(job.name))) continue;

            for (JobActionRule rule : job.rules) {
                // isNatural is false only for placed blocks on break and spawner mobs on kill; the
                // other callers always pass true.
                if (rule.requireNaturalBlock && !isNatural && actionType.equalsIgnoreCase("break")) continue;
                if (!rule.allowSpawnerMobs && !isNatural && actionType.equalsIgnoreCase("kill")) continue;

                // Normalize targetId for matching (config might omit minecraft:)
                String configTarget = rule.targetId.contains(":") ? rule.targetId : "minecraft:" + rule.targetId;
                
                if (rule.action.equalsIgnoreCase(actionType) && configTarget.equalsIgnoreCase(targetId)) {
                    // Check Cooldown
                    if (checkAndApplyCooldown(player, job.name, rule)) {
                        payPlayer(player, data, job, rule);
                    }
                }
            }
        }
    }

    /**
     * Returns true and records the time when the rule may pay. For example, with a delay of 5
     * seconds and a last payout 3200 ms ago, 1800 ms remain, so it shows "Wait 1.8s to get paid
     * for placing oak sapling again." and returns false.
     */
    private static boolean checkAndApplyCooldown(ServerPlayer player, String jobName, JobActionRule rule) {
        if (rule.delaySeconds <= 0) return true;

        // The key uses the rule's raw targetId and is tracked per player, so the same target under
        // two jobs has separate cooldowns.
        String key = jobName + "_" + rule.targetId + "_" + rule.action;
        long now = System.currentTimeMillis();
        Map<String, Long> playerCooldowns = COOLDOWNS.computeIfAbsent(player.getUUID(), k -> new ConcurrentHashMap<>());
        // On first use the stored time is 0, so the elapsed time is huge and the check passes.
        long lastTime = playerCooldowns.getOrDefault(key, 0L);
        long requiredTime = rule.delaySeconds * 1000L;
        long elapsedTime = now - lastTime;

        if (elapsedTime >= requiredTime) {
            // The time is stored only on a successful payout, so retrying during the cooldown does
            // not extend it.
            playerCooldowns.put(key, now);
            return true;
        } else {
            double remainingSeconds = (requiredTime - elapsedTime) / 1000.0;
            String prettyTarget = rule.targetId.replace("minecraft:", "").replace("_", " ");
            // Drops a trailing "e" before adding "ing": "place" gives "placing", "break" gives
            // "breaking", "kill" gives "killing".
            String verb = rule.action.endsWith("e") ? rule.action.substring(0, rule.action.length() - 1) + "ing" : rule.action + "ing";
            player.displayClientMessage(Component.literal("§cWait " + String.format("%.1f", remainingSeconds) + "s to get paid for " + verb + " " + prettyTarget + " again."), true);
            return false;
        }
    }

    private static void payPlayer(ServerPlayer player, PlayerData data, Job job, JobActionRule rule) {
        @SuppressWarnings("null")
        net.minecraft.server.MinecraftServer server = player.getServer();
        if (server == null) return;
        
        // Levels and XP are stored under the exact job.name, with its case, even though jobs are
        // matched without regard to case.
        int currentLevel = data.jobLevels != null ? data.jobLevels.getOrDefault(job.name, 0) : 0;
        double currentXp = data.jobXp != null ? data.jobXp.getOrDefault(job.name, 0.0) : 0.0;

        double amount = rule.moneyPerAction;
        
        if (rule.payoutMultiplierPerLevel > 0 && currentLevel > 0) {
            // For example, base 2.5, level 4 and multiplier 0.1 give 2.5 + 2.5*4*0.1 = 3.5.
            amount += (rule.moneyPerAction * currentLevel) * rule.payoutMultiplierPerLevel;
        }

        // Handle XP logic
        double xpGained = job.xpPerAction * rule.xpMultiplier;
        boolean leveledUp = false;
        
        // At max level no XP is added and the stored level and XP maps are left unchanged.
        if (currentLevel < job.maxLevel && xpGained > 0) {
            currentXp += xpGained;
            
            // The loop keeps the leftover XP and can grant several levels at once: 95 + 10 with
            // 100 per level gives one level and 5 XP.
            while (currentXp >= job.xpRequiredPerLevel && currentLevel < job.maxLevel) {
                currentXp -= job.xpRequiredPerLevel;
                currentLevel++;
                leveledUp = true;
            }
            
            // At max level, clamp the level and reset XP to 0
            if (currentLevel >= job.maxLevel) {
                currentLevel = job.maxLevel;
                currentXp = 0.0;
            }
            
            if (data.jobLevels == null) data.jobLevels = new HashMap<>();
            if (data.jobXp == null) data.jobXp = new HashMap<>();
            
            data.jobLevels.put(job.name, currentLevel);
            data.jobXp.put(job.name, currentXp);
        }

        // Only a positive amount is added, so a zero or negative rule value leaves the balance
        // unchanged.
        if (amount > 0) {
            data.addBalance(amount);
        }
        
        // Saves on every payout call, even when nothing changed.
        PlayerDataManager.save(server, data);

        if (amount > 0 || xpGained > 0) {
            String msg = amount > 0 ? "Earned $" + PlayerData.round(amount) + " from " + job.name : job.name + " action";
            // A job that reaches max level on this action shows "(MAX LVL)" instead of the XP
            // gained.
            if (xpGained > 0 && currentLevel < job.maxLevel) {
                msg += " (+" + PlayerData.round(xpGained) + " XP)";
            } else if (currentLevel >= job.maxLevel) {
                msg += " (MAX LVL)";
            }
            
            long now = System.currentTimeMillis();
            ActionBarState state = ACTION_BAR_STATES.get(player.getUUID());
            
            // The same text within 3000 ms of the last display adds to the counter; different
            // text, or a longer gap, starts over at 1.
            if (state != null && state.msgBase.equals(msg) && (now - state.lastTime < 3000)) {
                state.count++;
                state.lastTime = now;
                player.displayClientMessage(Component.literal(msg + " §ex" + state.count).withStyle(ChatFormatting.GREEN), true);
            } else {
                ACTION_BAR_STATES.put(player.getUUID(), new ActionBarState(msg, 1, now));
                player.displayClientMessage(Component.literal(msg).withStyle(ChatFormatting.GREEN), true);
            }
        }
        
        if (leveledUp) {
            // Sent once per action with the final level, even when several levels were gained.
            player.sendSystemMessage(Component.literal("§6§l[Jobs] §aYou leveled up in §e" + job.name + "§a! Now level §e" + currentLevel + "§a!"));
        }
    }
}
