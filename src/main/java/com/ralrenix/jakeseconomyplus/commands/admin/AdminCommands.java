/*
 * Builds the admin economy command tree under "economyadmin", with an "eca" alias, and delegates
 * further admin groups to sibling registrars. Every branch is gated by Permissions.admin checks.
 * Most handlers follow the same steps for each targeted player: load or create their PlayerData,
 * change it, save it through PlayerDataManager, message the player, and then report once to the
 * command source. Bank notes are built as paper items whose custom data holds the amount and a
 * random id. The debug reload refreshes server config, jobs and chat games in a fixed order.
 */
package com.ralrenix.jakeseconomyplus.commands.admin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.ralrenix.jakeseconomyplus.JakesEconomyPlus;
import com.ralrenix.jakeseconomyplus.Permissions;
import com.ralrenix.jakeseconomyplus.PlayerData;
import com.ralrenix.jakeseconomyplus.PlayerDataManager;
import com.ralrenix.jakeseconomyplus.chatgames.ChatGameManager;
import com.ralrenix.jakeseconomyplus.jobs.Job;
import com.ralrenix.jakeseconomyplus.jobs.JobManager;

import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

/**
 * Administrative commands for server-side economy management.
 * <p>Provides subcommands for modifying balances, giving bank notes,
 * reloading configs and managing jobs.</p>
 */
public class AdminCommands {

    /**
     * Used only for bank note text, where it groups thousands and always shows two decimals, so
     * 1234567.5 becomes "1,234,567.50"; balance messages use String.format("%.2f") instead and
     * show no grouping.
     */
    private static final DecimalFormat FORMATTER = new DecimalFormat("#,##0.00");

