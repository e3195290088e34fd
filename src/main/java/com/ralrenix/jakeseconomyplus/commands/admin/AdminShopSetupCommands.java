/*
 * Builds the admin command tree under "economyadmin shop" and the chat menus that edit admin shop
 * categories and their items. Each handler looks up a category in the list returned by
 * AdminShopManager.getCategories() and changes that object or list in place. Most changes are
 * followed by AdminShopManager.saveShops to persist them. Menus are chat lines with click events
 * that fill in or run the hidden "_internal" subcommands, so the path is: category edit, then
 * editprop or edititems, then itemmenu, then edititemprop, setorder or deleteitem. Items are
 * addressed by their position in the category's item list, so every index is only valid for the
 * list as it was when the menu was printed.
 */
package com.ralrenix.jakeseconomyplus.commands.admin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralrenix.jakeseconomyplus.Permissions;
import com.ralrenix.jakeseconomyplus.adminshops.AdminShopCategory;
import com.ralrenix.jakeseconomyplus.adminshops.AdminShopManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;

/**
 * Holds only static handlers and helpers; the one piece of state they share is the category list
 * owned by AdminShopManager.
 */
public class AdminShopSetupCommands {

    /**
     * The permission check applies to the root literal, so every subcommand below, including the
     * click-only "_internal" ones, needs the same admin permission.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Category arguments are suggested from the live category list at the moment of typing, so
        // newly added categories show up without registering again.
        dispatcher.register(Commands.literal("economyadmin")
                .requires(src -> Permissions.admin(src, "jakeseconomyplus.admin", "jakeseconomyplus.admin"))
                .then(Commands.literal("shop")
                    // Category management
                    .then(Commands.literal("category")
                        .then(Commands.literal("edit")
                            .then(Commands.argument("category", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(AdminShopManager.getCategories().stream().map(c -> c.id), b))
                                .executes(AdminShopSetupCommands::executeCategoryEdit)))
                        .then(Commands.literal("add")
                            .then(Commands.argument("categoryid", StringArgumentType.word())
                                .executes(AdminShopSetupCommands::executeAddCategory)))
                        .then(Commands.literal("remove")
                            .then(Commands.argument("categoryid", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(AdminShopManager.getCategories().stream().map(c -> c.id), b))
                                .executes(AdminShopSetupCommands::executeRemoveCategoryPrompt))))
                    
                    .then(Commands.literal("additem")
                        .then(Commands.argument("category", StringArgumentType.word())
                            .suggests((ctx, b) -> SharedSuggestionProvider.suggest(AdminShopManager.getCategories().stream().map(c -> c.id), b))
                            .then(Commands.argument("buyprice", DoubleArgumentType.doubleArg(-1))
                                .then(Commands.argument("sellprice", DoubleArgumentType.doubleArg(-1))
                                    .executes(AdminShopSetupCommands::executeAddItemHand)
                                    .then(Commands.argument("itemid", StringArgumentType.greedyString())
                                        .suggests((ctx, b) -> {
                                            // Offers "hand" first, then every registered item key,
                                            // so the admin can either reuse the held stack or name
                                            // an item by its id.
                                            List<String> suggestions = new ArrayList<>();
                                            suggestions.add("hand");
                                            // Only the suggestion list uses the registry; the
                                            // typed itemid itself is never checked against it
                                            // before being stored.
                                            BuiltInRegistries.ITEM.keySet().forEach(rl -> suggestions.add(rl.toString()));
                                            return SharedSuggestionProvider.suggest(suggestions, b);
                                        })
                                        .executes(AdminShopSetupCommands::executeAddItemString))))))

                    // Hidden GUI Commands
                    .then(Commands.literal("_internal")
                        .then(Commands.literal("confirmremove")
                            .then(Commands.argument("categoryid", StringArgumentType.word())
                                .executes(AdminShopSetupCommands::executeConfirmRemoveCategory)))
                        .then(Commands.literal("editprop")
                            .then(Commands.argument("category", StringArgumentType.word())
                                .then(Commands.argument("prop", StringArgumentType.word())
                                    .then(Commands.argument("value", StringArgumentType.greedyString())
                                        .executes(AdminShopSetupCommands::executeEditProp)))))
                        .then(Commands.literal("edititems")
                            .then(Commands.argument("category", StringArgumentType.word())
                                .executes(AdminShopSetupCommands::executeEditItems)))
                        .then(Commands.literal("itemmenu")
                            .then(Commands.argument("category", StringArgumentType.word())
                                .then(Commands.argument("index", IntegerArgumentType.integer(0))
                                    .executes(AdminShopSetupCommands::executeItemMenu))))
                        .then(Commands.literal("edititemprop")
                            .then(Commands.argument("category", StringArgumentType.word())
                                .then(Commands.argument("index", IntegerArgumentType.integer(0))
                                    .then(Commands.argument("prop", StringArgumentType.word())
                                        .then(Commands.argument("value", StringArgumentType.greedyString())
                                            .executes(AdminShopSetupCommands::executeEditItemProp))))))
                        .then(Commands.literal("setorder")
                            .then(Commands.argument("category", StringArgumentType.word())
                                .then(Commands.argument("index", IntegerArgumentType.integer(0))
                                    .then(Commands.argument("neworder", IntegerArgumentType.integer(1))
                                        .executes(AdminShopSetupCommands::executeSetOrder)))))
                        .then(Commands.literal("deleteitem")
                            .then(Commands.argument("category", StringArgumentType.word())
                                .then(Commands.argument("index", IntegerArgumentType.integer(0))
                                    .executes(AdminShopSetupCommands::executeDeleteItem)))))
                )
        );
    }

    /**
     * Matches ids ignoring case and returns the first hit, or null when nothing matches; callers
     * treat null as "category not found". For example, "Tools" finds a category stored as "tools".
     */
    private static AdminShopCategory getCategory(String id) {
        return AdminShopManager.getCategories().stream().filter(c -> c.id.equalsIgnoreCase(id)).findFirst().orElse(null);
    }

