/*
 * Registers the admin-only "npc" subcommand tree for shop NPCs and carries out each branch against
 * NpcManager and ShopNpc. The register method attaches the tree built by registerNpcCommands to a
 * caller-supplied root, and Brigadier then routes each parsed input to one of the execute
 * handlers. Those handlers look the NPC up by its id or by the player's line of sight, change one
 * ShopNpc field, call NpcManager.save, and for changes other than the GUI id call
 * respawnNpcEntity, in that order. Tab completion reads live data from NpcManager, the admin shop
 * categories and the game registries, so suggestions follow whatever state exists when the player
 * types.
 */
package com.ralrenix.jakeseconomyplus.commands.admin;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralrenix.jakeseconomyplus.Permissions;
import com.ralrenix.jakeseconomyplus.npcs.NpcManager;
import com.ralrenix.jakeseconomyplus.npcs.ShopNpc;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds only static Brigadier wiring and handlers; every handler returns 1 on success and 0 on a
 * reported failure, which Brigadier passes on as the command result.
 */
public class NpcAdminCommands {

    /**
     * Attaches the npc subtree under an existing root literal, so the full command path depends on
     * the root the caller passes in.
     */
    public static void register(LiteralArgumentBuilder<CommandSourceStack> root) {
        root.then(registerNpcCommands());
    }

    /**
     * Builds the tree with one requires check on the npc literal, so the Permissions.admin
     * predicate gates every subcommand below it at once. The "type" and "mob" literals route to
     * the same two handlers and are aliases. Arguments parsed with greedyString take the rest of
     * the input, so guiId and nameTag can hold spaces and must stay the last argument in their
     * branch. The list page argument is bounded to 1..100 by the parser itself.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> registerNpcCommands() {
        return Commands.literal("npc")
                .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin.economy", "jakeseconomyplus.admin.economy"))
                .then(Commands.literal("spawn")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(NpcAdminCommands::executeSpawnWithDefault)
                                .then(Commands.argument("guiId", StringArgumentType.greedyString())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(getShopGuiIdSuggestions(), b))
                                        .executes(NpcAdminCommands::executeSpawn)
                                )
                        )
                )
                .then(Commands.literal("remove")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(getNpcIdSuggestions(), b))
                                .executes(NpcAdminCommands::executeRemove)
                        )
                )
                .then(Commands.literal("move")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(getNpcIdSuggestions(), b))
                                .executes(NpcAdminCommands::executeMove)
                        )
                )
                .then(Commands.literal("get")
                        .executes(NpcAdminCommands::executeGet)
                )
                .then(Commands.literal("edit")
                        .executes(NpcAdminCommands::executeEditTargetted)
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(getNpcIdSuggestions(), b))
                                .executes(NpcAdminCommands::executeEditId)
                                .then(Commands.literal("gui")
                                        .executes(NpcAdminCommands::executeEditGuiIdInfo)
                                        .then(Commands.argument("guiId", StringArgumentType.greedyString())
                                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(getShopGuiIdSuggestions(), b))
                                                .executes(NpcAdminCommands::executeEditGuiId)
                                        )
                                )
                                .then(Commands.literal("type")
                                        .executes(NpcAdminCommands::executeEditTypeInfo)
                                        .then(Commands.argument("entityType", StringArgumentType.word())
                                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(getEntityTypeSuggestions(), b))
                                                .executes(NpcAdminCommands::executeEditType)
                                        )
                                )
                                .then(Commands.literal("mob")
                                        .executes(NpcAdminCommands::executeEditTypeInfo)
                                        .then(Commands.argument("entityType", StringArgumentType.word())
                                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(getEntityTypeSuggestions(), b))
                                                .executes(NpcAdminCommands::executeEditType)
                                        )
                                )
                                .then(Commands.literal("name")
                                        .executes(NpcAdminCommands::executeEditNameInfo)
                                        .then(Commands.argument("nameTag", StringArgumentType.greedyString())
                                                .executes(NpcAdminCommands::executeEditName)
                                        )
                                )
                                .then(Commands.literal("baby")
                                        .executes(NpcAdminCommands::executeEditBabyToggle)
                                        .then(Commands.argument("babyState", StringArgumentType.word())
                                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(getBabySuggestions(), b))
                                                .executes(NpcAdminCommands::executeEditBaby)
                                        )
                                )
                                .then(Commands.literal("variant")
                                        .executes(NpcAdminCommands::executeEditVariantInfo)
                                        .then(Commands.argument("variant", StringArgumentType.word())
                                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(getVariantSuggestions(ctx), b))
                                                .executes(NpcAdminCommands::executeEditVariant)
                                        )
                                )
                                .then(Commands.literal("profession")
                                        .executes(NpcAdminCommands::executeEditProfessionInfo)
                                        .then(Commands.argument("profession", StringArgumentType.word())
                                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(getProfessionSuggestions(), b))
                                                .executes(NpcAdminCommands::executeEditProfession)
                                        )
                                )
                        )
                )
                .then(Commands.literal("list")
                        .executes(ctx -> executeList(ctx, 1))
                        .then(Commands.argument("page", IntegerArgumentType.integer(1, 100))
                                .executes(ctx -> executeList(ctx, IntegerArgumentType.getInteger(ctx, "page")))
                        )
                )
                .then(Commands.literal("tp")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(getNpcIdSuggestions(), b))
                                .executes(NpcAdminCommands::executeTp)
                        )
                );
    }

    /**
     * Offers the ids of all NPCs that NpcManager holds when the player types, so ids created or
     * removed during play show up straight away.
     */
    private static List<String> getNpcIdSuggestions() {
        return NpcManager.getNpcs().stream().map(ShopNpc::getId).toList();
    }