    /**
     * Registers all admin commands.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The registered root node is kept so the "eca" alias can redirect to it. Each
        // subcommand's requires runs in addition to the root's, so a source must pass both checks.
        // The amount ranges differ: add and remove need at least 0.01, set accepts 0.0 to clear a
        // balance, bank notes allow up to 1,000,000,000 while balance commands stop at 1,000,000,
        // and setmax takes -1 to 100.
        LiteralCommandNode<CommandSourceStack> ecaNode = dispatcher.register(
            literal("economyadmin")
                .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin", "jakeseconomyplus.admin")) // Gate entire command tree
                .then(
                    literal("add")
                        .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin.economy.add", "jakeseconomyplus.admin.economy")) // Specific permission
                        .then(argument("players", EntityArgument.players())
                            .then(argument("amount", DoubleArgumentType.doubleArg(0.01, 1_000_000))
                                .executes(AdminCommands::executeAdd))))
                .then(
                    literal("remove")
                        .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin.economy.remove", "jakeseconomyplus.admin.economy"))
                        .then(argument("players", EntityArgument.players())
                            .then(argument("amount", DoubleArgumentType.doubleArg(0.01, 1_000_000))
                                .executes(AdminCommands::executeRemove))))
                .then(
                    literal("set")
                        .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin.economy.set", "jakeseconomyplus.admin.economy"))
                        .then(argument("players", EntityArgument.players())
                            .then(argument("amount", DoubleArgumentType.doubleArg(0.0, 1_000_000))
                                .executes(AdminCommands::executeSet))))
                .then(
                    literal("banknote")
                        .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin.economy", "jakeseconomyplus.admin.economy"))
                        .then(argument("amount", DoubleArgumentType.doubleArg(0.01, 1_000_000_000))
                            .executes(AdminCommands::executeBanknoteSelf)
                            .then(argument("players", EntityArgument.players())
                                .executes(AdminCommands::executeBanknotePlayers))))
                .then(
                    literal("debug")
                        .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin.economy.debug.reload", "jakeseconomyplus.admin.economy"))
                        .then(literal("reload")
                            .executes(AdminCommands::executeDebugReload)))
                .then(
                    literal("jobs")
                        .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin.jobs", "jakeseconomyplus.admin.jobs"))
                        .then(literal("setmax")
                            .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin.jobs.setmax", "jakeseconomyplus.admin.jobs"))
                            .then(argument("players", EntityArgument.players())
                                .then(argument("amount", IntegerArgumentType.integer(-1, 100))
                                    .executes(AdminCommands::executeJobsSetMax))))
                        .then(literal("list")
                            .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin.jobs.list", "jakeseconomyplus.admin.jobs"))
                            .then(argument("player", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                    ctx.getSource().getServer().getPlayerNames(), builder))
                                .executes(AdminCommands::executeJobsList)))
                        .then(literal("force-leave")
                            .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin.jobs.forceleave", "jakeseconomyplus.admin.jobs"))
                            .then(argument("players", EntityArgument.players())
                                .then(argument("job", StringArgumentType.word())
                                    .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        JobManager.getJobs().keySet(), builder))
                                    .executes(AdminCommands::executeJobsForceLeave))))
                        .then(literal("force-join")
                            .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin.jobs.forcejoin", "jakeseconomyplus.admin.jobs"))
                            .then(argument("players", EntityArgument.players())
                                .then(argument("job", StringArgumentType.word())
                                    .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        JobManager.getJobs().keySet(), builder))
                                    .executes(AdminCommands::executeJobsForceJoin)))))
                .then(
                    literal("wiki")
                        // Base literal already gated
                        .executes(AdminCommands::executeWiki)
                )
                .then(NpcAdminCommands.registerNpcCommands())
        );

        // The alias repeats the root permission check. The redirect continues parsing from the
        // target's children, so this literal's own requirement is the check that guards entry
        // through "eca".
        dispatcher.register(
            literal("eca").requires(src -> Permissions.admin(src, "jakeseconomyplus.admin", "jakeseconomyplus.admin")).redirect(ecaNode)
        );

        // Admin job setup sub-commands
        AdminJobSetupCommands.register(dispatcher);

        // Admin chat game setup sub-commands
        AdminChatGamesCommands.register(dispatcher);

        // Admin shop setup sub-commands
        AdminShopSetupCommands.register(dispatcher);
    }

    // ---- Balance Commands ----

    private static int executeAdd(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Target selectors are resolved here and may match several players; a selector that
        // matches no one throws before any data is touched.
        Collection<ServerPlayer> players = EntityArgument.getPlayers(ctx, "players");
        // Rounding through PlayerData.round first means the stored change, the player's message
        // and the source's message all use the same value.
        double amount = PlayerData.round(DoubleArgumentType.getDouble(ctx, "amount"));
        MinecraftServer server = ctx.getSource().getServer();

        for (ServerPlayer player : players) {
            // loadOrCreate yields a record even for a player without saved data, so the add always
            // has a balance to act on; save follows immediately, so each player's change is
            // persisted independently of the others.
            PlayerData data = PlayerDataManager.loadOrCreate(server, player.getUUID(), player.getName().getString());
            data.addBalance(amount);
            PlayerDataManager.save(server, data);
            player.sendSystemMessage(Component.literal("§6[Economy] §aAn admin added §e$" +
                    String.format("%.2f", amount) + " §ato your balance. New balance: §e$" + String.format("%.2f", data.getBalance())));
        }

        // A single target is named in the feedback; otherwise only the count is shown, for example
        // "3 players".
        String target = players.size() == 1 ? players.iterator().next().getName().getString() : players.size() + " players";
        ctx.getSource().sendSuccess(() -> Component.literal("§6[Economy] §aAdded §e$" +
                String.format("%.2f", amount) + " §ato " + target + "."), true);
        // The result count equals the number of matched players, which is what command blocks and
        // execute chains see.
        return players.size();
    }

    private static int executeRemove(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(ctx, "players");
        double amount = PlayerData.round(DoubleArgumentType.getDouble(ctx, "amount"));
        MinecraftServer server = ctx.getSource().getServer();

        for (ServerPlayer player : players) {
            PlayerData data = PlayerDataManager.loadOrCreate(server, player.getUUID(), player.getName().getString());
            // Any floor or overdraft handling belongs to subtractBalance. The player's message
            // reads the balance back afterwards, so it shows whatever value that method actually
            // left.
            data.subtractBalance(amount);
            PlayerDataManager.save(server, data);
            player.sendSystemMessage(Component.literal("§6[Economy] §cAn admin removed §e$" +
                    String.format("%.2f", amount) + " §cfrom your balance. New balance: §e$" + String.format("%.2f", data.getBalance())));
        }

        String target = players.size() == 1 ? players.iterator().next().getName().getString() : players.size() + " players";
        ctx.getSource().sendSuccess(() -> Component.literal("§6[Economy] §aRemoved §e$" +
                String.format("%.2f", amount) + " §afrom " + target + "."), true);
        return players.size();
    }

    private static int executeSet(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(ctx, "players");
        // Same rounding as add and remove; 0.0 passes the argument range, so set can zero a
        // balance.
        double amount = PlayerData.round(DoubleArgumentType.getDouble(ctx, "amount"));
        MinecraftServer server = ctx.getSource().getServer();

        for (ServerPlayer player : players) {
            String playerName = player.getName().getString();
            PlayerData data = PlayerDataManager.loadOrCreate(server, player.getUUID(), playerName);
            data.setBalance(amount);
            PlayerDataManager.save(server, data);
            // Unlike add and remove, this message repeats the requested amount instead of reading
            // the balance back from data.
            player.sendSystemMessage(Component.literal("§6[Economy] §aYour balance has been set to §e$" +
                    String.format("%.2f", amount) + "§a."));
        }

        String target = players.size() == 1 ? players.iterator().next().getName().getString() : players.size() + " players";
        ctx.getSource().sendSuccess(() -> Component.literal("§6[Economy] §aSet §e" + target + "§a's balance to §e$" +
                        String.format("%.2f", amount) + "§a."),
                true
        );
        return players.size();
    }

    // ---- Bank Note Commands ----

    private static int executeBanknoteSelf(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Throws a command error when the source is not a player, for example the console, so the
        // self form only works in game.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Bank note amounts are not passed through PlayerData.round, unlike the balance commands,
        // so the raw double is stored on the item.
        double amount = DoubleArgumentType.getDouble(ctx, "amount");
        return giveBanknote(ctx.getSource(), Collections.singletonList(player), amount);
    }

    private static int executeBanknotePlayers(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(ctx, "players");
        double amount = DoubleArgumentType.getDouble(ctx, "amount");
        return giveBanknote(ctx.getSource(), players, amount);
    }

    /**
     * Gives one note per player. The name and lore only display the amount, while the custom data
     * carries the values stored on the item. No balance is debited, so the notes add new money.
     */
    private static int giveBanknote(CommandSourceStack source, Collection<ServerPlayer> players, double amount) {
        for (ServerPlayer player : players) {
            ItemStack bankNote = new ItemStack(Items.PAPER);
            bankNote.set(DataComponents.CUSTOM_NAME,
                    Component.literal("§6Bank Note §f($" + FORMATTER.format(amount) + ")"));
            // The tag stores the amount under BankNoteAmount and a freshly generated BankNoteUUID.
            // This gives two notes of equal value distinct data, so identical notes do not share
            // one identity.
            CompoundTag tag = new CompoundTag();
            tag.putDouble("BankNoteAmount", amount);
            tag.putString("BankNoteUUID", UUID.randomUUID().toString());
            bankNote.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            List<Component> loreLines = new ArrayList<>();
            loreLines.add(Component.literal("§7Amount: §a$" + FORMATTER.format(amount)));
            loreLines.add(Component.literal("§c★ Admin Created ★"));
            loreLines.add(Component.literal("§7Right-click to redeem"));
            bankNote.set(DataComponents.LORE, new ItemLore(loreLines));

            // For this single-item stack, a full inventory makes add return false. The note is
            // then dropped at the player instead of being lost.
            if (!player.getInventory().add(bankNote)) {
                player.drop(bankNote, false);
            }
            player.sendSystemMessage(Component.literal("§6[Economy] §aAn admin gave you a Bank Note worth §e$" +
                    FORMATTER.format(amount) + "§a."));
        }

        // The feedback reports the total count of recipients, not their names, and is broadcast to
        // other admins because the flag is true.
        source.sendSuccess(() -> Component.literal("§6[Economy] §aGave a Bank Note worth §e$" + FORMATTER.format(amount) + " §ato " +
                        players.size() + " player(s)."), true);
        return players.size();
    }