    /**
     * Builds one property line whose [Edit] button pre-fills the chat box with the editprop
     * command for this category and property, ending in a space so the admin only types the new
     * value. The prop keys passed here must match the names executeEditProp compares against.
     */
    private static MutableComponent suggest(String label, String value, String id, String prop) {
        return Component.literal("§7" + label + ": §a" + value + " ")
            .append(Component.literal("§8[§eEdit§8]").withStyle(net.minecraft.network.chat.Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/eca shop _internal editprop " + id + " " + prop + " "))));
    }

    /**
     * Prints the category's properties with edit buttons and an Edit Items button; executeEditProp
     * and executeAddCategory call it again to show the result of a change.
     */
    private static int executeCategoryEdit(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "category");
        AdminShopCategory cat = getCategory(id);
        if (cat == null) {
            player.sendSystemMessage(Component.literal("§cCategory not found: " + id));
            return 0;
        }

        player.sendSystemMessage(Component.literal("§6§m====================================="));
        player.sendSystemMessage(Component.literal("§e§l Shop Category: §f" + cat.id));
        // Names and submessages are stored with '&' colour codes and only turned into '§' for
        // display, so edits keep the '&' form in storage.
        player.sendSystemMessage(suggest("Name", cat.name.replace('&', '§'), cat.id, "name"));
        player.sendSystemMessage(suggest("Icon", cat.icon != null ? cat.icon : "None", cat.id, "icon"));
        player.sendSystemMessage(suggest("Submessage", cat.submessage != null && !cat.submessage.isEmpty() ? cat.submessage.replace('&', '§') : "None", cat.id, "submessage"));
        // Booleans are shown as "true" or "false", which is the text the editprop handler parses
        // back.
        player.sendSystemMessage(suggest("Requires Permission", String.valueOf(cat.requiresPermission), cat.id, "requires_permission"));
        player.sendSystemMessage(suggest("Show If No Perm", String.valueOf(cat.showIfNoPermission), cat.id, "show_no_perm"));
        player.sendSystemMessage(Component.literal(""));
        
        // Unlike the property buttons, this one runs its command at once, because it needs no
        // further input.
        player.sendSystemMessage(Component.literal("§8[§bEdit Items§8]").withStyle(net.minecraft.network.chat.Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/eca shop _internal edititems " + cat.id))));
        player.sendSystemMessage(Component.literal("§6§m====================================="));
        return 1;
    }

    /**
     * Sets one category property from the text typed after an [Edit] click, saves, then reprints
     * the category menu. The player lookup throws for non-player sources before anything is
     * changed.
     */
    private static int executeEditProp(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "category");
        // Property names are lower-cased so "Name" and "name" both work; the value keeps its case
        // and spaces because it is a greedy string.
        String prop = StringArgumentType.getString(ctx, "prop").toLowerCase();
        String value = StringArgumentType.getString(ctx, "value");
        AdminShopCategory cat = getCategory(id);
        // A missing category returns 0 without any message.
        if (cat == null) return 0;

        // Boolean.parseBoolean yields true only for "true" in any case, so "yes" or "1" set the
        // flag to false. An unknown property name matches no branch, yet the shops are still saved
        // and the menu is still shown.
        if (prop.equals("name")) cat.name = value;
        else if (prop.equals("icon")) cat.icon = value;
        else if (prop.equals("submessage")) cat.submessage = value;
        else if (prop.equals("requires_permission")) cat.requiresPermission = Boolean.parseBoolean(value);
        else if (prop.equals("show_no_perm")) cat.showIfNoPermission = Boolean.parseBoolean(value);

        AdminShopManager.saveShops(ctx.getSource().getServer());
        // Reuses the same context, whose "category" argument is also present here, to redraw the
        // updated menu.
        return executeCategoryEdit(ctx);
    }

    /**
     * Opens the chest-style item editor for a category. The menu provider builds the GUI with the
     * server's container id and player inventory when the menu opens.
     */
    private static int executeEditItems(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "category");
        AdminShopCategory cat = getCategory(id);
        if (cat == null) return 0;
        // The window title uses the display name with '&' codes already converted.
        player.openMenu(new SimpleMenuProvider((cid, inv, p) -> new com.ralrenix.jakeseconomyplus.adminshops.AdminShopEditItemsGui(cid, inv, player, cat, 0), Component.literal("Edit Items - " + cat.name.replace('&', '§'))));
        return 1;
    }

    /**
     * Entry point for the per-item chat menu; checks the index against the current item count
     * before showing it.
     */
    private static int executeItemMenu(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "category");
        int index = IntegerArgumentType.getInteger(ctx, "index");
        AdminShopCategory cat = getCategory(id);
        // Out-of-range indices, such as one left over after an item was deleted, return 0
        // silently.
        if (cat == null || index < 0 || index >= cat.items.size()) return 0;
        displayItemMenu(player, cat, index);
        return 1;
    }

