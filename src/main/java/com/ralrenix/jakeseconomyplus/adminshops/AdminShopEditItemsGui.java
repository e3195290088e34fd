/*
 * Shows a paged 9x6 menu of one category's shop items for editing, each with its buy and sell
 * price and its place in the list. Clicking an item closes the menu and runs a chat command with
 * the category id and the item's zero-based index, so editing goes on outside this menu. Layout
 * and paging match the category menu, with 28 items per page, arrows at slots 45 and 53, and close
 * at 49.
 */
package com.ralrenix.jakeseconomyplus.adminshops;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralrenix.jakeseconomyplus.gui.ServerGui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class AdminShopEditItemsGui extends ServerGui {
    private static final int[] CONTENT_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
    };

    private final AdminShopCategory category;
    private final int page;

    public AdminShopEditItemsGui(int containerId, Inventory playerInventory, ServerPlayer player, AdminShopCategory category, int page) {
        super(MenuType.GENERIC_9x6, containerId, playerInventory, 6, player);
        this.category = category;
        this.page = page;
        setupItems();
    }

    private void setupItems() {
        ItemStack bg = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
        bg.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
        for (int i = 0; i < 54; i++) {
            boolean isBorder = i < 9 || i >= 45 || (i % 9 == 0) || ((i + 1) % 9 == 0);
            if (isBorder) setItem(i, bg);
        }

        int startIndex = page * CONTENT_SLOTS.length;
        int endIndex = Math.min(startIndex + CONTENT_SLOTS.length, category.items.size());

        for (int i = startIndex; i < endIndex; i++) {
            AdminShopItem shopItem = category.items.get(i);
            ItemStack icon = ItemStack.EMPTY;
            // An item id that resolves to air leaves the icon empty, and that item's slot stays
            // unfilled.
            Item mcItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(shopItem.item));
            if (mcItem != null && mcItem != Items.AIR) {
                icon = new ItemStack(mcItem);
                // NBT text that parses replaces the plain stack with the stack it describes. A
                // syntax error keeps the plain item, and a tag that gives an empty stack leaves
                // the slot unfilled.
                if (shopItem.nbt != null && !shopItem.nbt.isEmpty()) {
                    try {
                        icon = ItemStack.parseOptional(ServerLifecycleHooks.getCurrentServer().registryAccess(), TagParser.parseTag(shopItem.nbt));
                    } catch (CommandSyntaxException e) {
                        // Ignore invalid NBT
                    }
                }
            }

            // Skipping an empty icon leaves a gap, but onClick still maps that slot to the item's
            // index, so clicking the blank slot still opens the editor for it.
            if (!icon.isEmpty()) {
                List<Component> loreLines = new ArrayList<>();
                loreLines.add(Component.literal("§aBuy: $" + String.format("%.2f", shopItem.buyPrice)));
                loreLines.add(Component.literal("§cSell: $" + String.format("%.2f", shopItem.sellPrice)));
                // The order shown starts at 1, so the first item in the list shows 1 while the
                // command uses its index 0.
                loreLines.add(Component.literal("§eOrder: " + (i + 1)));
                loreLines.add(Component.literal("§7Click to edit in chat"));

                // This lore replaces any lore the parsed NBT carried.
                icon.set(DataComponents.LORE, new ItemLore(loreLines));
                setItem(CONTENT_SLOTS[i - startIndex], icon);
            }
        }

        if (page > 0) {
            ItemStack prev = new ItemStack(Items.ARROW);
            prev.set(DataComponents.CUSTOM_NAME, Component.literal("§aPrevious Page"));
            setItem(45, prev);
        }

        ItemStack close = new ItemStack(Items.BARRIER);
        close.set(DataComponents.CUSTOM_NAME, Component.literal("§cClose"));
        setItem(49, close);

        // With 29 items, page 0 ends at index 28, which is less than 29, so the next arrow appears
        // for the last item.
        if (endIndex < category.items.size()) {
            ItemStack next = new ItemStack(Items.ARROW);
            next.set(DataComponents.CUSTOM_NAME, Component.literal("§aNext Page"));
            setItem(53, next);
        }
    }

    @Override
    public void onClick(int slotId, ClickType clickType) {
        if (slotId == 49) {
            player.closeContainer();
            return;
        }
        if (slotId == 45 && page > 0) {
            player.openMenu(new SimpleMenuProvider((id, inv, p) -> new AdminShopEditItemsGui(id, inv, player, category, page - 1), Component.literal("Edit Items - " + category.name.replace('&', '§'))));
            return;
        }
        if (slotId == 53 && (page + 1) * CONTENT_SLOTS.length < category.items.size()) {
            player.openMenu(new SimpleMenuProvider((id, inv, p) -> new AdminShopEditItemsGui(id, inv, player, category, page + 1), Component.literal("Edit Items - " + category.name.replace('&', '§'))));
            return;
        }

        for (int i = 0; i < CONTENT_SLOTS.length; i++) {
            if (slotId == CONTENT_SLOTS[i]) {
                // The index is the zero-based position in category.items; on page 1, slot 10 maps
                // to index 28.
                int index = page * CONTENT_SLOTS.length + i;
                if (index < category.items.size()) {
                    // The command then runs with the player's own command source, so it carries
                    // the player's permission level.
                    player.closeContainer();
                    // Open single item menu for editing
                    player.getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), "eca shop _internal itemmenu " + category.id + " " + index);
                }
                break;
            }
        }
    }
}
