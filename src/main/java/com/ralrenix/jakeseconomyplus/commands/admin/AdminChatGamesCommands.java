/*
 * Registers the chat-game admin commands on the economyadmin root and implements them as chat
 * panels that the admin drives by clicking. The games subcommands read and change ChatGamesConfig,
 * and list, create, trigger and reload games through ChatGameManager. The _gcinternal subcommands
 * are the targets of clickable buttons that edit one game's properties and its variants. Each
 * handler that changes data mutates the object fetched from ChatGameManager, calls saveGame or
 * saveConfig, then redraws the matching panel (config, setup or a variant page), so the admin sees
 * the result at once. Variants are addressed by their absolute position in the game's variants
 * list. Their vars are keyed by the lower-cased {...} placeholder names found in the game's
 * GameMessage.
 */
package com.ralrenix.jakeseconomyplus.commands.admin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralrenix.jakeseconomyplus.Permissions;
import com.ralrenix.jakeseconomyplus.chatgames.ChatGame;
import com.ralrenix.jakeseconomyplus.chatgames.ChatGameManager;
import com.ralrenix.jakeseconomyplus.chatgames.ChatGameVarEntry;
import com.ralrenix.jakeseconomyplus.chatgames.ChatGameVariant;
import com.ralrenix.jakeseconomyplus.chatgames.ChatGamesConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holder of static command handlers with no fields of its own; all state is reached through
 * ChatGameManager's getGames, getConfig and save calls.
 */
public class AdminChatGamesCommands {

