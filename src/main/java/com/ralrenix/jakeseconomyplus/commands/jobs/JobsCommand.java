/*
 * Implements the player-only /jobs command tree, letting players view, join and leave jobs. The
 * register method builds a Brigadier tree in which every node checks its own permission, and the
 * execute methods handle the subcommands. The handlers read player records through
 * PlayerDataManager and find jobs in JobManager by name, ignoring case. Only join and leave change
 * the player's activeJobs list and save it; the other handlers only send chat messages. Handlers
 * return 1 on success and 0 when they refuse or fail.
 */
package com.ralrenix.jakeseconomyplus.commands.jobs;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralrenix.jakeseconomyplus.EconomyConfig;
import com.ralrenix.jakeseconomyplus.Permissions;
import com.ralrenix.jakeseconomyplus.PlayerData;
import com.ralrenix.jakeseconomyplus.PlayerDataManager;
import com.ralrenix.jakeseconomyplus.jobs.Job;
import com.ralrenix.jakeseconomyplus.jobs.JobActionRule;
import com.ralrenix.jakeseconomyplus.jobs.JobManager;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class JobsCommand {

    /**
     * The root node only accepts a source that is a player with the base permission, so every
     * subcommand is gated by that check as well as by its own. The job suggestions offer only
     * active job names, while the typed word can be any text and is checked again when the command
     * runs. The page argument is parsed with a minimum of 1.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("jobs")
                .requires(src -> src.isPlayer() && Permissions.player(src, "jakeseconomyplus.jobs"))
                .executes(JobsCommand::executeBase)
                .then(Commands.literal("list")
                        .requires(src -> Permissions.player(src, "jakeseconomyplus.jobs.list"))
                        .executes(JobsCommand::executeList))
                .then(Commands.literal("info")
                        .requires(src -> Permissions.player(src, "jakeseconomyplus.jobs.info"))
                        .then(Commands.argument("job", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(JobManager.getJobs().values().stream().filter(j -> j.active).map(j -> j.name).toList(), builder))
                                .executes(ctx -> executeInfo(ctx, StringArgumentType.getString(ctx, "job"), 1))
                                .then(Commands.argument("page", IntegerArgumentType.integer(1))
                                        .executes(ctx -> executeInfo(ctx, StringArgumentType.getString(ctx, "job"), IntegerArgumentType.getInteger(ctx, "page"))))))
                .then(Commands.literal("current")
                        .requires(src -> Permissions.player(src, "jakeseconomyplus.jobs.current"))
                        .executes(ctx -> executeCurrent(ctx, null))
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(ctx.getSource().getServer().getPlayerNames(), builder))
                                .executes(ctx -> executeCurrent(ctx, StringArgumentType.getString(ctx, "player")))))
                .then(Commands.literal("join")
                        .requires(src -> Permissions.player(src, "jakeseconomyplus.jobs.join"))
                        .then(Commands.argument("job", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(JobManager.getJobs().values().stream().filter(j -> j.active).map(j -> j.name).toList(), builder))
                                .executes(ctx -> executeJoin(ctx, StringArgumentType.getString(ctx, "job")))))
                .then(Commands.literal("leave")
                        .requires(src -> Permissions.player(src, "jakeseconomyplus.jobs.leave"))
                        .then(Commands.argument("job", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Leave suggestions load the caller's stored data each time
                                    // they are requested, so they list the jobs actually held
                                    // rather than every configured job.
                                    try {
                                        ServerPlayer player = ctx.getSource().getPlayerOrException();
                                        PlayerData data = PlayerDataManager.loadOrCreate(ctx.getSource().getServer(), player.getUUID(), player.getName().getString());
                                        return SharedSuggestionProvider.suggest(data.activeJobs != null ? data.activeJobs : new java.util.ArrayList<>(), builder);
                                    } catch (Exception e) {
                                        // Any failure, such as a source that has no player, gives
                                        // an empty suggestion list instead of breaking tab
                                        // completion.
                                        return SharedSuggestionProvider.suggest(new java.util.ArrayList<>(), builder);
                                    }
                                })
                                .executes(ctx -> executeLeave(ctx, StringArgumentType.getString(ctx, "job"))))));
    }

    private static int executeBase(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        PlayerData data = PlayerDataManager.loadOrCreate(ctx.getSource().getServer(), player.getUUID(), player.getName().getString());
        // A null or empty job list is shown as "None", and otherwise the stored names are joined
        // with commas.
        String activeStr = (data.activeJobs != null && !data.activeJobs.isEmpty()) ? String.join(", ", data.activeJobs) : "None";
        
        player.sendSystemMessage(Component.literal("§6§l[Jobs] §r§fYour active jobs: §a" + activeStr));
        player.sendSystemMessage(Component.literal("§fUsage: §e/jobs list, /jobs info <job>, /jobs current [player], /jobs join <job>, /jobs leave <job>"));
        
        return 1;
    }

    /**
     * Returns 1 even when nothing is listed. The "no jobs" message appears in two cases: when no
     * jobs are configured, and when jobs exist but none is active (count stays 0).
     */
    private static int executeList(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) return 0;

        Map<String, Job> jobs = JobManager.getJobs();
        if (jobs.isEmpty()) {
            player.sendSystemMessage(Component.literal("§cThere are currently no jobs available."));
            return 1;
        }

        player.sendSystemMessage(Component.literal("§6§l[Available Jobs]"));
        int count = 0;
        for (Job job : jobs.values()) {
            if (!job.active) continue;
            player.sendSystemMessage(Component.literal("§8- §a" + job.name));
            count++;
        }
        if (count == 0) {
            player.sendSystemMessage(Component.literal("§cThere are currently no jobs available."));
        }
        return 1;
    }

    /**
     * Does a linear search without regard to case, and the first job whose name matches wins.
     */
    private static int executeInfo(CommandContext<CommandSourceStack> ctx, String jobName, int page) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) return 0;

        Job job = null;
        for (Job j : JobManager.getJobs().values()) {
            if (j.name.equalsIgnoreCase(jobName)) {
                job = j;
                break;
            }
        }

        // A disabled job gets the same reply as a missing one, so players cannot tell the two
        // apart.
        if (job == null || !job.active) {
            player.sendSystemMessage(Component.literal("§cJob '" + jobName + "' not found or is disabled."));
            return 0;
        }

        // Returning here also keeps maxPages from being 0, which the clamp below depends on.
        if (job.rules == null || job.rules.isEmpty()) {
            player.sendSystemMessage(Component.literal("§cThis job has no actions configured."));
            return 1;
        }

        int pageSize = 5;
        int totalRules = job.rules.size();
        // Rounds up the page count, so 12 rules at 5 per page give ceil(2.4) = 3 pages.
        int maxPages = (int) Math.ceil((double) totalRules / pageSize);

        // The clamp shows the last page for an out-of-range request: asking for page 7 of 3 shows
        // page 3. The lower bound only matters for callers that skip the argument parser.
        if (page < 1) page = 1;
        if (page > maxPages) page = maxPages;

        player.sendSystemMessage(Component.literal("§6§l[" + job.name + " Info] §r§fPage " + page + "/" + maxPages));
        player.sendSystemMessage(Component.literal("§7Max Level: §e" + job.maxLevel + " §7| Base XP Per Action: §e" + job.xpPerAction));

        // For page 3 of 12 rules, start = 10 and end = min(15, 12) = 12, so only rules 10 and 11
        // are shown.
        int start = (page - 1) * pageSize;
        int end = Math.min(start + pageSize, totalRules);

        for (int i = start; i < end; i++) {
            JobActionRule rule = job.rules.get(i);
            // Each suffix appears only when its value differs from the default. A per-level payout
            // of 0.05 is shown as "+5.0%/lvl".
            String delayText = rule.delaySeconds > 0 ? " §7(" + rule.delaySeconds + "s cd)" : "";
            String xpText = rule.xpMultiplier != 1.0 ? " §7(" + rule.xpMultiplier + "x XP)" : "";
            String payText = rule.payoutMultiplierPerLevel > 0 ? " §a(+" + (rule.payoutMultiplierPerLevel * 100) + "%/lvl)" : "";
            player.sendSystemMessage(Component.literal("§8- §b" + rule.action.toUpperCase() + " §e" + rule.targetId + " §f-> §a$" + String.format("%.2f", rule.moneyPerAction) + payText + xpText + delayText));
        }

        return 1;
    }

    /**
     * A null target means the caller's own record, created if missing. A named target is only
     * looked up and never created, so an unknown name ends with 0.
     */
    private static int executeCurrent(CommandContext<CommandSourceStack> ctx, String targetName) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        PlayerData data;
        String displayName;
        if (targetName == null) {
            data = PlayerDataManager.loadOrCreate(ctx.getSource().getServer(), player.getUUID(), player.getName().getString());
            displayName = "Your";
        } else {
            data = PlayerDataManager.loadByName(ctx.getSource().getServer(), targetName);
            if (data == null) {
                player.sendSystemMessage(Component.literal("§cPlayer '" + targetName + "' not found."));
                return 0;
            }
            displayName = data.playerName + "'s";
        }

        if (data.activeJobs == null || data.activeJobs.isEmpty()) {
            player.sendSystemMessage(Component.literal("§6§l[Jobs] §r§f" + displayName + " active jobs: §cNone"));
            return 1;
        }

        player.sendSystemMessage(Component.literal("§6§l[Jobs] §r§f" + displayName + " active jobs:"));
        for (String jobName : data.activeJobs) {
            // Each stored name is matched again, ignoring case, against the configured jobs.
            // Entries with no match or an inactive job are listed as "(Disabled)" under the stored
            // spelling.
            Job job = JobManager.getJobs().values().stream().filter(j -> j.name.equalsIgnoreCase(jobName)).findFirst().orElse(null);
            if (job != null && job.active) {
                // The level is read under the configured job name and defaults to 0 when that key
                // or the whole map is missing.
                int lvl = data.jobLevels != null ? data.jobLevels.getOrDefault(job.name, 0) : 0;
                player.sendSystemMessage(Component.literal("§8- §a" + job.name + " §7(Lvl " + lvl + ")"));
            } else {
                player.sendSystemMessage(Component.literal("§8- §c" + jobName + " (Disabled)"));
            }
        }

        return 1;
    }

    /**
     * The checks run in this order: does the job exist and is it active, is it already held, and
     * is the limit reached. Only after all of them pass is the job added and the record saved.
     */
    private static int executeJoin(CommandContext<CommandSourceStack> ctx, String jobName) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        PlayerData data = PlayerDataManager.loadOrCreate(ctx.getSource().getServer(), player.getUUID(), player.getName().getString());
        
        // Creates the list before the duplicate check and the add, so both can rely on it being
        // non-null.
        if (data.activeJobs == null) data.activeJobs = new java.util.ArrayList<>();

        Job job = null;
        for (Job j : JobManager.getJobs().values()) {
            if (j.name.equalsIgnoreCase(jobName)) {
                job = j;
                break;
            }
        }

        if (job == null || !job.active) {
            player.sendSystemMessage(Component.literal("§cJob '" + jobName + "' not found or is disabled."));
            return 0;
        }

        // Check if already joined
        for (String active : data.activeJobs) {
            // Comparing without regard to case stops "miner" and "Miner" from both being stored.
            if (active.equalsIgnoreCase(job.name)) {
                player.sendSystemMessage(Component.literal("§cYou are already signed up for the " + job.name + " job."));
                return 0;
            }
        }

        // Check job limit
        int maxJobs = Permissions.resolveMaxJobs(ctx.getSource(), data);
        // At the limit, the first held entry that is missing or disabled is dropped to make room
        // for the new job. For example, with a limit of 2 and jobs [Miner, OldJob] where OldJob is
        // no longer configured, OldJob is removed and the new job takes its place.
        if (data.activeJobs.size() >= maxJobs) {
            // Check if there's a missing or disabled job they can automatically leave
            String jobToReplace = null;
            for (String active : data.activeJobs) {
                Job activeJob = JobManager.getJobs().values().stream().filter(j -> j.name.equalsIgnoreCase(active)).findFirst().orElse(null);
                if (activeJob == null || !activeJob.active) {
                    jobToReplace = active;
                    break;
                }
            }
            
            if (jobToReplace != null) {
                data.activeJobs.remove(jobToReplace);
                player.sendSystemMessage(Component.literal("§eAutomatically left disabled job '" + jobToReplace + "'."));
            } else {
                // Nothing has been changed or saved yet when this refusal returns.
                player.sendSystemMessage(Component.literal("§cYou cannot have more than " + maxJobs + " active job(s)."));
                return 0;
            }
        }

        // Join available job
        data.activeJobs.add(job.name);

        // Config check: Reset level if requested
        if (EconomyConfig.SERVER.resetJobLevelOnRejoin.get()) {
            // The reset writes zeros only into maps that already exist; a null map stays null. It
            // runs on every join, not only when the job was held before.
            if (data.jobLevels != null) data.jobLevels.put(job.name, 0);
            if (data.jobXp != null) data.jobXp.put(job.name, 0.0);
        }

        // Saves once, after all changes, so the automatic removal, the new entry and any reset are
        // stored together.
        PlayerDataManager.save(ctx.getSource().getServer(), data);
        player.sendSystemMessage(Component.literal("§aYou have successfully joined the " + job.name + " job!"));
        return 1;
    }

    private static int executeLeave(CommandContext<CommandSourceStack> ctx, String jobName) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        PlayerData data = PlayerDataManager.loadOrCreate(ctx.getSource().getServer(), player.getUUID(), player.getName().getString());
        
        if (data.activeJobs == null) data.activeJobs = new java.util.ArrayList<>();

        // Removes every entry that matches the typed name without regard to case. The confirmation
        // repeats the name as typed, not as stored.
        boolean removed = data.activeJobs.removeIf(j -> j.equalsIgnoreCase(jobName));
        if (removed) {
            // Saves only when something was actually removed, so a failed leave does not rewrite
            // the record.
            PlayerDataManager.save(ctx.getSource().getServer(), data);
            player.sendSystemMessage(Component.literal("§aYou have left the " + jobName + " job."));
            return 1;
        } else {
            player.sendSystemMessage(Component.literal("§cYou do not have the '" + jobName + "' job."));
            return 0;
        }
    }
}