    /**
     * Prints the edit menu for the item at a given list position. Callers must have checked that
     * the index is in range, since cat.items.get would throw otherwise.
     */
    private static void displayItemMenu(ServerPlayer player, AdminShopCategory cat, int index) {
        com.ralrenix.jakeseconomyplus.adminshops.AdminShopItem item = cat.items.get(index);
        player.sendSystemMessage(Component.literal("§6§m====================================="));
        // Positions are shown 1-based, so index 0 appears as "Order: 1", matching what setorder
        // expects to be typed.
        player.sendSystemMessage(Component.literal("§e§l Edit Item: §f" + item.item + " §7(Order: " + (index + 1) + ")"));
        player.sendSystemMessage(Component.literal("§7Item: §a" + item.item + " ").append(Component.literal("§8[§eEdit§8]").withStyle(net.minecraft.network.chat.Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/eca shop _internal edititemprop " + cat.id + " " + index + " item ")))));
        player.sendSystemMessage(Component.literal("§7Buy Price: §a$" + item.buyPrice + " ").append(Component.literal("§8[§eEdit§8]").withStyle(net.minecraft.network.chat.Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/eca shop _internal edititemprop " + cat.id + " " + index + " buy ")))));
        player.sendSystemMessage(Component.literal("§7Sell Price: §a$" + item.sellPrice + " ").append(Component.literal("§8[§eEdit§8]").withStyle(net.minecraft.network.chat.Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/eca shop _internal edititemprop " + cat.id + " " + index + " sell ")))));
        // Edit Order pre-fills setorder with the current index; the admin types the new 1-based
        // position.
        player.sendSystemMessage(Component.literal("§7Order: §a" + (index+1) + " ").append(Component.literal("§8[§eEdit Order§8]").withStyle(net.minecraft.network.chat.Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/eca shop _internal setorder " + cat.id + " " + index + " ")))));
        player.sendSystemMessage(Component.literal(""));
        // Delete is also only pre-filled, not run, so the admin has to press enter to remove the
        // item.
        player.sendSystemMessage(Component.literal("§8[§cDelete Item§8]").withStyle(net.minecraft.network.chat.Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/eca shop _internal deleteitem " + cat.id + " " + index))));
        player.sendSystemMessage(Component.literal("§6§m====================================="));
    }

    /**
     * Changes the item's id or price from the typed value, saves, and redraws the item menu
     * whether or not the change worked.
     */
    private static int executeEditItemProp(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "category");
        int index = IntegerArgumentType.getInteger(ctx, "index");
        String prop = StringArgumentType.getString(ctx, "prop").toLowerCase();
        String value = StringArgumentType.getString(ctx, "value");
        AdminShopCategory cat = getCategory(id);
        if (cat == null || index < 0 || index >= cat.items.size()) return 0;

        com.ralrenix.jakeseconomyplus.adminshops.AdminShopItem item = cat.items.get(index);
        // A non-numeric price makes Double.parseDouble throw; the catch reports it and the item
        // keeps its old value. An unknown prop changes nothing but still saves and reports
        // success.
        try {
            if (prop.equals("item")) item.item = value;
            else if (prop.equals("buy")) item.buyPrice = Double.parseDouble(value);
            else if (prop.equals("sell")) item.sellPrice = Double.parseDouble(value);
            // Saving sits inside the try, so an exception thrown while saving is also reported as
            // an invalid value.
            AdminShopManager.saveShops(ctx.getSource().getServer());
            player.sendSystemMessage(Component.literal("§aSaved changes."));
        } catch (Exception e) {
            player.sendSystemMessage(Component.literal("§cInvalid value."));
        }
        displayItemMenu(player, cat, index);
        return 1;
    }

    /**
     * Moves an item to a new 1-based position and shows its menu at the new index.
     */
    private static int executeSetOrder(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "category");
        int index = IntegerArgumentType.getInteger(ctx, "index");
        // Converts the typed 1-based position to a list index; the argument's minimum of 1 keeps
        // this at 0 or above.
        int newOrder = IntegerArgumentType.getInteger(ctx, "neworder") - 1;
        AdminShopCategory cat = getCategory(id);
        if (cat == null || index < 0 || index >= cat.items.size()) return 0;

        if (newOrder < 0) newOrder = 0;
        // Positions past the end are clamped to the last slot. With 3 items, moving index 0 to
        // position 10 gives 9, clamped to 2.
        if (newOrder >= cat.items.size()) newOrder = cat.items.size() - 1;
        
        // Removing first leaves size-1 items, so inserting at the clamped index is always valid;
        // in the example it appends the item at the end.
        com.ralrenix.jakeseconomyplus.adminshops.AdminShopItem item = cat.items.remove(index);
        cat.items.add(newOrder, item);
        AdminShopManager.saveShops(ctx.getSource().getServer());
        player.sendSystemMessage(Component.literal("§aMoved item to position " + (newOrder + 1)));
        displayItemMenu(player, cat, newOrder);
        return 1;
    }

    /**
     * Deletes an item by position after a bounds check, then saves.
     */
    private static int executeDeleteItem(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "category");
        int index = IntegerArgumentType.getInteger(ctx, "index");
        AdminShopCategory cat = getCategory(id);
        if (cat == null || index < 0 || index >= cat.items.size()) return 0;

        // Every later item shifts down one place, so item menus printed before this now point at
        // different items.
        cat.items.remove(index);
        AdminShopManager.saveShops(ctx.getSource().getServer());
        player.sendSystemMessage(Component.literal("§aDeleted item."));
        return 1;
    }

    /**
     * Adds the held main-hand stack to a category with the given prices. It also runs when the
     * itemid argument is omitted or is "hand".
     */
    private static int executeAddItemHand(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "category");
        double buyPrice = DoubleArgumentType.getDouble(ctx, "buyprice");
        double sellPrice = DoubleArgumentType.getDouble(ctx, "sellprice");
        ItemStack hand = player.getMainHandItem();
        // The empty-hand check comes before the category lookup, so with both problems the
        // empty-hand message is the one shown.
        if (hand.isEmpty()) {
            player.sendSystemMessage(Component.literal("§cYou must hold an item or specify an item ID."));
            return 0;
        }

        String itemStr = BuiltInRegistries.ITEM.getKey(hand.getItem()).toString();
        // Serializes the whole stack, including its count and data components, into text and
        // stores it in the item's nbt field next to the plain item id.
        String nbt = hand.save(player.registryAccess()).toString();

        AdminShopCategory cat = getCategory(id);
        if (cat == null) {
            player.sendSystemMessage(Component.literal("§cCategory not found."));
            return 0;
        }

        com.ralrenix.jakeseconomyplus.adminshops.AdminShopItem item = new com.ralrenix.jakeseconomyplus.adminshops.AdminShopItem();
        item.item = itemStr;
        item.nbt = nbt;
        // A price of 0 is stored as -1; negative values down to the argument minimum of -1 are
        // stored as typed. For example, buy 0 and sell 5 are saved as -1 and 5.
        item.buyPrice = buyPrice == 0 ? -1 : buyPrice;
        item.sellPrice = sellPrice == 0 ? -1 : sellPrice;
        
        cat.items.add(item);
        AdminShopManager.saveShops(ctx.getSource().getServer());
        player.sendSystemMessage(Component.literal("§aAdded item to category " + cat.name.replace('&', '§')));
        return 1;
    }

    /**
     * Adds an item by typed id. Unlike the hand variant, it stores no stack data.
     */
    private static int executeAddItemString(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "category");
        double buyPrice = DoubleArgumentType.getDouble(ctx, "buyprice");
        double sellPrice = DoubleArgumentType.getDouble(ctx, "sellprice");
        String itemStr = StringArgumentType.getString(ctx, "itemid");

        // Typing "hand" in any case switches to the held-stack path, which reads the same category
        // and price arguments from this context.
        if (itemStr.equalsIgnoreCase("hand")) {
            return executeAddItemHand(ctx);
        }

        AdminShopCategory cat = getCategory(id);
        if (cat == null) {
            player.sendSystemMessage(Component.literal("§cCategory not found."));
            return 0;
        }

        com.ralrenix.jakeseconomyplus.adminshops.AdminShopItem item = new com.ralrenix.jakeseconomyplus.adminshops.AdminShopItem();
        // The greedy id is stored as typed, spaces included, without checking the registry.
        item.item = itemStr;
        item.buyPrice = buyPrice == 0 ? -1 : buyPrice;
        item.sellPrice = sellPrice == 0 ? -1 : sellPrice;
        
        cat.items.add(item);
        AdminShopManager.saveShops(ctx.getSource().getServer());
        player.sendSystemMessage(Component.literal("§aAdded item to category " + cat.name.replace('&', '§')));
        return 1;
    }
    
    /**
     * Creates an empty category, saves it, and then opens its edit menu.
     */
    private static int executeAddCategory(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "categoryid");
        // Because lookups ignore case, an id differing from an existing one only in case counts as
        // a duplicate.
        if (getCategory(id) != null) {
            player.sendSystemMessage(Component.literal("§cCategory already exists."));
            return 0;
        }
        AdminShopCategory cat = new AdminShopCategory();
        cat.id = id;
        cat.name = id;
        // New categories start with the id as their display name, a chest icon and an empty item
        // list; the other fields keep whatever defaults AdminShopCategory gives them.
        cat.icon = "minecraft:chest";
        cat.items = new ArrayList<>();
        
        AdminShopManager.getCategories().add(cat);
        AdminShopManager.saveShops(ctx.getSource().getServer());
        player.sendSystemMessage(Component.literal("§aCategory created: " + id));
        
        // Shows the new menu by running the edit command as the player, so that command's
        // permission check and parsing apply again.
        player.getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), "eca shop category edit " + id);
        return 1;
    }

    /**
     * First step of category removal: prints a warning with buttons and deletes nothing itself.
     */
    private static int executeRemoveCategoryPrompt(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "categoryid");
        AdminShopCategory cat = getCategory(id);
        if (cat == null) {
            player.sendSystemMessage(Component.literal("§cCategory not found: " + id));
            return 0;
        }

        player.sendSystemMessage(Component.literal("§6§m====================================="));
        player.sendSystemMessage(Component.literal("§c§l Are you sure you want to delete the category '§r" + cat.name.replace('&', '§') + "§c§l'?"));
        player.sendSystemMessage(Component.literal("§cThis action cannot be undone and will delete all items inside it."));
        player.sendSystemMessage(Component.literal(""));
        
        // Yes runs the hidden confirm command at once with the id exactly as the admin typed it;
        // the case-insensitive lookup still finds the category.
        MutableComponent yesBtn = Component.literal("§8[§aYes, Delete It§8]").withStyle(net.minecraft.network.chat.Style.EMPTY.withClickEvent(new net.minecraft.network.chat.ClickEvent(net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND, "/eca shop _internal confirmremove " + id)));
        // No only suggests an empty command, so clicking it runs nothing and the category stays.
        MutableComponent noBtn = Component.literal("§8[§cNo, Cancel§8]").withStyle(net.minecraft.network.chat.Style.EMPTY.withClickEvent(new net.minecraft.network.chat.ClickEvent(net.minecraft.network.chat.ClickEvent.Action.SUGGEST_COMMAND, "")));
        
        player.sendSystemMessage(yesBtn.append(Component.literal("  ")).append(noBtn));
        player.sendSystemMessage(Component.literal("§6§m====================================="));
        return 1;
    }

    /**
     * Second step of removal, reached from the Yes button or by typing the hidden command
     * directly.
     */
    private static int executeConfirmRemoveCategory(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "categoryid");
        AdminShopCategory cat = getCategory(id);
        if (cat == null) {
            player.sendSystemMessage(Component.literal("§cCategory not found: " + id));
            return 0;
        }
        
        // Removes the category object itself, so all its items go with it; the list change is then
        // saved.
        AdminShopManager.getCategories().remove(cat);
        AdminShopManager.saveShops(ctx.getSource().getServer());
        player.sendSystemMessage(Component.literal("§aCategory deleted successfully."));
        return 1;
    }
}
