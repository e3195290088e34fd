/*
 * Shows one category's shop items as a paged 9x6 chest menu with a glass-pane border, up to 28
 * priced item icons per page, and navigation buttons on the bottom row. The constructor builds the
 * whole page once through setupItems. onClick then opens a new menu: this class again for the
 * previous or next page, the category menu or closing, or AdminShopTransactionGui for the clicked
 * item. The category, page and back-to-categories settings are passed into every menu it opens, so
 * the transaction menu can return to this same page.
 */
package com.ralrenix.jakeseconomyplus.adminshops;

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
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class AdminShopItemsGui extends ServerGui {

    /**
     * The 28 inner cells of the 9x6 grid, row by row, skipping the border; this array's length
     * is the page size below.
     */
    private static final int[] CONTENT_SLOTS = {
        10, 11, 12, 13, 14, 15, 16,
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34,
        37, 38, 39, 40, 41, 42, 43
    };

    private final AdminShopCategory category;
    /**
     * Zero-based page number; page p shows category items p*28 through p*28+27.
     */
    private final int page;
    /**
     * Whether the bottom-middle button goes back to a category menu, and to which category ids
     * that menu is limited (null: all). Without a menu to go back to, the button closes.
     */
    private final boolean backToCategories;
    private final List<String> guiIds;

    public AdminShopItemsGui(int containerId, Inventory playerInventory, ServerPlayer player, AdminShopCategory category, int page) {
        // Short form: the back button leads to a category menu with no id limit.
        this(containerId, playerInventory, player, category, page, true, null);
    }

    public AdminShopItemsGui(int containerId, Inventory playerInventory, ServerPlayer player, AdminShopCategory category, int page, boolean backToCategories, List<String> guiIds) {
        super(MenuType.GENERIC_9x6, containerId, playerInventory, 6, player);
        this.category = category;
        this.page = page;
        this.backToCategories = backToCategories;
        this.guiIds = guiIds;
        setupItems();
    }

    private void setupItems() {
        ItemStack bg = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
        bg.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
        // Slot i is border when it lies in the top row (0-8), the bottom row (45-53), the left
        // column (a multiple of 9) or the right column (i+1 a multiple of 9). For example, 17 and
        // 18 are border but 19 is not.
        for (int i = 0; i < 54; i++) {
            boolean isBorder = i < 9 || i >= 45 || i % 9 == 0 || (i + 1) % 9 == 0;
            if (isBorder) {
                this.setItem(i, bg);
            }
        }

        // With 28 cells per page, page 1 of a 60-item category shows indices 28 to 55. Page 2
        // shows 56 to 59 because endIndex is clamped to the list size. A page past the end gives
        // an empty range and places no icons.
        int startIndex = page * CONTENT_SLOTS.length;
        int endIndex = Math.min(startIndex + CONTENT_SLOTS.length, category.items.size());

        for (int i = startIndex; i < endIndex; i++) {
            AdminShopItem shopItem = category.items.get(i);
            ItemStack icon = ItemStack.EMPTY;
            
            // The id is parsed as a namespaced resource location. An id that yields null or air
            // leaves icon empty, so no icon is placed for that entry.
            net.minecraft.world.item.Item mcItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(shopItem.item));
            if (mcItem != null && mcItem != Items.AIR) {
                icon = new ItemStack(mcItem);
                if (shopItem.nbt != null && !shopItem.nbt.isEmpty()) {
                    try {
                        // When component text is present, the icon is rebuilt from that parsed tag
                        // instead of the base item; this needs the running server's registry
                        // access. A syntax error keeps the base item.
                        icon = ItemStack.parseOptional(ServerLifecycleHooks.getCurrentServer().registryAccess(), TagParser.parseTag(shopItem.nbt));
                    } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
                        // fallback to base item
                    }
                }
            }

            if (!icon.isEmpty()) {
                List<Component> loreLines = new ArrayList<>();
                // A price of zero or below gets no lore line. Prices show two decimals, so 1.5
                // becomes $1.50.
                if (shopItem.buyPrice > 0) {
                    loreLines.add(Component.literal("\u00A7aBuy: $" + String.format("%.2f", shopItem.buyPrice)));
                }
                if (shopItem.sellPrice > 0) {
                    loreLines.add(Component.literal("\u00A7cSell: $" + String.format("%.2f", shopItem.sellPrice)));
                }
                loreLines.add(Component.literal("\u00A77Click to view options"));

                icon.set(DataComponents.LORE, new ItemLore(loreLines));
                // The list index minus the page start picks the cell, so index 30 on page 1 goes
                // to CONTENT_SLOTS[2], slot 12.
                this.setItem(CONTENT_SLOTS[i - startIndex], icon);
            }
        }

        if (page > 0) {
            ItemStack prev = new ItemStack(Items.ARROW);
            prev.set(DataComponents.CUSTOM_NAME, Component.literal("\u00A7aPrevious Page"));
            this.setItem(45, prev);
        }

        ItemStack back = new ItemStack(backToCategories ? Items.OAK_DOOR : Items.BARRIER);
        back.set(DataComponents.CUSTOM_NAME, Component.literal(backToCategories ? "\u00A7cGo Back / Main Menu" : "\u00A7cClose"));
        this.setItem(49, back);

        // The next button appears only when items remain beyond this page. Otherwise slot 53 keeps
        // its border pane.
        if (endIndex < category.items.size()) {
            ItemStack next = new ItemStack(Items.ARROW);
            next.set(DataComponents.CUSTOM_NAME, Component.literal("\u00A7aNext Page"));
            this.setItem(53, next);
        }
    }

    @Override
    public void onClick(int slotId, net.minecraft.world.inventory.ClickType clickType) {
        // Slot 49 is the bottom-middle button.
        if (slotId == 49) {
            if (!backToCategories) {
                player.closeContainer();
                return;
            }
            // The category menu reopens at its page 0, limited to the same guiIds.
            player.openMenu(new SimpleMenuProvider((id, inv, p) -> 
                new AdminShopCategoryGui(id, inv, player, guiIds, 0), Component.literal("Admin Shop - Categories")
            ));
            return;
        }
        
        // The page checks repeat those in setupItems, so clicks on slots 45 and 53 do nothing
        // while those slots show border panes.
        if (slotId == 45 && page > 0) {
            player.openMenu(new SimpleMenuProvider((id, inv, p) -> 
                new AdminShopItemsGui(id, inv, player, category, page - 1, backToCategories, guiIds), Component.literal("Admin Shop - " + category.name.replace('&', '\u00A7'))
            ));
            return;
        }
        
        if (slotId == 53 && (page + 1) * CONTENT_SLOTS.length < category.items.size()) {
            player.openMenu(new SimpleMenuProvider((id, inv, p) -> 
                new AdminShopItemsGui(id, inv, player, category, page + 1, backToCategories, guiIds), Component.literal("Admin Shop - " + category.name.replace('&', '\u00A7'))
            ));
            return;
        }

        // A content cell maps back to a list index by the same page arithmetic used in setupItems,
        // and cells past the end of the list are ignored. The current page goes to the transaction
        // menu so that its back button returns here.
        for (int i = 0; i < CONTENT_SLOTS.length; i++) {
            if (slotId == CONTENT_SLOTS[i]) {
                int index = page * CONTENT_SLOTS.length + i;
                if (index < category.items.size()) {
                    AdminShopItem item = category.items.get(index);
                    player.openMenu(new SimpleMenuProvider((id, inv, p) -> 
                        new AdminShopTransactionGui(id, inv, player, category, item, page, backToCategories, guiIds), Component.literal("Buy / Sell")
                    ));
                }
                break;
            }
        }
    }
}