    /**
     * Starts from three fixed GUI ids and adds each admin shop category id that is not already in
     * the list. A category named "main" is therefore not suggested twice; the contains check is a
     * linear scan, which is fine for the small list involved.
     */
    private static List<String> getShopGuiIdSuggestions() {
        List<String> list = new ArrayList<>(List.of("main", "categories", "all"));
        for (com.ralrenix.jakeseconomyplus.adminshops.AdminShopCategory c : com.ralrenix.jakeseconomyplus.adminshops.AdminShopManager.getCategories()) {
            if (!list.contains(c.id)) {
                list.add(c.id);
            }
        }
        return list;
    }

    private static List<String> getEntityTypeSuggestions() {
        List<String> list = new ArrayList<>();
        // Walks every registered entity key but keeps only types whose canSummon returns true, and
        // suggests just the path part of each key, so the namespace is dropped from the
        // suggestion.
        for (net.minecraft.resources.ResourceLocation loc : net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.keySet()) {
            net.minecraft.world.entity.EntityType<?> type = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.get(loc);
            if (type != null && type.canSummon()) {
                list.add(loc.getPath());
            }
        }
        return list;
    }

    /**
     * These three words match what executeEditBaby reads; other input is still accepted by the
     * word parser and handled there.
     */
    private static List<String> getBabySuggestions() {
        return List.of("true", "false", "toggle");
    }

    /**
     * Chooses variant suggestions from the entity type of the NPC named in the id argument, which
     * is read from the partly parsed context.
     */
    private static List<String> getVariantSuggestions(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) {
        String id = null;
        // getString throws when the id argument is not in the context, so the exception is
        // swallowed and id stays null, which leads to the villager fallback below.
        try {
            id = StringArgumentType.getString(ctx, "id");
        } catch (Exception ignored) {
        }

        ShopNpc npc = id != null ? NpcManager.getNpcById(id) : null;
        // With no id or an unknown id the suggestions fall back to villager types. Because the
        // test is a substring match, a type such as "zombie_villager" also takes the registry
        // branch.
        String entityType = npc != null ? npc.getEntityType().toLowerCase() : "villager";

        if (entityType.contains("villager")) {
            List<String> list = new ArrayList<>();
            // Lists the path of each registered villager type key, so namespaces are dropped here
            // as well.
            for (net.minecraft.resources.ResourceLocation loc : net.minecraft.core.registries.BuiltInRegistries.VILLAGER_TYPE.keySet()) {
                list.add(loc.getPath());
            }
            return list;
        } else {
            // Any NPC whose type does not contain "villager" gets this fixed list of seven names
            // instead of registry data.
            return List.of("plains", "desert", "taiga", "savanna", "snow", "swamp", "jungle");
        }
    }

