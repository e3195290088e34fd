/*
 * Registers an admin command tree for creating jobs and editing their settings and action rules
 * through chat menus made of clickable buttons. The create, setup and actions subcommands print
 * menus. Each button either runs or pre-fills an _internal subcommand that changes one field,
 * saves the job through JobManager and prints the menu again, so each successful edit ends with a
 * fresh view. Jobs are found by a case-insensitive name match in getJob, and action rules are
 * addressed by their position in the job's rule list, which the actions menu pages through five at
 * a time. Handlers return 1 on success and 0 when the job, index, property or value is rejected.
 */
package com.ralrenix.jakeseconomyplus.commands.admin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralrenix.jakeseconomyplus.Permissions;
import com.ralrenix.jakeseconomyplus.jobs.Job;
import com.ralrenix.jakeseconomyplus.jobs.JobActionRule;
import com.ralrenix.jakeseconomyplus.jobs.JobManager;

import java.util.ArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps no state of its own: every handler looks the job up again from JobManager instead of
 * holding a reference between commands, so menus show the job as it is when the command runs.
 */
public class AdminJobSetupCommands {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Brigadier only lets a source reach a node whose requires check and all parent checks
        // pass, so a subcommand needs the root admin check, the check of its branch (jobs or
        // _internal) and its own check.
        dispatcher.register(Commands.literal("economyadmin")
                .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin", "jakeseconomyplus.admin"))
                .then(Commands.literal("jobs")
                        .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin.jobs", "jakeseconomyplus.admin.jobs"))
                        .then(Commands.literal("create")
                                .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin.jobs.create", "jakeseconomyplus.admin.jobs"))
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(AdminJobSetupCommands::executeCreate)
                                )
                        )
                        .then(Commands.literal("setup")
                                .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin.jobs.setup", "jakeseconomyplus.admin.jobs"))
                                .then(Commands.argument("job", StringArgumentType.word())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(JobManager.getJobs().keySet(), builder))
                                        .executes(AdminJobSetupCommands::executeSetupMenu)
                                )
                        )
                        .then(Commands.literal("actions")
                                .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin.jobs.setup", "jakeseconomyplus.admin.jobs"))
                                .then(Commands.argument("job", StringArgumentType.word())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(JobManager.getJobs().keySet(), builder))
                                        .executes(ctx -> executeActionsMenu(ctx, StringArgumentType.getString(ctx, "job"), 1))
                                        .then(Commands.argument("page", IntegerArgumentType.integer(1))
                                                .executes(ctx -> executeActionsMenu(ctx, StringArgumentType.getString(ctx, "job"), IntegerArgumentType.getInteger(ctx, "page")))
                                        )
                                )
                        )
                )
                // Subcommands run by the clickable chat buttons of the setup menus
                .then(Commands.literal("_internal")
                        .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin.jobs.setup", "jakeseconomyplus.admin.jobs"))
                        .then(Commands.literal("edit")
                                .then(Commands.argument("job", StringArgumentType.word())
                                        .then(Commands.argument("property", StringArgumentType.word())
                                                .then(Commands.argument("value", StringArgumentType.greedyString())
                                                        .executes(AdminJobSetupCommands::executeEdit))))
                        )
                        .then(Commands.literal("actionsadd")
                                .then(Commands.argument("job", StringArgumentType.word())
                                        .then(Commands.argument("actionType", StringArgumentType.word())
                                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(new String[]{"break", "place", "kill", "fish", "brew"}, builder))
                                                .then(Commands.argument("targetId", ResourceLocationArgument.id())
                                                        // Suggest ids from the registry matching the action type already typed
                                                        .suggests((ctx, builder) -> {
                                                            // Any failure while building suggestions falls
                                                            // through to the catch below and yields an empty
                                                            // list, so a bad input never breaks tab completion.
                                                            try {
                                                                // builder.getInput() is the whole command line typed
                                                                // so far, not just the current argument, so the
                                                                // action word can be matched anywhere in it.
                                                                String input = builder.getInput().toLowerCase();
                                                                // The spaces around the word mean it only matches
                                                                // once the action word is complete and followed by a
                                                                // space; for example "/eca _internal actionsadd
                                                                // miner kill zomb" offers entity type ids.
                                                                if (input.contains(" kill ")) {
                                                                    return SharedSuggestionProvider.suggestResource(BuiltInRegistries.ENTITY_TYPE.keySet(), builder);
                                                                } else if (input.contains(" fish ")) {
                                                                    // The registry key set is copied into a new list
                                                                    // because the extra entry cannot be added to the
                                                                    // registry's own set.
                                                                    java.util.List<ResourceLocation> suggestions = new java.util.ArrayList<>(BuiltInRegistries.ITEM.keySet());
                                                                    // Offers "minecraft:all" next to the real item ids,
                                                                    // so it can be picked like any other target.
                                                                    suggestions.add(ResourceLocation.fromNamespaceAndPath("minecraft", "all"));
                                                                    return SharedSuggestionProvider.suggestResource(suggestions, builder);
                                                                } else if (input.contains(" brew ")) {
                                                                    // Same pattern as fish, with potion ids plus the
                                                                    // "minecraft:all" entry.
                                                                    java.util.List<ResourceLocation> suggestions = new java.util.ArrayList<>(BuiltInRegistries.POTION.keySet());
                                                                    suggestions.add(ResourceLocation.fromNamespaceAndPath("minecraft", "all"));
                                                                    return SharedSuggestionProvider.suggestResource(suggestions, builder);
                                                                } else {
                                                                    // Block ids are the fallback for "break", "place"
                                                                    // and any other action word, including input where
                                                                    // no action word has been finished yet.
                                                                    return SharedSuggestionProvider.suggestResource(BuiltInRegistries.BLOCK.keySet(), builder);
                                                                }
                                                            } catch (Exception e) {
                                                                // Empty suggestion list for the failure case.
                                                                return SharedSuggestionProvider.suggest(new String[0], builder);
                                                            }
                                                        })
                                                        .executes(AdminJobSetupCommands::executeActionsAdd)
                                                )
                                        )
                                )
                        )
                        .then(Commands.literal("actionsedit")
                                .then(Commands.argument("job", StringArgumentType.word())
                                        .then(Commands.argument("index", IntegerArgumentType.integer(0))
                                                .then(Commands.argument("property", StringArgumentType.word())
                                                        .then(Commands.argument("value", StringArgumentType.greedyString())
                                                                .executes(AdminJobSetupCommands::executeActionsEdit))))))
                        .then(Commands.literal("actionsremove")
                                .then(Commands.argument("job", StringArgumentType.word())
                                        .then(Commands.argument("index", IntegerArgumentType.integer(0))
                                                .executes(AdminJobSetupCommands::executeActionsRemove))))
                ));
    }

    /**
     * Creates a job with the given name and an empty rule list, saves it, then opens its setup
     * menu so the admin can configure it right away.
     */
    private static int executeCreate(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "name");
        // Throws a CommandSyntaxException when the source is not a player, because the menus are
        // sent as chat messages to a player.
        ServerPlayer player = ctx.getSource().getPlayerOrException();

        // The duplicate check looks up the lowercased name in the job map keys, while getJob
        // compares names ignoring case.
        if (JobManager.getJobs().containsKey(name.toLowerCase())) {
            player.sendSystemMessage(Component.literal("§cJob '" + name + "' already exists."));
            return 0;
        }

        Job job = new Job();
        job.name = name;
        // Starts with an empty list so the actions menu and rule edits can use job.rules without
        // checking for null.
        job.rules = new ArrayList<>();
        JobManager.saveJob(ctx.getSource().getServer(), job);
        player.sendSystemMessage(Component.literal("§aCreated job '" + name + "'."));
        // The return value of the setup menu (1) becomes the result of the create command.
        return executeSetupMenu(ctx, name);
    }

    private static int executeSetupMenu(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return executeSetupMenu(ctx, StringArgumentType.getString(ctx, "job"));
    }

    /**
     * Prints a framed menu with the job's four settings as buttons and a link to the actions menu.
     * Returns 0 with an error message when no job matches the name.
     */
    private static int executeSetupMenu(CommandContext<CommandSourceStack> ctx, String jobName) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        Job job = getJob(jobName);
        if (job == null) {
            player.sendSystemMessage(Component.literal("§cJob '" + jobName + "' not found."));
            return 0;
        }

        player.sendSystemMessage(Component.literal("§6§m====================================="));
        player.sendSystemMessage(Component.literal("§e§l Setup: §f" + job.name));

        // The Toggle button carries the negated current value, so one click runs the edit that
        // flips active; for example active=true builds "... active false".
        player.sendSystemMessage(makeClickableToggle("Active", String.valueOf(job.active), job.name, "active", String.valueOf(!job.active)));
        // Numeric settings use Edit buttons that only pre-fill the command. The property words
        // passed here are the lowercase keys that the switch in executeEdit accepts.
        player.sendSystemMessage(makeClickableSuggest("XpPerAction", String.valueOf(job.xpPerAction), job.name, "xpperaction"));
        player.sendSystemMessage(makeClickableSuggest("MaxLevel", String.valueOf(job.maxLevel), job.name, "maxlevel"));
        player.sendSystemMessage(makeClickableSuggest("XpRequiredPerLevel", String.valueOf(job.xpRequiredPerLevel), job.name, "xprequiredperlevel"));

        player.sendSystemMessage(Component.literal(""));

        // RUN_COMMAND sends the command as soon as the button is clicked, unlike SUGGEST_COMMAND,
        // which only puts the text in the chat box.
        MutableComponent actionsBtn = Component.literal("§8[§bEdit Actions§8]")
                .withStyle(Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/eca jobs actions " + job.name)));
        player.sendSystemMessage(actionsBtn);

        player.sendSystemMessage(Component.literal("§6§m====================================="));
        return 1;
    }

    /**
     * Builds a "label: value [Toggle]" line whose button runs the edit command at once with
     * nextValue as its value.
     */
    private static MutableComponent makeClickableToggle(String label, String value, String jobName, String prop, String nextValue) {
        return Component.literal("§7" + label + ": §a" + value + " ")
                .append(Component.literal("§8[§eToggle§8]").withStyle(Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/eca _internal edit " + jobName + " " + prop + " " + nextValue))));
    }

    /**
     * Builds a "label: value [Edit]" line whose button fills the chat box with the edit command
     * ending in a space, leaving the admin to type the value and send it.
     */
    private static MutableComponent makeClickableSuggest(String label, String value, String jobName, String prop) {
        return Component.literal("§7" + label + ": §a" + value + " ")
                .append(Component.literal("§8[§eEdit§8]").withStyle(Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/eca _internal edit " + jobName + " " + prop + " "))));
    }

    /**
     * Sets one job setting from text, saves the job and shows the setup menu again. The value is a
     * greedy string, so it may contain spaces, although no setting here parses such a value.
     */
    private static int executeEdit(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String jobName = StringArgumentType.getString(ctx, "job");
        // Lowercased so a typed "MaxLevel" matches the "maxlevel" case.
        String property = StringArgumentType.getString(ctx, "property").toLowerCase();
        String value = StringArgumentType.getString(ctx, "value");

        Job job = getJob(jobName);
        if (job == null) {
            player.sendSystemMessage(Component.literal("§cJob '" + jobName + "' not found."));
            return 0;
        }

        // Each case parses the value before assigning it, so a NumberFormatException from a bad
        // number leaves the field unchanged and skips the save.
        try {
            switch (property) {
                // Boolean.parseBoolean never throws: "true" in any case gives true, and any other
                // text, such as "yes", gives false.
                case "active" -> job.active = Boolean.parseBoolean(value);
                case "xpperaction" -> job.xpPerAction = Double.parseDouble(value);
                case "maxlevel" -> job.maxLevel = Integer.parseInt(value);
                case "xprequiredperlevel" -> job.xpRequiredPerLevel = Double.parseDouble(value);
                default -> {
                    player.sendSystemMessage(Component.literal("§cUnknown property: " + property));
                    return 0;
                }
            }
        } catch (Exception e) {
            player.sendSystemMessage(Component.literal("§cInvalid value format for " + property + "."));
            return 0;
        }

        // Runs only after a successful assignment, since the unknown-property and bad-value paths
        // return 0 first.
        JobManager.saveJob(ctx.getSource().getServer(), job);
        return executeSetupMenu(ctx, job.name);
    }

    /**
     * Lists one page of the job's rules, each with a Remove button, edit buttons for its numbers
     * and toggles specific to its action, followed by page navigation, an add button and a back
     * button.
     */
    private static int executeActionsMenu(CommandContext<CommandSourceStack> ctx, String jobName, int page) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        Job job = getJob(jobName);
        if (job == null) {
            player.sendSystemMessage(Component.literal("§cJob '" + jobName + "' not found."));
            return 0;
        }

        int pageSize = 5;
        int total = job.rules.size();
        // At least one page, so a job with no rules shows "Page 1/1". For example, 12 rules give
        // ceil(12 / 5) = 3 pages.
        int maxPages = Math.max(1, (int) Math.ceil((double) total / pageSize));
        // Out-of-range pages are clamped rather than rejected, so callers may pass a page computed
        // before the list changed.
        if (page < 1) page = 1;
        if (page > maxPages) page = maxPages;

        player.sendSystemMessage(Component.literal("§6§m====================================="));
        player.sendSystemMessage(Component.literal("§e§l Actions: §f" + job.name + " §7(Page " + page + "/" + maxPages + ")"));

        // Turns the page into a slice of the list; with 12 rules, page 3 gives start 10 and end
        // min(15, 12) = 12.
        int start = (page - 1) * pageSize;
        int end = Math.min(start + pageSize, total);

        // i is the rule's absolute position in job.rules, not its position on the page, and that
        // is the index the remove and edit buttons carry.
        for (int i = start; i < end; i++) {
            JobActionRule rule = job.rules.get(i);

            MutableComponent header = Component.literal("§8- §b" + rule.action.toUpperCase() + " §e" + rule.targetId + " ")
                    .append(Component.literal("§8[§cRemove§8]").withStyle(Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/eca _internal actionsremove " + job.name + " " + i))));
            player.sendSystemMessage(header);

            // Each property key used for these buttons is one of the cases handled by
            // executeActionsEdit.
            player.sendSystemMessage(Component.literal("   ").append(makeActionEdit("Payout", String.valueOf(rule.moneyPerAction), job.name, i, "payout")));
            player.sendSystemMessage(Component.literal("   ").append(makeActionEdit("DelaySec", String.valueOf(rule.delaySeconds), job.name, i, "delay")));
            player.sendSystemMessage(Component.literal("   ").append(makeActionEdit("XpMult", String.valueOf(rule.xpMultiplier), job.name, i, "xpmult")));
            player.sendSystemMessage(Component.literal("   ").append(makeActionEdit("PayLevelMult", String.valueOf(rule.payoutMultiplierPerLevel), job.name, i, "paylevelmult")));

            // The extra toggles depend on the stored action word, compared ignoring case:
            // requireNaturalBlock for break and allowSpawnerMobs for kill. Other actions get none.
            if (rule.action.equalsIgnoreCase("break")) {
                player.sendSystemMessage(Component.literal("   ").append(makeActionToggle("ReqNatural", String.valueOf(rule.requireNaturalBlock), job.name, i, "reqnatural", String.valueOf(!rule.requireNaturalBlock))));
            } else if (rule.action.equalsIgnoreCase("kill")) {
                player.sendSystemMessage(Component.literal("   ").append(makeActionToggle("AllowSpawner", String.valueOf(rule.allowSpawnerMobs), job.name, i, "allowspawner", String.valueOf(!rule.allowSpawnerMobs))));
            }
        }
        player.sendSystemMessage(Component.literal(""));

        // Starts empty so that, after the optional buttons are appended, getString() below can
        // tell whether any button was added.
        MutableComponent navLine = Component.literal("");
        if (page > 1) {
            navLine.append(Component.literal("§8[§6< Prev§8] ").withStyle(Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/eca jobs actions " + job.name + " " + (page - 1)))));
        }
        if (page < maxPages) {
            navLine.append(Component.literal("§8[§6Next >§8] ").withStyle(Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/eca jobs actions " + job.name + " " + (page + 1)))));
        }
        // On a single page neither button is added, so the navigation line and its spacer are
        // skipped.
        if (!navLine.getString().isEmpty()) {
            player.sendSystemMessage(navLine);
            player.sendSystemMessage(Component.literal(""));
        }

        // Pre-fills an add command with a sample action and target that the admin edits before
        // sending.
        MutableComponent addBtn = Component.literal("§8[§a+ Add Action§8]")
                .withStyle(Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/eca _internal actionsadd " + job.name + " break minecraft:stone")));

        MutableComponent backBtn = Component.literal("§8[§bBack to Setup§8]")
                .withStyle(Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/eca jobs setup " + job.name)));

        player.sendSystemMessage(addBtn.append(Component.literal("  ")).append(backBtn));

        player.sendSystemMessage(Component.literal("§6§m====================================="));
        return 1;
    }

    /**
     * Builds an Edit button that pre-fills the action edit command for rule index and property
     * prop, ending in a space for the value.
     */
    private static MutableComponent makeActionEdit(String label, String value, String jobName, int index, String prop) {
        return Component.literal("§7" + label + ": §a" + value + " ")
                .append(Component.literal("§8[§eEdit§8]")
                        .withStyle(Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/eca _internal actionsedit " + jobName + " " + index + " " + prop + " "))));
    }

    /**
     * Builds a Toggle button that runs the action edit command at once with nextValue, which the
     * caller sets to the negated current value.
     */
    private static MutableComponent makeActionToggle(String label, String value, String jobName, int index, String prop, String nextValue) {
        return Component.literal("§7" + label + ": §a" + value + " ")
                .append(Component.literal("§8[§eToggle§8]")
                        .withStyle(Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/eca _internal actionsedit " + jobName + " " + index + " " + prop + " " + nextValue))));
    }

    /**
     * Appends a new rule with the given action and target to the job, saves it and shows the last
     * page, where the new rule appears.
     */
    private static int executeActionsAdd(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String jobName = StringArgumentType.getString(ctx, "job");
        String actionType = StringArgumentType.getString(ctx, "actionType");
        // ResourceLocationArgument uses the "minecraft" namespace when none is typed, so "stone"
        // is stored as "minecraft:stone".
        String targetId = ResourceLocationArgument.getId(ctx, "targetId").toString();

        Job job = getJob(jobName);
        // An unknown job returns 0 without a message, unlike the setup and edit handlers.
        if (job == null) return 0;

        // Only the target and action are set here. Payout, delay and the other fields keep
        // whatever values JobActionRule starts with and are changed later through the edit
        // buttons.
        JobActionRule rule = new JobActionRule();
        rule.targetId = targetId;
        // The action word is stored exactly as typed. The five values offered for it are
        // suggestions only.
        rule.action = actionType;
        job.rules.add(rule);

        JobManager.saveJob(ctx.getSource().getServer(), job);
        player.sendSystemMessage(Component.literal("§aAction added to " + job.name));

        // The new rule is last, so its page is ceil(size / 5); for example, a sixth rule gives
        // ceil(1.2) = 2.
        int lastPage = (int) Math.ceil(job.rules.size() / 5.0);
        return executeActionsMenu(ctx, job.name, lastPage);
    }

    /**
     * Sets one property of the rule at index, saves the job and shows the page holding that rule.
     */
    private static int executeActionsEdit(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String jobName = StringArgumentType.getString(ctx, "job");
        int index = IntegerArgumentType.getInteger(ctx, "index");
        String property = StringArgumentType.getString(ctx, "property").toLowerCase();
        String value = StringArgumentType.getString(ctx, "value");

        Job job = getJob(jobName);
        if (job == null) return 0;
        // Rejects an index past the end of the list, for example one taken from a menu printed
        // before rules were removed.
        if (index < 0 || index >= job.rules.size()) {
            player.sendSystemMessage(Component.literal("§cInvalid action index."));
            return 0;
        }

        JobActionRule rule = job.rules.get(index);
        // As in executeEdit, numeric values are parsed before assignment, so a parse failure
        // changes nothing and skips the save.
        try {
            switch (property) {
                case "payout" -> rule.moneyPerAction = Double.parseDouble(value);
                case "delay" -> rule.delaySeconds = Integer.parseInt(value);
                case "xpmult" -> rule.xpMultiplier = Double.parseDouble(value);
                case "paylevelmult" -> rule.payoutMultiplierPerLevel = Double.parseDouble(value);
                case "reqnatural" -> rule.requireNaturalBlock = Boolean.parseBoolean(value);
                case "allowspawner" -> rule.allowSpawnerMobs = Boolean.parseBoolean(value);
                default -> {
                    player.sendSystemMessage(Component.literal("§cUnknown property."));
                    return 0;
                }
            }
        } catch (Exception e) {
            player.sendSystemMessage(Component.literal("§cInvalid value format."));
            return 0;
        }

        JobManager.saveJob(ctx.getSource().getServer(), job);
        // Page of a zero-based index with five rules per page; index 7 gives 7 / 5 + 1 = 2.
        int page = (index / 5) + 1;
        return executeActionsMenu(ctx, job.name, page);
    }

    /**
     * Deletes the rule at index, saves the job and shows the page where that rule was.
     */
    private static int executeActionsRemove(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String jobName = StringArgumentType.getString(ctx, "job");
        int index = IntegerArgumentType.getInteger(ctx, "index");

        Job job = getJob(jobName);
        if (job == null) return 0;
        if (index < 0 || index >= job.rules.size()) {
            player.sendSystemMessage(Component.literal("§cInvalid action index."));
            return 0;
        }

        // Rules after the removed one move down by one, so indices in menus printed earlier no
        // longer point at the same rules.
        job.rules.remove(index);
        JobManager.saveJob(ctx.getSource().getServer(), job);

        // Computed from the old index; if that page is now empty, the menu clamps it. With 6
        // rules, removing index 5 gives page 2, but only 1 page is left, so page 1 is shown.
        int page = (index / 5) + 1;
        return executeActionsMenu(ctx, job.name, page);
    }

    /**
     * Linear scan that returns the first job whose name equals the argument ignoring case, or null
     * when none matches. Callers treat null as not found.
     */
    private static Job getJob(String name) {
        for (Job j : JobManager.getJobs().values()) {
            if (j.name.equalsIgnoreCase(name)) return j;
        }
        return null;
    }
}