    // ---- Debug Commands ----

    private static int executeDebugReload(CommandContext<CommandSourceStack> ctx) {
        try {
            MinecraftServer server = ctx.getSource().getServer();
            // Server configs are read from the "serverconfig" folder under the world root, so the
            // reload targets this world's copy of the SERVER type configs.
            Path serverConfigPath = server.getWorldPath(LevelResource.ROOT).resolve("serverconfig");
            // Config is reloaded before jobs and chat games. scheduleNextGame runs only after
            // loadAll, so the next game is scheduled from the freshly loaded set.
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, serverConfigPath);
            JobManager.loadJobs(server);
            ChatGameManager.loadAll(server);
            ChatGameManager.scheduleNextGame();
            JakesEconomyPlus.LOGGER.info("[Economy] Config, jobs, and chat games reloaded via admin command.");
            ctx.getSource().sendSuccess(
                    () -> Component.literal("§6[Economy] §aServer config, jobs, and chat games reloaded successfully."), true
            );
        } catch (Exception e) {
            JakesEconomyPlus.LOGGER.error("[Economy] Config reload failed: {}", e.getMessage());
            ctx.getSource().sendFailure(Component.literal("§c[Economy] Config reload failed: " + e.getMessage()));
        }
        return 1;
    }

    // ---- Job Commands ----

    private static int executeJobsSetMax(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(ctx, "players");
        // The integer range is enforced by the argument type. -1 is stored as is and shown as
        // "Default" in both messages.
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        MinecraftServer server = ctx.getSource().getServer();

        for (ServerPlayer player : players) {
            PlayerData data = PlayerDataManager.loadOrCreate(server, player.getUUID(), player.getName().getString());
            // The field is written directly, with no check against the player's current number of
            // active jobs.
            data.maxJobs = amount;
            PlayerDataManager.save(server, data);

            String msg = amount == -1 ? "§eDefault" : "§e" + amount;
            player.sendSystemMessage(Component.literal("§6[Economy] §aYour max jobs has been set to: " + msg));
        }

        String target = players.size() == 1 ? players.iterator().next().getName().getString() : players.size() + " players";
        String msg = amount == -1 ? "Default" : String.valueOf(amount);
        ctx.getSource().sendSuccess(() -> Component.literal("§6[Economy] §aSet §e" + target + "§a's max jobs to §e" + msg + "§a."), true);
        return players.size();
    }

    private static int executeJobsList(CommandContext<CommandSourceStack> ctx) {
        // A plain word is used instead of an entity selector, so players can be looked up by name
        // through loadByName; suggestions only list online names.
        String targetName = StringArgumentType.getString(ctx, "player");
        PlayerData data = PlayerDataManager.loadByName(ctx.getSource().getServer(), targetName);

        // loadByName returning null is treated as an unknown player, and the command reports
        // failure with result 0.
        if (data == null) {
            ctx.getSource().sendFailure(Component.literal("§cPlayer '" + targetName + "' not found."));
            return 0;
        }

        // A null list and an empty list both count as having no jobs.
        if (data.activeJobs == null || data.activeJobs.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.literal("§6[Economy] §e" + data.playerName + " §ahas no active jobs."), false);
            return 1;
        }

        ctx.getSource().sendSuccess(() -> Component.literal("§6[Economy] §e" + data.playerName + " §aactive jobs:"), false);
        for (String jobName : data.activeJobs) {
            // Jobs are matched by a case-insensitive comparison of Job.name over all loaded jobs,
            // not by map key. A stored name that no longer matches any job shows as disabled, just
            // like a job whose active flag is false.
            Job job = JobManager.getJobs().values().stream().filter(j -> j.name.equalsIgnoreCase(jobName)).findFirst().orElse(null);
            if (job != null && job.active) {
                ctx.getSource().sendSuccess(() -> Component.literal("§8- §a" + job.name), false);
            } else {
                ctx.getSource().sendSuccess(() -> Component.literal("§8- §c" + jobName + " (Disabled)"), false);
            }
        }
        return 1;
    }

    /**
     * The job name is not checked against loaded jobs. An unknown name simply removes nothing and
     * reports zero players.
     */
    private static int executeJobsForceLeave(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(ctx, "players");
        String jobName = StringArgumentType.getString(ctx, "job");
        MinecraftServer server = ctx.getSource().getServer();

        int removedCount = 0;
        for (ServerPlayer player : players) {
            PlayerData data = PlayerDataManager.loadOrCreate(server, player.getUUID(), player.getName().getString());
            // removeIf with a case-insensitive match drops every matching entry. Data is saved and
            // the player is told only when something was actually removed.
            if (data.activeJobs != null && data.activeJobs.removeIf(j -> j.equalsIgnoreCase(jobName))) {
                PlayerDataManager.save(server, data);
                player.sendSystemMessage(Component.literal("§6[Economy] §cAn admin forcefully removed you from the §e" + jobName + " §cjob."));
                removedCount++;
            }
        }

        // The count is copied into an effectively final local so the feedback lambda can capture
        // it. The return value is the number of players changed, not the number targeted.
        int count = removedCount;
        ctx.getSource().sendSuccess(() -> Component.literal("§6[Economy] §aForcefully removed §e" + count + " §aplayer(s) from the §e" + jobName + " §ajob."), true);
        return count;
    }

    private static int executeJobsForceJoin(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(ctx, "players");
        String jobName = StringArgumentType.getString(ctx, "job");
        MinecraftServer server = ctx.getSource().getServer();

        // The job is resolved before any player is touched. An unknown name returns 0 and leaves
        // all data unchanged.
        Job job = JobManager.getJobs().values().stream().filter(j -> j.name.equalsIgnoreCase(jobName)).findFirst().orElse(null);
        if (job == null) {
            ctx.getSource().sendFailure(Component.literal("§cJob '" + jobName + "' not found."));
            return 0;
        }

        int joinedCount = 0;
        for (ServerPlayer player : players) {
            PlayerData data = PlayerDataManager.loadOrCreate(server, player.getUUID(), player.getName().getString());
            // Players whose job list was never created get an empty list, so the add below cannot
            // fail on null.
            if (data.activeJobs == null) data.activeJobs = new java.util.ArrayList<>();

            // The case-insensitive check skips players who already hold the job. This prevents
            // duplicate entries and avoids needless saves.
            boolean alreadyHas = data.activeJobs.stream().anyMatch(j -> j.equalsIgnoreCase(job.name));
            if (!alreadyHas) {
                // The job's own name is stored, not the typed argument, so the entries keep its
                // canonical casing even when the admin typed it differently.
                data.activeJobs.add(job.name);
                PlayerDataManager.save(server, data);
                player.sendSystemMessage(Component.literal("§6[Economy] §aAn admin forcefully added you to the §e" + job.name + " §ajob."));
                joinedCount++;
            }
        }
        // As in force-leave, the count covers only the players actually added, and it is copied
        // for capture by the feedback lambda.
        int count = joinedCount;
        ctx.getSource().sendSuccess(() -> Component.literal("§6[Economy] §aForcefully added §e" + count + " §aplayer(s) to the §e" + job.name + " §ajob."), true);
        return count;
    }

    // ---- Wiki Command ----
    private static int executeWiki(CommandContext<CommandSourceStack> ctx) {
        // Sends a clickable, underlined link that opens in the player's browser. It goes only to
        // the requester, since the broadcast flag is false.
        ctx.getSource().sendSuccess(
                () -> Component.literal("§6[Economy] §aWiki Link: ")
                        .append(Component.literal("https://wiki.example/economy")
                                .withStyle(style -> style.withColor(ChatFormatting.YELLOW)
                                        .withUnderlined(true)
                                        .withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://wiki.example/economy")))),
                false
        );
        return 1;
    }
}