    /**
     * Builds the whole command tree in one registration. The root requires the general admin node,
     * and each games subcommand also passes its own node and the shared chatgames node to
     * Permissions.admin. The _gcinternal branch adds no requirement of its own, so it is gated
     * only by the root check. The clickable buttons built below send command text that starts with
     * /eca.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("economyadmin")
                .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin", "jakeseconomyplus.admin"))

                .then(Commands.literal("games")

                        // eca games config [enabled true/false | interval 300]
                        .then(Commands.literal("config")
                                .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin.chatgames.config", "jakeseconomyplus.admin.chatgames"))
                                .executes(AdminChatGamesCommands::executeShowConfig)
                                .then(Commands.literal("enabled")
                                        .then(Commands.argument("value", BoolArgumentType.bool())
                                                .executes(AdminChatGamesCommands::executeConfigEnabled)))
                                .then(Commands.literal("interval")
                                        .then(Commands.argument("seconds", IntegerArgumentType.integer(10, 86400))
                                                .executes(AdminChatGamesCommands::executeConfigInterval))))

                        // eca games list
                        .then(Commands.literal("list")
                                .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin.chatgames.list", "jakeseconomyplus.admin.chatgames"))
                                .executes(AdminChatGamesCommands::executeList))

                        // eca games create [id]
                        .then(Commands.literal("create")
                                .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin.chatgames.create", "jakeseconomyplus.admin.chatgames"))
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(AdminChatGamesCommands::executeCreate)))

                        // eca games setup [id]
                        .then(Commands.literal("setup")
                                .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin.chatgames.setup", "jakeseconomyplus.admin.chatgames"))
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                                ChatGameManager.getGames().keySet(), b))
                                        .executes(ctx -> executeSetup(ctx,
                                                StringArgumentType.getString(ctx, "id")))))

                        // eca games trigger  (no id = random; id [variant])
                        .then(Commands.literal("trigger")
                                .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin.chatgames.trigger", "jakeseconomyplus.admin.chatgames"))
                                .executes(AdminChatGamesCommands::executeTriggerRandom)
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                                ChatGameManager.getGames().keySet(), b))
                                        .executes(AdminChatGamesCommands::executeTriggerSpecific)
                                        .then(Commands.argument("variant", StringArgumentType.word())
                                                .suggests((ctx, b) -> {
                                                    // Variant suggestions read the id typed so far and
                                                    // lower-case it, the same form getGame uses for
                                                    // lookups.
                                                    String gid = StringArgumentType.getString(ctx, "id").toLowerCase();
                                                    ChatGame g = ChatGameManager.getGames().get(gid);
                                                    // An unknown id, or a game whose variants list is
                                                    // null, yields an empty suggestion set instead of an
                                                    // error.
                                                    if (g == null || g.variants == null) return b.buildFuture();
                                                    // Null variant names are filtered out so the
                                                    // suggestion provider only receives real strings.
                                                    return SharedSuggestionProvider.suggest(
                                                            g.variants.stream()
                                                                    .map(v -> v.name)
                                                                    .filter(n -> n != null)
                                                                    .collect(Collectors.toList()), b);
                                                })
                                                .executes(AdminChatGamesCommands::executeTriggerSpecificVariant))))

                        // eca games reload
                        .then(Commands.literal("reload")
                                .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin.chatgames.reload", "jakeseconomyplus.admin.chatgames"))
                                .executes(AdminChatGamesCommands::executeReload)))

                // ── Clickable-only subcommands ──────────────────────────────────

                // eca _gcinternal edit [id] [prop] <value>
                .then(Commands.literal("_gcinternal")
                        .then(Commands.literal("edit")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("prop", StringArgumentType.word())
                                                .then(Commands.argument("value", StringArgumentType.greedyString())
                                                        .executes(AdminChatGamesCommands::executeEdit)))))

                        // eca _gcinternal varlist [id]
                        .then(Commands.literal("varlist")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(ctx -> executeVarList(ctx, StringArgumentType.getString(ctx, "id"), 1))
                                        .then(Commands.argument("page", IntegerArgumentType.integer(1))
                                                .executes(ctx -> executeVarList(ctx,
                                                        StringArgumentType.getString(ctx, "id"),
                                                        IntegerArgumentType.getInteger(ctx, "page"))))))

                        // eca _gcinternal varadd [id] [variantName] <answer>
                        // Vars are auto-detected from {varN} placeholders in GameMessage
                        .then(Commands.literal("varadd")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("variantName", StringArgumentType.word())
                                                .then(Commands.argument("answer", StringArgumentType.greedyString())
                                                        .executes(AdminChatGamesCommands::executeVarAdd)))))

                        // eca _gcinternal varremove [id] [index]
                        .then(Commands.literal("varremove")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("index", IntegerArgumentType.integer(0))
                                                .executes(AdminChatGamesCommands::executeVarRemove))))

                        // eca _gcinternal varedit [id] [index] answer <value>
                        .then(Commands.literal("varedit")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("index", IntegerArgumentType.integer(0))
                                                .then(Commands.literal("answer")
                                                        .then(Commands.argument("value", StringArgumentType.greedyString())
                                                                .executes(AdminChatGamesCommands::executeVarEditAnswer))))))

                        // eca _gcinternal varsetvars [id] [index] <var1||var2||...>
                        // Sets var values by position matching the {varN} placeholders in GameMessage
                        .then(Commands.literal("varsetvars")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("index", IntegerArgumentType.integer(0))
                                                .then(Commands.argument("values", StringArgumentType.greedyString())
                                                        .executes(AdminChatGamesCommands::executeVarSetVars))))))

        );
    }

    // ── config ────────────────────────────────────────────────────────────────

    private static int executeShowConfig(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // getPlayerOrException throws a CommandSyntaxException when the source is not a player, so
        // these panels only work when run by a player in game.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ChatGamesConfig cfg = ChatGameManager.getConfig();

        player.sendSystemMessage(Component.literal("§6§m====================================="));
        player.sendSystemMessage(Component.literal("§e§l Chat Games — Config"));
        // The Toggle button runs the command with the negated current value, so clicking it while
        // enabled is true sends 'enabled false'.
        player.sendSystemMessage(Component.literal("§7Enabled: §a" + cfg.enabled + " ")
                .append(Component.literal("§8[§eToggle§8]").withStyle(Style.EMPTY
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                "/eca games config enabled " + !cfg.enabled)))));
        // SUGGEST_COMMAND only fills the chat box. The trailing space leaves the cursor ready for
        // the number, which the command tree limits to 10 through 86400 seconds.
        player.sendSystemMessage(Component.literal("§7IntervalSeconds: §a" + cfg.intervalSeconds + " ")
                .append(Component.literal("§8[§eEdit§8]").withStyle(Style.EMPTY
                        .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/eca games config interval ")))));
        player.sendSystemMessage(Component.literal("§7(Actual delay = 50\u2013150% of interval)"));
        player.sendSystemMessage(Component.literal("§6§m====================================="));
        // Returns 1 as the success count; both setters below return this same value after
        // redrawing the panel.
        return 1;
    }

    /**
     * Writes the flag into the shared config object, persists it, and then redraws the config
     * panel.
     */
    private static int executeConfigEnabled(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        boolean value = BoolArgumentType.getBool(ctx, "value");
        ChatGamesConfig cfg = ChatGameManager.getConfig();
        cfg.enabled = value;
        // The config is saved before any scheduling; scheduleNextGame is only called when games
        // are switched on, and switching them off schedules nothing here.
        ChatGameManager.saveConfig(ctx.getSource().getServer());
        if (value) ChatGameManager.scheduleNextGame();
        player.sendSystemMessage(Component.literal("§6[Chat Games] §aEnabled set to §e" + value));
        return executeShowConfig(ctx);
    }