    /**
     * Suggests the path of every registered villager profession key; the suggestions do not depend
     * on the NPC's current mob type.
     */
    private static List<String> getProfessionSuggestions() {
        List<String> list = new ArrayList<>();
        for (net.minecraft.resources.ResourceLocation loc : net.minecraft.core.registries.BuiltInRegistries.VILLAGER_PROFESSION.keySet()) {
            list.add(loc.getPath());
        }
        return list;
    }

    /**
     * Handles "spawn <id>" with no GUI argument by linking the new NPC to the "main" GUI id.
     */
    private static int executeSpawnWithDefault(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return executeSpawnInternal(ctx, "main");
    }

    private static int executeSpawn(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String guiId = StringArgumentType.getString(ctx, "guiId");
        return executeSpawnInternal(ctx, guiId);
    }

    /**
     * Shared spawn path. getPlayerOrException throws CommandSyntaxException when the source is not
     * a player, such as the console, because the NPC needs the player for spawnNpc.
     */
    private static int executeSpawnInternal(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx, String guiId) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "id");

        // Checks for an id clash before spawning, so an existing NPC is never replaced and
        // spawnNpc is only reached with an unused id.
        ShopNpc existing = NpcManager.getNpcById(id);
        if (existing != null) {
            ctx.getSource().sendFailure(Component.literal("§cA Shop NPC with ID '" + id + "' already exists!"));
            return 0;
        }

        // A null result from spawnNpc is reported as a failure. On success the message shows
        // npc.getGuiId() as stored on the new NPC rather than the raw argument.
        ShopNpc npc = NpcManager.spawnNpc(ctx.getSource().getServer(), player, id, guiId);
        if (npc != null) {
            // Passing true to sendSuccess also sends the feedback to other operators and the
            // server log, which this class does for each change to stored NPC data.
            ctx.getSource().sendSuccess(() -> Component.literal("§aSuccessfully spawned Shop NPC '§e" + id + "§a' (Linked GUI: §e" + npc.getGuiId() + "§a)."), true);
            return 1;
        } else {
            ctx.getSource().sendFailure(Component.literal("§cFailed to spawn Shop NPC."));
            return 0;
        }
    }

    /**
     * Needs no player, so this branch also works from the console; the boolean from removeNpc
     * alone decides between the success and the not-found message.
     */
    private static int executeRemove(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");

        if (NpcManager.removeNpc(ctx.getSource().getServer(), id)) {
            ctx.getSource().sendSuccess(() -> Component.literal("§aRemoved Shop NPC '§e" + id + "§a'."), true);
            return 1;
        } else {
            ctx.getSource().sendFailure(Component.literal("§cNo Shop NPC found with ID '" + id + "'."));
            return 0;
        }
    }

    /**
     * Passes the executing player to moveNpc, so a console source fails before any lookup. A false
     * result is reported as "not found", whatever the reason inside moveNpc.
     */
    private static int executeMove(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "id");

        if (NpcManager.moveNpc(ctx.getSource().getServer(), player, id)) {
            ctx.getSource().sendSuccess(() -> Component.literal("§aMoved Shop NPC '§e" + id + "§a' to your position."), true);
            return 1;
        } else {
            ctx.getSource().sendFailure(Component.literal("§cNo Shop NPC found with ID '" + id + "'."));
            return 0;
        }
    }

    /**
     * Reports the NPC that getNpcTargetted returns for the player; the feedback is not broadcast
     * because nothing changes.
     */
    private static int executeGet(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();

        ShopNpc target = NpcManager.getNpcTargetted(player);
        if (target != null) {
            ctx.getSource().sendSuccess(() -> Component.literal("§aTargetted Shop NPC ID: §e" + target.getId() + " §7(Linked GUI: §e" + target.getGuiId() + "§7, Mob: §e" + target.getEntityType() + "§7)"), false);
            return 1;
        } else {
            ctx.getSource().sendFailure(Component.literal("§cNo Shop NPC targetted in line of sight."));
            return 0;
        }
    }

    /**
     * Handles bare "edit" by using the NPC in the player's line of sight. The failure message
     * includes the id-based usage so console users or players without a target know the other
     * form.
     */
    private static int executeEditTargetted(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ShopNpc target = NpcManager.getNpcTargetted(player);
        if (target != null) {
            return sendEditMenu(ctx, target);
        } else {
            ctx.getSource().sendFailure(Component.literal("§cNo Shop NPC targetted in line of sight. Usage: /eca npc edit <id>"));
            return 0;
        }
    }

    /**
     * Handles "edit <id>" without a field: it resolves the NPC by id and shows the same menu as
     * the targeted form.
     */
    private static int executeEditId(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        ShopNpc npc = NpcManager.getNpcById(id);
        if (npc == null) {
            ctx.getSource().sendFailure(Component.literal("§cNo Shop NPC found with ID '" + id + "'."));
            return 0;
        }
        return sendEditMenu(ctx, npc);
    }

    /**
     * Sends a chat menu of clickable rows built from the NPC's current values. Each row is a
     * MutableComponent built before the sendSuccess call; the supplier lambda just returns it, and
     * the row variables are not reassigned, which keeps them usable inside the lambdas.
     */
    private static int sendEditMenu(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx, ShopNpc npc) {
        String id = npc.getId();
        ctx.getSource().sendSuccess(() -> Component.literal("§e=== Shop NPC Edit: §6" + id + " §e==="), false);

        // Row 1: Name Tag
        MutableComponent nameComp = Component.literal("§7Name Tag: §f" + npc.getNameTag() + " ")
                .append(Component.literal("§a[Edit Name]")
                        .withStyle(s -> s.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/eca npc edit " + id + " name " + npc.getNameTag()))
                                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Click to edit Name Tag")))));
        ctx.getSource().sendSuccess(() -> nameComp, false);

        // Row 2: GUI ID
        MutableComponent guiComp = Component.literal("§7GUI ID: §f" + npc.getGuiId() + " ")
                .append(Component.literal("§a[Edit GUI]")
                        .withStyle(s -> s.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/eca npc edit " + id + " gui " + npc.getGuiId()))
                                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Click to edit linked GUI ID")))));
        ctx.getSource().sendSuccess(() -> guiComp, false);

        // Row 3: Mob Type
        MutableComponent mobComp = Component.literal("§7Mob Type: §f" + npc.getEntityType() + " ")
                .append(Component.literal("§a[Edit Mob]")
                        .withStyle(s -> s.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/eca npc edit " + id + " mob " + npc.getEntityType()))
                                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Click to edit Mob / Entity Type")))));
        ctx.getSource().sendSuccess(() -> mobComp, false);

        // A type written with a colon counts as non-vanilla here. For example "villager" shows all
        // six rows, "zombie" shows four, and "somemod:thing" shows only the first three.
        String entityType = npc.getEntityType().toLowerCase();
        boolean isVanilla = !entityType.contains(":");

        if (isVanilla) {
            // Row 4: Baby Status
            MutableComponent babyComp = Component.literal("§7Baby Status: §f" + npc.isBaby() + " ")
                    .append(Component.literal("§a[Toggle Baby]")
                            .withStyle(s -> s.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/eca npc edit " + id + " baby toggle"))
                                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Click to toggle Baby status")))));
            ctx.getSource().sendSuccess(() -> babyComp, false);

            // The variant and profession rows appear only when the lowercased type contains
            // "villager", matching the substring test in getVariantSuggestions.
            if (entityType.contains("villager")) {
                // Row 5: Villager Variant
                MutableComponent varComp = Component.literal("§7Villager Variant: §f" + npc.getVariant() + " ")
                        .append(Component.literal("§a[Edit Variant]")
                                .withStyle(s -> s.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/eca npc edit " + id + " variant " + npc.getVariant()))
                                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Click to edit Villager Variant")))));
                ctx.getSource().sendSuccess(() -> varComp, false);

                // Row 6: Villager Profession
                MutableComponent profComp = Component.literal("§7Profession: §f" + npc.getProfession() + " ")
                        .append(Component.literal("§a[Edit Profession]")
                                .withStyle(s -> s.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/eca npc edit " + id + " profession " + npc.getProfession()))
                                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Click to edit Villager Profession")))));
                ctx.getSource().sendSuccess(() -> profComp, false);
            }
        }

        // The menu always reports success once the NPC is resolved, however many rows were sent.
        return 1;
    }

    /**
     * Handles "name" with no value by showing the stored name tag without changing anything.
     */
    private static int executeEditNameInfo(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        ShopNpc npc = NpcManager.getNpcById(id);
        if (npc == null) {
            ctx.getSource().sendFailure(Component.literal("§cNo Shop NPC found with ID '" + id + "'."));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.literal("§7Current Name Tag for '§e" + id + "§7': §f" + npc.getNameTag()), false);
        return 1;
    }

    /**
     * Stores the greedy nameTag text as typed, persists through save, then calls respawnNpcEntity
     * with the updated NPC.
     */
    private static int executeEditName(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        String nameTag = StringArgumentType.getString(ctx, "nameTag");
        ShopNpc npc = NpcManager.getNpcById(id);
        if (npc == null) {
            ctx.getSource().sendFailure(Component.literal("§cNo Shop NPC found with ID '" + id + "'."));
            return 0;
        }
        npc.setNameTag(nameTag);
        NpcManager.save(ctx.getSource().getServer());
        NpcManager.respawnNpcEntity(ctx.getSource().getServer(), npc);
        // Only the feedback replaces '&' with '§', so for "&6Trader" the stored value keeps "&6"
        // while the message shows it as a colour code.
        ctx.getSource().sendSuccess(() -> Component.literal("§aUpdated Name Tag for Shop NPC '§e" + id + "§a' to '" + nameTag.replace('&', '§') + "§a'."), true);
        return 1;
    }

    private static int executeEditTypeInfo(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        ShopNpc npc = NpcManager.getNpcById(id);
        if (npc == null) {
            ctx.getSource().sendFailure(Component.literal("§cNo Shop NPC found with ID '" + id + "'."));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.literal("§7Current Mob Type for '§e" + id + "§7': §f" + npc.getEntityType()), false);
        return 1;
    }

    /**
     * The entity type string is stored without any check against the registry, so any word the
     * parser accepts is saved and then used in respawnNpcEntity.
     */
    private static int executeEditType(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        String entityType = StringArgumentType.getString(ctx, "entityType");
        ShopNpc npc = NpcManager.getNpcById(id);
        if (npc == null) {
            ctx.getSource().sendFailure(Component.literal("§cNo Shop NPC found with ID '" + id + "'."));
            return 0;
        }
        // Save comes before respawn in every edit handler here, so the stored data has the new
        // value before the entity is handled.
        npc.setEntityType(entityType);
        NpcManager.save(ctx.getSource().getServer());
        NpcManager.respawnNpcEntity(ctx.getSource().getServer(), npc);
        ctx.getSource().sendSuccess(() -> Component.literal("§aUpdated Mob Type for Shop NPC '§e" + id + "§a' to '§e" + entityType + "§a'."), true);
        return 1;
    }

    private static int executeEditGuiIdInfo(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        ShopNpc npc = NpcManager.getNpcById(id);
        if (npc == null) {
            ctx.getSource().sendFailure(Component.literal("§cNo Shop NPC found with ID '" + id + "'."));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.literal("§7Current GUI ID for '§e" + id + "§7': §f" + npc.getGuiId()), false);
        return 1;
    }

    /**
     * Changes only the linked GUI id and saves it; unlike the other edit handlers it makes no
     * respawnNpcEntity call.
     */
    private static int executeEditGuiId(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        String guiId = StringArgumentType.getString(ctx, "guiId");
        ShopNpc npc = NpcManager.getNpcById(id);
        if (npc == null) {
            ctx.getSource().sendFailure(Component.literal("§cNo Shop NPC found with ID '" + id + "'."));
            return 0;
        }
        npc.setGuiId(guiId);
        NpcManager.save(ctx.getSource().getServer());
        ctx.getSource().sendSuccess(() -> Component.literal("§aUpdated Shop GUI ID for Shop NPC '§e" + id + "§a' to '§e" + guiId + "§a'."), true);
        return 1;
    }

    /**
     * Handles bare "baby" by flipping the stored flag; this is the same state change as "baby
     * toggle" in executeEditBaby.
     */
    private static int executeEditBabyToggle(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        ShopNpc npc = NpcManager.getNpcById(id);
        if (npc == null) {
            ctx.getSource().sendFailure(Component.literal("§cNo Shop NPC found with ID '" + id + "'."));
            return 0;
        }
        // The new state is kept in a local so the feedback lambda reports exactly the value that
        // was set.
        boolean newState = !npc.isBaby();
        npc.setBaby(newState);
        NpcManager.save(ctx.getSource().getServer());
        NpcManager.respawnNpcEntity(ctx.getSource().getServer(), npc);
        ctx.getSource().sendSuccess(() -> Component.literal("§aToggled Baby status for Shop NPC '§e" + id + "§a' to §e" + newState + "§a."), true);
        return 1;
    }

    private static int executeEditBaby(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        String stateStr = StringArgumentType.getString(ctx, "babyState");
        ShopNpc npc = NpcManager.getNpcById(id);
        if (npc == null) {
            ctx.getSource().sendFailure(Component.literal("§cNo Shop NPC found with ID '" + id + "'."));
            return 0;
        }
        // Only "true", or "toggle" while the NPC is not a baby, gives true, ignoring case.
        // "false", "toggle" on a baby and any other word, such as "yes", all set the flag to
        // false.
        boolean baby = stateStr.equalsIgnoreCase("true") || (stateStr.equalsIgnoreCase("toggle") && !npc.isBaby());
        npc.setBaby(baby);
        NpcManager.save(ctx.getSource().getServer());
        NpcManager.respawnNpcEntity(ctx.getSource().getServer(), npc);
        ctx.getSource().sendSuccess(() -> Component.literal("§aUpdated Baby status for Shop NPC '§e" + id + "§a' to §e" + baby + "§a."), true);
        return 1;
    }

    private static int executeEditVariantInfo(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        ShopNpc npc = NpcManager.getNpcById(id);
        if (npc == null) {
            ctx.getSource().sendFailure(Component.literal("§cNo Shop NPC found with ID '" + id + "'."));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.literal("§7Current Variant for '§e" + id + "§7': §f" + npc.getVariant()), false);
        return 1;
    }

    /**
     * The variant is stored as typed, so the registry-based suggestions are only a help and a
     * value outside them is still saved.
     */
    private static int executeEditVariant(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        String variant = StringArgumentType.getString(ctx, "variant");
        ShopNpc npc = NpcManager.getNpcById(id);
        if (npc == null) {
            ctx.getSource().sendFailure(Component.literal("§cNo Shop NPC found with ID '" + id + "'."));
            return 0;
        }
        npc.setVariant(variant);
        NpcManager.save(ctx.getSource().getServer());
        NpcManager.respawnNpcEntity(ctx.getSource().getServer(), npc);
        ctx.getSource().sendSuccess(() -> Component.literal("§aUpdated Variant for Shop NPC '§e" + id + "§a' to '§e" + variant + "§a'."), true);
        return 1;
    }

    private static int executeEditProfessionInfo(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        ShopNpc npc = NpcManager.getNpcById(id);
        if (npc == null) {
            ctx.getSource().sendFailure(Component.literal("§cNo Shop NPC found with ID '" + id + "'."));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.literal("§7Current Profession for '§e" + id + "§7': §f" + npc.getProfession()), false);
        return 1;
    }

    /**
     * Stores the profession as typed with no check against the profession registry, then saves and
     * respawns like the other visual edits.
     */
    private static int executeEditProfession(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        String profession = StringArgumentType.getString(ctx, "profession");
        ShopNpc npc = NpcManager.getNpcById(id);
        if (npc == null) {
            ctx.getSource().sendFailure(Component.literal("§cNo Shop NPC found with ID '" + id + "'."));
            return 0;
        }
        npc.setProfession(profession);
        NpcManager.save(ctx.getSource().getServer());
        NpcManager.respawnNpcEntity(ctx.getSource().getServer(), npc);
        ctx.getSource().sendSuccess(() -> Component.literal("§aUpdated Profession for Shop NPC '§e" + id + "§a' to '§e" + profession + "§a'."), true);
        return 1;
    }

    /**
     * Shows the NPCs from NpcManager five per page. An empty list is reported as success with a
     * message, so the page math below never divides into zero pages.
     */
    private static int executeList(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx, int page) {
        List<ShopNpc> npcs = NpcManager.getNpcs();
        if (npcs.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.literal("§eNo Shop NPCs registered."), false);
            return 1;
        }

        int pageSize = 5;
        // Rounds up so a partial last page counts; for example 12 NPCs give ceil(12 / 5.0) = 3
        // pages.
        int totalPages = (int) Math.ceil(npcs.size() / (double) pageSize);
        // The parser already keeps page within 1..100, so the lower clamp matters only for direct
        // calls. The upper clamp maps an out-of-range request, such as page 7 of 3, to the last
        // page.
        if (page < 1) page = 1;
        if (page > totalPages) page = totalPages;

        // A separate variable holds the final page number because page is reassigned above and a
        // lambda can only capture a value that is never reassigned.
        int currentPage = page;
        ctx.getSource().sendSuccess(() -> Component.literal("§e=== Shop NPCs (Page " + currentPage + "/" + totalPages + ") ==="), false);
        // Turns the page into a slice; page 3 of 12 NPCs gives start 10 and end min(15, 12) = 12,
        // so the last page shows two entries.
        int start = (page - 1) * pageSize;
        int end = Math.min(start + pageSize, npcs.size());

        for (int i = start; i < end; i++) {
            ShopNpc npc = npcs.get(i);
            // The Edit and Delete buttons both use SUGGEST_COMMAND, so removing an NPC still needs
            // the admin to press enter rather than happening on a single click.
            MutableComponent line = Component.literal("§7- §e" + npc.getId() + " §7(GUI: §e" + npc.getGuiId() + "§7, Mob: §e" + npc.getEntityType() + "§7) ")
                    .append(Component.literal("§a[Edit]")
                            .withStyle(s -> s.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/eca npc edit " + npc.getId()))
                                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Click to edit NPC")))))
                    .append(Component.literal(" "))
                    .append(Component.literal("§c[Delete]")
                            .withStyle(s -> s.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/eca npc remove " + npc.getId()))
                                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Click to remove NPC")))));
            ctx.getSource().sendSuccess(() -> line, false);
        }
        return 1;
    }

    /**
     * Teleports the player to the stored NPC coordinates and rotation. The target level is the
     * player's current dimension, because no dimension is read from the ShopNpc here.
     */
    private static int executeTp(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "id");
        ShopNpc npc = NpcManager.getNpcById(id);
        if (npc == null) {
            ctx.getSource().sendFailure(Component.literal("§cNo Shop NPC found with ID '" + id + "'."));
            return 0;
        }
        // getServer is called on the player, and getLevel looks up the server level for the
        // dimension the player is in right now.
        player.teleportTo(player.getServer().getLevel(player.level().dimension()), npc.getX(), npc.getY(), npc.getZ(), npc.getYaw(), npc.getPitch());
        ctx.getSource().sendSuccess(() -> Component.literal("§aTeleported to Shop NPC '§e" + id + "§a'."), true);
        return 1;
    }
}
