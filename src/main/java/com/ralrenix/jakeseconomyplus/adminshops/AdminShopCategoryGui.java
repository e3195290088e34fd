/*
 * Shows a paged 9x6 chest menu of admin shop categories, which can be limited to a list of
 * category ids, and opens a category's item menu on click. The constructor filters the categories
 * once, then setupItems draws a grey border, up to 28 category icons and the navigation buttons.
 * Each page change opens a new menu, so the category list is rebuilt from AdminShopManager every
 * time. onClick uses the same page arithmetic as setupItems to map slots to categories.
 */
package com.ralrenix.jakeseconomyplus.adminshops;

import com.ralrenix.jakeseconomyplus.Permissions;
import com.ralrenix.jakeseconomyplus.gui.ServerGui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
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

public class AdminShopCategoryGui extends ServerGui {
    /**
     * The 28 inner slots of the 9x6 grid, rows 1 to 4 by columns 1 to 7; one page holds exactly
     * these, so CONTENT_SLOTS.length is the page size below.
     */
    private static final int[] CONTENT_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
    };

    /**
     * Zero-based page number; page 2 starts at category index 56.
     */
    private final int page;
    private final List<AdminShopCategory> categories;
    /**
     * The category ids this menu is limited to, ignoring case (a shop NPC's linked ids); null
     * shows every category.
     */
    private final List<String> guiIds;

    public AdminShopCategoryGui(int containerId, Inventory playerInventory, ServerPlayer player, int page) {
        this(containerId, playerInventory, player, null, page);
    }

    public AdminShopCategoryGui(int containerId, Inventory playerInventory, ServerPlayer player, List<String> guiIds, int page) {
        // The menu has 54 slots, and setupItems relies on that count for its border and for the
        // fixed button slots 45, 49 and 53.
        super(MenuType.GENERIC_9x6, containerId, playerInventory, 6, player);
        this.page = page;
        this.guiIds = guiIds;
        this.categories = new ArrayList<>();
        for (AdminShopCategory cat : AdminShopManager.getCategories()) {
            if (guiIds != null && guiIds.stream().noneMatch(cat.id::equalsIgnoreCase)) continue;
            // A category the player lacks permission for is kept only when showIfNoPermission is
            // set, and it is then drawn in red with a warning line.
            if (cat.requiresPermission && !Permissions.hasCategoryPermission(player, cat.id)) {
                if (cat.showIfNoPermission) {
                    categories.add(cat); // Add anyway, handled gracefully in setupItems
                }
            } else {
                categories.add(cat);
            }
        }
        setupItems();
    }

    private void setupItems() {
        ItemStack bg = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
        bg.set(DataComponents.CUSTOM_NAME, Component.literal(" "));

        for (int i = 0; i < 54; i++) {
            // The border is the top and bottom rows plus the first and last columns; for example,
            // slot 17 is border because 18 is divisible by 9.
            boolean isBorder = i < 9 || i >= 45 || (i % 9 == 0) || ((i + 1) % 9 == 0);
            if (isBorder) setItem(i, bg);
        }

        int startIndex = page * CONTENT_SLOTS.length;
        // With 30 categories, page 1 puts indices 28 and 29 into the first two content slots, and
        // endIndex equals the size, so no next arrow is drawn.
        int endIndex = Math.min(startIndex + CONTENT_SLOTS.length, categories.size());

        for (int i = startIndex; i < endIndex; i++) {
            AdminShopCategory cat = categories.get(i);

            ItemStack icon = new ItemStack(Items.CHEST);
            // A null icon, or an id that resolves to air, keeps the chest.
            if (cat.icon != null) {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(cat.icon));
                if (item != null && item != Items.AIR) {
                    icon = new ItemStack(item);
                }
            }

            boolean hasPerm = !cat.requiresPermission || Permissions.hasCategoryPermission(player, cat.id);
            // Replacing '&' with '§' lets config text use '&' colour codes, and the red prefix
            // marks a category the player cannot use.
            String nameStr = (hasPerm ? "§f" : "§c") + cat.name.replace('&', '§');
            icon.set(DataComponents.CUSTOM_NAME, Component.literal(nameStr));

            List<Component> loreLines = new ArrayList<>();
            if (cat.submessage != null && !cat.submessage.isEmpty()) {
                loreLines.add(Component.literal("§7" + cat.submessage.replace('&', '§')));
            }
            if (!hasPerm) {
                loreLines.add(Component.literal("§cYou don't have permission!"));
            }

            if (!loreLines.isEmpty()) {
                icon.set(DataComponents.LORE, new ItemLore(loreLines));
            }

            setItem(CONTENT_SLOTS[i - startIndex], icon);
        }

        if (page > 0) {
            ItemStack prev = new ItemStack(Items.ARROW);
            prev.set(DataComponents.CUSTOM_NAME, Component.literal("§aPrevious Page"));
            setItem(45, prev);
        }

        ItemStack close = new ItemStack(Items.BARRIER);
        close.set(DataComponents.CUSTOM_NAME, Component.literal("§cClose"));
        setItem(49, close);

        if (endIndex < categories.size()) {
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
        // These conditions repeat the ones that drew the arrows, so a click on a plain border pane
        // at slot 45 or 53 does nothing.
        if (slotId == 45 && page > 0) {
            player.openMenu(new SimpleMenuProvider((id, inv, p) -> new AdminShopCategoryGui(id, inv, player, guiIds, page - 1), Component.literal("Admin Shop - Categories")));
            return;
        }
        if (slotId == 53 && (page + 1) * CONTENT_SLOTS.length < categories.size()) {
            player.openMenu(new SimpleMenuProvider((id, inv, p) -> new AdminShopCategoryGui(id, inv, player, guiIds, page + 1), Component.literal("Admin Shop - Categories")));
            return;
        }

        for (int i = 0; i < CONTENT_SLOTS.length; i++) {
            if (slotId == CONTENT_SLOTS[i]) {
                // The position in CONTENT_SLOTS plus the page offset gives the category index: on
                // page 1, slot 19 is position 7, which is category 35.
                int index = page * CONTENT_SLOTS.length + i;
                // Slots past the last category on the final page are ignored.
                if (index < categories.size()) {
                    // guiIds is passed on so the item menu keeps the same category limit.
                    AdminShopCategory category = categories.get(index);
                    // Open the category's item menu
                    player.openMenu(new SimpleMenuProvider((id, inv, p) -> new AdminShopItemsGui(id, inv, player, category, 0, true, guiIds), Component.literal("Admin Shop - " + category.name.replace('&', '§'))));
                }
                break;
            }
        }
    }
}