    /**
     * Changes only intervalSeconds and saves it; unlike the enabled setter it does not call
     * scheduleNextGame.
     */
    private static int executeConfigInterval(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
        ChatGameManager.getConfig().intervalSeconds = seconds;
        ChatGameManager.saveConfig(ctx.getSource().getServer());
        player.sendSystemMessage(Component.literal("§6[Chat Games] §aInterval set to §e" + seconds + "s"));
        return executeShowConfig(ctx);
    }

    // ── list ──────────────────────────────────────────────────────────────────

    private static int executeList(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        player.sendSystemMessage(Component.literal("§6§m====================================="));
        // The header count is the size of the whole games map, inactive games included.
        player.sendSystemMessage(Component.literal("§e§l Chat Games — " + ChatGameManager.getGames().size() + " game(s)"));

        for (ChatGame g : ChatGameManager.getGames().values()) {
            // Active games are drawn green and inactive ones red; both kinds are listed.
            String statusCol = g.active ? "§a" : "§c";
            // Vars: shows the number of variants, read directly from g.variants.size().
            var line = Component.literal("§8- " + statusCol + g.id + " §7(" + g.name + ") Rarity:" + g.rarity + " Vars:" + g.variants.size() + " ")
                    .append(Component.literal("§8[§eSetup§8]").withStyle(Style.EMPTY
                            .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                    "/eca games setup " + g.id))));
            player.sendSystemMessage(line);
        }

        // The Create button only suggests the command, because the admin still has to type the new
        // id.
        var createBtn = Component.literal("§8[§a+ Create Game§8]").withStyle(Style.EMPTY
                .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/eca games create ")));
        player.sendSystemMessage(createBtn);
        player.sendSystemMessage(Component.literal("§6§m====================================="));
        return 1;
    }

    // ── create ────────────────────────────────────────────────────────────────

    private static int executeCreate(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // The id is lower-cased before the duplicate check and before it is stored, so 'Quiz' and
        // 'quiz' collide and the game is saved as 'quiz'.
        String id = StringArgumentType.getString(ctx, "id").toLowerCase();
        // An existing id is rejected with result 0 and nothing is overwritten.
        if (ChatGameManager.getGames().containsKey(id)) {
            player.sendSystemMessage(Component.literal("§cChat game '" + id + "' already exists."));
            return 0;
        }
        ChatGame game = new ChatGame();
        game.id = id;
        // The display name starts as the id; every other field keeps the ChatGame defaults until
        // it is changed in the setup panel.
        game.name = id;
        // A non-null empty list is set because the list, trigger and variant handlers call size(),
        // isEmpty() and add() on it directly.
        game.variants = new ArrayList<>();
        // The setup panel opened next finds the game only by looking up the id in getGames(), not
        // through this local object.
        ChatGameManager.saveGame(ctx.getSource().getServer(), game);
        player.sendSystemMessage(Component.literal("§aCreated chat game '" + id + "'."));
        return executeSetup(ctx, id);
    }

    // ── setup ─────────────────────────────────────────────────────────────────

    private static int executeSetup(CommandContext<CommandSourceStack> ctx, String id) throws CommandSyntaxException {
        // Renders the property panel for one game; create, edit and the Back to Setup button all
        // end up here.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // getGame lower-cases the id, so the lookup succeeds whatever case the caller typed.
        ChatGame game = getGame(id);
        if (game == null) {
            player.sendSystemMessage(Component.literal("§cChat game '" + id + "' not found."));
            return 0;
        }

        player.sendSystemMessage(Component.literal("§6§m====================================="));
        player.sendSystemMessage(Component.literal("§e§l Chat Game Setup: §f" + game.id));
        // Toggle sends the internal edit command with the negated active flag, so one click
        // applies the change without typing.
        player.sendSystemMessage(Component.literal("§7Active: §a" + game.active + " ")
                .append(Component.literal("§8[§eToggle§8]").withStyle(Style.EMPTY
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                "/eca _gcinternal edit " + game.id + " active " + !game.active)))));

        // Each row pairs the current value with an Edit button that pre-fills the internal edit
        // command; the last argument is the key executeEdit switches on, so the two must stay in
        // step.
        player.sendSystemMessage(suggest("Name", game.name, game.id, "name"));
        player.sendSystemMessage(suggest("Rarity", String.valueOf(game.rarity), game.id, "rarity"));
        player.sendSystemMessage(suggest("TimeToAnswer", String.valueOf(game.timeToAnswer), game.id, "timetoanswer"));
        player.sendSystemMessage(suggest("Reward", String.valueOf(game.reward), game.id, "reward"));
        // GameMessage is the template whose {...} placeholders decide which vars each variant
        // carries in the variant panel.
        player.sendSystemMessage(suggest("GameMessage", game.gameMessage, game.id, "gamemessage"));
        player.sendSystemMessage(Component.literal("§7  Use {varN} as placeholders, e.g. {var1} {var2}"));
        player.sendSystemMessage(Component.literal(""));

        // Opens page 1 of the variant list, since the varlist command defaults the page to 1 when
        // none is given.
        var varBtn = Component.literal("§8[§bEdit Variants§8]").withStyle(Style.EMPTY
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                        "/eca _gcinternal varlist " + game.id)));
        player.sendSystemMessage(varBtn);

        player.sendSystemMessage(Component.literal("§6§m====================================="));
        return 1;
    }

    // ── edit property ─────────────────────────────────────────────────────────

    private static int executeEdit(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Applies one property change sent by an Edit or Toggle button, then saves and shows the
        // setup panel again.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "id");
        // The property key is lower-cased so 'TimeToAnswer' matches the 'timetoanswer' case.
        String prop = StringArgumentType.getString(ctx, "prop").toLowerCase();
        // value is a greedy string, so names and game messages may contain spaces.
        String value = StringArgumentType.getString(ctx, "value");

        ChatGame game = getGame(id);
        if (game == null) {
            player.sendSystemMessage(Component.literal("§cGame '" + id + "' not found."));
            return 0;
        }

        try {
            // Each case parses first and assigns afterwards, so a failed parse leaves the game
            // unchanged. Example: 'rarity abc' throws NumberFormatException, is caught below, and
            // nothing is saved.
            switch (prop) {
                // Boolean.parseBoolean never throws: 'TRUE' gives true, and any other text such as
                // 'yes' gives false.
                case "active"      -> game.active = Boolean.parseBoolean(value);
                case "name"        -> game.name = value;
                case "rarity"      -> game.rarity = Integer.parseInt(value);
                case "timetoanswer"-> game.timeToAnswer = Integer.parseInt(value);
                case "reward"      -> game.reward = Double.parseDouble(value);
                case "gamemessage" -> game.gameMessage = value;
                // An unknown key returns 0 from inside the try, so the save below is skipped.
                default -> {
                    player.sendSystemMessage(Component.literal("§cUnknown property: " + prop));
                    return 0;
                }
            }
        } catch (Exception e) {
            // Any parse exception ends the command with 0 and a message naming the property.
            player.sendSystemMessage(Component.literal("§cInvalid value for " + prop + "."));
            return 0;
        }

        ChatGameManager.saveGame(ctx.getSource().getServer(), game);
        return executeSetup(ctx, game.id);
    }

    // ── trigger ───────────────────────────────────────────────────────────────

    private static int executeTriggerRandom(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Game selection and the already-running check are left to triggerGame; only its boolean
        // result is used here.
        boolean started = ChatGameManager.triggerGame();
        if (started) {
            player.sendSystemMessage(Component.literal("§6[Chat Games] §aTriggered a random chat game."));
        } else {
            player.sendSystemMessage(Component.literal("§c[Chat Games] Could not trigger a game (none active, no variants, or a game is already running)."));
        }
        // The command result is 1 when a game started and 0 otherwise.
        return started ? 1 : 0;
    }

    private static int executeTriggerSpecific(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Lower-cased here too, so the id passed to triggerSpecificGame has the same form as the
        // stored key.
        String id = StringArgumentType.getString(ctx, "id").toLowerCase();
        ChatGame game = getGame(id);
        if (game == null) {
            player.sendSystemMessage(Component.literal("§cGame '" + id + "' not found."));
            return 0;
        }
        // A game with no variants is refused here, before the manager is asked.
        if (game.variants.isEmpty()) {
            player.sendSystemMessage(Component.literal("§cGame '" + id + "' has no variants defined."));
            return 0;
        }
        boolean started = ChatGameManager.triggerSpecificGame(id);
        if (started) {
            player.sendSystemMessage(Component.literal("§6[Chat Games] §aForced game '§e" + id + "§a'."));
        } else {
            player.sendSystemMessage(Component.literal("§c[Chat Games] Could not start '§e" + id + "§c' — a game may already be running."));
        }
        return started ? 1 : 0;
    }

    private static int executeTriggerSpecificVariant(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "id").toLowerCase();
        // The variant name is passed exactly as typed, without lower-casing, to
        // triggerSpecificGameVariant.
        String variantName = StringArgumentType.getString(ctx, "variant");
        ChatGame game = getGame(id);
        if (game == null) {
            player.sendSystemMessage(Component.literal("§cGame '" + id + "' not found."));
            return 0;
        }
        // Unlike the plain specific trigger there is no empty-variants check here; a missing
        // variant and a running game both come back as false.
        boolean started = ChatGameManager.triggerSpecificGameVariant(id, variantName);
        if (started) {
            player.sendSystemMessage(Component.literal("§6[Chat Games] §aForced game '§e" + id + "§a' variant '§e" + variantName + "§a'."));
        } else {
            player.sendSystemMessage(Component.literal("§c[Chat Games] Could not start — variant '§e" + variantName + "§c' not found, or a game is already running."));
        }
        return started ? 1 : 0;
    }

    // ── reload ────────────────────────────────────────────────────────────────

    private static int executeReload(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Reloads everything first, then schedules the next automatic game from the freshly loaded
        // state.
        ChatGameManager.loadAll(ctx.getSource().getServer());
        ChatGameManager.scheduleNextGame();
        player.sendSystemMessage(Component.literal("§6[Chat Games] §aAll chat game configs reloaded."));
        return 1;
    }

    // ── variant: list ─────────────────────────────────────────────────────────

    private static int executeVarList(CommandContext<CommandSourceStack> ctx, String id, int page) throws CommandSyntaxException {
        // Shows one page of variants with their answers, var values and edit buttons. Every
        // variant handler ends by returning through this method.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ChatGame game = getGame(id);
        if (game == null) {
            player.sendSystemMessage(Component.literal("§cGame '" + id + "' not found."));
            return 0;
        }

        // Extract the var IDs from the game's GameMessage
        List<String> expectedVarIds = extractVarIds(game.gameMessage);

        // The page size of 5 is repeated as a literal in the add, remove, edit and setvars
        // handlers when they work out which page to reopen, so a change here must be made there
        // too.
        int pageSize = 5;
        int total = game.variants.size();
        // Example: 12 variants give ceil(12/5.0) = 3 pages; 0 variants still give 1 page, so an
        // empty list still renders.
        int maxPages = Math.max(1, (int) Math.ceil(total / (double) pageSize));
        // The requested page is clamped into 1..maxPages, so asking for page 7 of 3 shows page 3.
        page = Math.max(1, Math.min(page, maxPages));

        player.sendSystemMessage(Component.literal("§6§m====================================="));
        player.sendSystemMessage(Component.literal("§e§l Variants: §f" + game.id
                + " §7(Page " + page + "/" + maxPages + ")  "
                + (expectedVarIds.isEmpty() ? "§cNo {varN} in GameMessage"
                : "§7Vars: §e" + String.join("§7, §e", expectedVarIds))));

        // Example: page 3 of 12 variants gives start 10 and end min(15, 12) = 12, so rows 10 and
        // 11 are shown.
        int start = (page - 1) * pageSize;
        int end = Math.min(start + pageSize, total);
        for (int i = start; i < end; i++) {
            // i is the absolute index into game.variants, and it is the index the Remove, Edit
            // Vars and Edit buttons send back.
            ChatGameVariant v = game.variants.get(i);

            // Row: index + name + answer + remove
            var header = Component.literal("§8[" + i + "] §b" + v.name + " §7→ §a" + v.answer + " ")
                    .append(Component.literal("§8[§cRemove§8]").withStyle(Style.EMPTY
                            .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                    "/eca _gcinternal varremove " + game.id + " " + i))));
            player.sendSystemMessage(header);

            // Show current var values + edit button if the game has {varN} placeholders
            if (!expectedVarIds.isEmpty()) {
                // Build a map of varId → current value from the variant (case-insensitive)
                Map<String, String> currentVarMap = new HashMap<>();
                // Keys are lower-cased to match the lower-cased ids from extractVarIds; a null
                // vars list simply leaves every var unset.
                if (v.vars != null) {
                    v.vars.forEach(e -> currentVarMap.put(e.id.toLowerCase(), e.value));
                }

                // A var with no entry shows as <not set>, but an entry holding an empty string, as
                // varadd creates, shows as an empty value.
                String varDisplay = expectedVarIds.stream()
                        .map(vid -> "§e" + vid + "§7=§f" + currentVarMap.getOrDefault(vid, "§c<not set>"))
                        .collect(Collectors.joining("§7, "));

                // Suggest string pre-fills current values (or placeholders for unset ones)
                String suggestVals = expectedVarIds.stream()
                        .map(vid -> currentVarMap.getOrDefault(vid, "<" + vid + ">"))
                        .collect(Collectors.joining("||"));

                // Edit Vars suggests varsetvars with the current values already filled in.
                // Example: var1=5 and no entry for var2 give '5||<var2>'.
                var varsLine = Component.literal("   §7Vars: " + varDisplay + " ")
                        .append(Component.literal("§8[§eEdit Vars§8]").withStyle(Style.EMPTY
                                .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                        "/eca _gcinternal varsetvars " + game.id + " " + i + " " + suggestVals))));
                player.sendSystemMessage(varsLine);
            }

            // Answer edit button
            player.sendSystemMessage(Component.literal("   §7Answer: §a" + v.answer + " ")
                    .append(Component.literal("§8[§eEdit§8]").withStyle(Style.EMPTY
                            .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                    "/eca _gcinternal varedit " + game.id + " " + i + " answer ")))));
        }

        player.sendSystemMessage(Component.literal(""));
        // nav starts empty and gets a Prev or Next button only when that page exists.
        var nav = Component.literal("");
        if (page > 1) {
            nav.append(Component.literal("§8[§6< Prev§8] ").withStyle(Style.EMPTY
                    .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                            "/eca _gcinternal varlist " + game.id + " " + (page - 1)))));
        }
        if (page < maxPages) {
            nav.append(Component.literal("§8[§6Next >§8] ").withStyle(Style.EMPTY
                    .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                            "/eca _gcinternal varlist " + game.id + " " + (page + 1)))));
        }
        // On a single page no button is added, the text stays empty, and the line is not sent.
        if (!nav.getString().isEmpty()) player.sendSystemMessage(nav);

        // Hint lists the var placeholders separated by || if vars exist
        String varHint = expectedVarIds.isEmpty() ? ""
                : " §7(then set: " + expectedVarIds.stream()
                        .map(v -> "<" + v + ">")
                        .collect(Collectors.joining("||")) + ")";

        // The Add button suggests a template in which the variant name is one word and everything
        // after it becomes the answer; the hint lists the placeholders to fill next with
        // varsetvars.
        player.sendSystemMessage(Component.literal("§8[§a+ Add Variant§8]").withStyle(Style.EMPTY
                        .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/eca _gcinternal varadd " + game.id + " <Name> <Answer>")))
                .append(Component.literal(varHint)).append(Component.literal("  "))
                .append(Component.literal("§8[§bBack to Setup§8]").withStyle(Style.EMPTY
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                "/eca games setup " + game.id)))));

        player.sendSystemMessage(Component.literal("§6§m====================================="));
        return 1;
    }

    // ── variant: add ──────────────────────────────────────────────────────────

    private static int executeVarAdd(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Appends a new variant, saves the game, and opens the page where the variant landed.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "id");
        String variantName = StringArgumentType.getString(ctx, "variantName");
        String answer = StringArgumentType.getString(ctx, "answer");

        ChatGame game = getGame(id);
        if (game == null) {
            player.sendSystemMessage(Component.literal("§cGame '" + id + "' not found."));
            return 0;
        }

        // Auto-detect {varN} placeholders from GameMessage and create empty entries
        List<String> varIds = extractVarIds(game.gameMessage);
        // The new variant gets one var entry per placeholder, in order of first appearance and
        // with an empty value, so the list shows them and varsetvars can fill them.
        ChatGameVariant v = new ChatGameVariant();
        v.name = variantName;
        v.answer = answer;
        v.vars = new ArrayList<>();
        for (String varId : varIds) {
            ChatGameVarEntry entry = new ChatGameVarEntry();
            entry.id = varId;
            entry.value = "";
            v.vars.add(entry);
        }

        // The variant is always appended, so its index is the last one in the list.
        game.variants.add(v);
        ChatGameManager.saveGame(ctx.getSource().getServer(), game);

        // Example: with 6 variants the new one has index 5, and lastPage is ceil(6/5.0) = 2, the
        // page that holds index 5.
        int newIndex = game.variants.size() - 1;
        int lastPage = (int) Math.ceil((double) game.variants.size() / 5);
        // When the message has placeholders, a Set Vars button pre-fills varsetvars with this
        // index and one <varN> slot per placeholder.
        if (!varIds.isEmpty()) {
            String suggestVals = varIds.stream().map(vid -> "<" + vid + ">").collect(Collectors.joining("||"));
            player.sendSystemMessage(Component.literal("§aVariant '" + variantName + "' created! Now set its vars:"));
            player.sendSystemMessage(Component.literal("§7Click to fill in each var value separated by §e||§7:\n")
                    .append(Component.literal("§8[§eSet Vars§8]").withStyle(Style.EMPTY
                            .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                    "/eca _gcinternal varsetvars " + game.id + " " + newIndex + " " + suggestVals)))));
        } else {
            player.sendSystemMessage(Component.literal("§aVariant '" + variantName + "' added to " + game.id + "."));
        }
        return executeVarList(ctx, game.id, lastPage);
    }

    // ── variant: remove ───────────────────────────────────────────────────────

    private static int executeVarRemove(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Removes the variant at an absolute index, saves, and reopens the list near where it was.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "id");
        int index = IntegerArgumentType.getInteger(ctx, "index");

        ChatGame game = getGame(id);
        // An unknown game returns 0 without any message.
        if (game == null) return 0;

        // The argument is already at least 0; the upper bound is checked against the current size,
        // which may have changed since the button was drawn.
        if (index < 0 || index >= game.variants.size()) {
            player.sendSystemMessage(Component.literal("§cInvalid variant index."));
            return 0;
        }

        // Removing shifts every later variant down by one, so the redrawn page's buttons carry the
        // new indices.
        game.variants.remove(index);
        ChatGameManager.saveGame(ctx.getSource().getServer(), game);

        // Example: removing index 7 reopens page 7/5+1 = 2; if that page no longer exists,
        // executeVarList clamps it to the last one.
        int page = Math.max(1, index / 5 + 1);
        return executeVarList(ctx, game.id, page);
    }

    // ── variant: edit answer ──────────────────────────────────────────────────

    private static int executeVarEditAnswer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Replaces only the answer of one variant; its name and vars stay as they were.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "id");
        int index = IntegerArgumentType.getInteger(ctx, "index");
        String value = StringArgumentType.getString(ctx, "value");

        ChatGame game = getGame(id);
        if (game == null) return 0;

        if (index < 0 || index >= game.variants.size()) {
            player.sendSystemMessage(Component.literal("§cInvalid variant index."));
            return 0;
        }

        game.variants.get(index).answer = value;
        ChatGameManager.saveGame(ctx.getSource().getServer(), game);
        // Integer division maps index 4 to page 1 and index 5 to page 2, matching the five-row
        // pages of executeVarList.
        int page = index / 5 + 1;
        return executeVarList(ctx, game.id, page);
    }

    // ── helpers ───────────────────────────────────────────────────────────────

    private static MutableComponent suggest(String label, String value, String id, String prop) {
        // Builds one setup row. SUGGEST_COMMAND leaves the value for the admin to type, and the
        // trailing space puts the cursor after the property key.
        return Component.literal("§7" + label + ": §a" + value + " ")
                .append(Component.literal("§8[§eEdit§8]").withStyle(Style.EMPTY
                        .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/eca _gcinternal edit " + id + " " + prop + " "))));
    }

    private static ChatGame getGame(String id) {
        // All lookups in this class go through this lower-casing, so an id typed in any case
        // reaches the same map key.
        id = id.toLowerCase();
        return ChatGameManager.getGames().get(id);
    }

    // ── variant: set vars from || separated value ─────────────────────────────

    /**
     * Sets var values on a variant by accepting all values separated by {@code ||}.
     * The values are matched by position to the {varN} placeholders found in
     * the game's GameMessage (in order of first appearance).
     *
     * Example: for game msg "What is {var1} plus {var2}?"
     *   /eca _gcinternal varsetvars the-math 0 5||3
     *   → var1=5, var2=3
     */
    private static int executeVarSetVars(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "id");
        int index = IntegerArgumentType.getInteger(ctx, "index");
        String rawValues = StringArgumentType.getString(ctx, "values");

        ChatGame game = getGame(id);
        if (game == null) {
            player.sendSystemMessage(Component.literal("§cGame '" + id + "' not found."));
            return 0;
        }
        if (index < 0 || index >= game.variants.size()) {
            player.sendSystemMessage(Component.literal("§cInvalid variant index."));
            return 0;
        }

        // Placeholders are read again from the current GameMessage, so the order used here is the
        // same order varlist and varadd show.
        List<String> varIds = extractVarIds(game.gameMessage);
        if (varIds.isEmpty()) {
            player.sendSystemMessage(Component.literal("§cThis game has no {varN} placeholders in its GameMessage."));
            return 0;
        }

        // The -1 limit keeps trailing empty parts: '5||' splits into ['5', ''] and counts as two
        // values, while the default split would drop the empty one.
        String[] parts = rawValues.split("\\|\\|", -1);
        // The count must equal the number of placeholders exactly; otherwise nothing changes and a
        // usage line with <varN> slots is shown.
        if (parts.length != varIds.size()) {
            String example = varIds.stream().map(v -> "<" + v + ">").collect(Collectors.joining("||"));
            player.sendSystemMessage(Component.literal("§cExpected §e" + varIds.size() + " §cvalue(s) separated by §e||§c. Example:"));
            player.sendSystemMessage(Component.literal("§7/eca _gcinternal varsetvars " + game.id + " " + index + " §e" + example));
            return 0;
        }

        ChatGameVariant variant = game.variants.get(index);
        // The vars list is replaced, not merged, so entries for placeholders no longer in
        // GameMessage are dropped.
        variant.vars = new ArrayList<>();
        for (int i = 0; i < varIds.size(); i++) {
            ChatGameVarEntry entry = new ChatGameVarEntry();
            entry.id = varIds.get(i);
            // Each value is trimmed, so '5 || 3' stores '5' and '3'.
            entry.value = parts[i].trim();
            variant.vars.add(entry);
        }

        ChatGameManager.saveGame(ctx.getSource().getServer(), game);
        // The preview passes the template and the updated variant to ChatGameManager.buildMessage
        // and sends its result as chat text.
        String preview = ChatGameManager.buildMessage(game.gameMessage, variant);
        player.sendSystemMessage(Component.literal("§aVars saved! Preview: §r" + preview));
        int page = index / 5 + 1;
        return executeVarList(ctx, game.id, page);
    }

    /**
     * Extracts ordered, deduplicated, lower-cased var IDs (e.g. "var1", "var2") from
     * {...} placeholders in the given game message template.
     */
    private static List<String> extractVarIds(String gameMessage) {
        List<String> ids = new ArrayList<>();
        // A null or empty message gives an empty list, which every caller treats as a game without
        // vars.
        if (gameMessage == null || gameMessage.isEmpty()) return ids;
        // The pattern captures any text between braces, not only varN, so '{Name}' yields 'name'.
        // Example: 'What is {var1} plus {VAR1} and {var2}?' gives [var1, var2].
        Matcher m = Pattern.compile("\\{([^}]+)}").matcher(gameMessage);
        while (m.find()) {
            String vid = m.group(1).toLowerCase();
            // Lower-casing before the contains check is what merges repeats written in different
            // case; the first appearance fixes the position.
            if (!ids.contains(vid)) ids.add(vid);
        }
        return ids;
    }
}
