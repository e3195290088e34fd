/*
 * Presents a 9x3 menu for buying or selling one admin shop item at fixed unit prices, and carries
 * out the chosen trade against the player's stored balance. The constructor resolves the item into
 * displayItem. setupItems then places buy buttons left of centre, the item in the centre, sell
 * buttons right of centre and a back button. onClick checks the category permission again, maps
 * the clicked slot to an amount and calls handleTransaction. handleTransaction loads the player's
 * data, moves items into or out of the inventory, adjusts the balance and saves. The back button
 * rebuilds AdminShopItemsGui on the page the player came from.
 */
package com.ralrenix.jakeseconomyplus.adminshops;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralrenix.jakeseconomyplus.Permissions;
import com.ralrenix.jakeseconomyplus.PlayerData;
import com.ralrenix.jakeseconomyplus.PlayerDataManager;
import com.ralrenix.jakeseconomyplus.gui.ServerGui;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class AdminShopTransactionGui extends ServerGui {

    private final AdminShopCategory category;
    private final AdminShopItem shopItem;
    /**
     * Page of the items menu to reopen on Go Back.
     */
    private final int previousPage;
    /** Handed on from the items menu so that Go Back rebuilds it in the same form. */
    private final boolean backToCategories;
    private final List<String> guiIds;
    /**
     * Stays empty when the item id or its component text does not resolve. onClick then ignores
     * everything except the back button.
     */
    private ItemStack displayItem;

    public AdminShopTransactionGui(int containerId, Inventory playerInventory, ServerPlayer player, AdminShopCategory category, AdminShopItem shopItem, int previousPage, boolean backToCategories, List<String> guiIds) {
        super(MenuType.GENERIC_9x3, containerId, playerInventory, 3, player);
        this.category = category;
        this.shopItem = shopItem;
        this.previousPage = previousPage;
        this.backToCategories = backToCategories;
        this.guiIds = guiIds;
        this.displayItem = ItemStack.EMPTY;
        
        // Resolved as in the items menu, except that a component parse error empties the item
        // instead of keeping the base item.
        net.minecraft.world.item.Item mcItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(shopItem.item));
        if (mcItem != null && mcItem != Items.AIR) {
            displayItem = new ItemStack(mcItem);
            if (shopItem.nbt != null && !shopItem.nbt.isEmpty()) {
                try {
                    displayItem = ItemStack.parseOptional(ServerLifecycleHooks.getCurrentServer().registryAccess(), TagParser.parseTag(shopItem.nbt));
                } catch (CommandSyntaxException e) {
                    displayItem = ItemStack.EMPTY;
                }
            }
        }

        setupItems();
    }

    private void setupItems() {
        ItemStack bg = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
        bg.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
        // Every cell gets a pane first; the buttons below overwrite their cells.
        for (int i = 0; i < 27; i++) this.setItem(i, bg);

        if (!displayItem.isEmpty()) {
            ItemStack center = displayItem.copy();
            // A single item is shown, whatever count the parsed components gave.
            center.setCount(1);
            this.setItem(13, center);
        }

        // This permission result only decides the layout; onClick checks again on every click.
        boolean hasPerm = !category.requiresPermission || Permissions.hasCategoryPermission(player, category.id);

        // A side priced at zero or below keeps plain panes, and onClick ignores its slots.
        if (shopItem.buyPrice > 0.0) {
            if (hasPerm) {
                double unit = shopItem.buyPrice;
                // Each cost is unit price times amount, so a unit of 1.50 shows $96.00 for 64 and
                // $48.00 for 32.
                this.setItem(9, createButton(Items.LIME_STAINED_GLASS_PANE, "\u00A7aBuy 64", "\u00A77Cost: $" + String.format("%.2f", unit * 64)));
                this.setItem(10, createButton(Items.LIME_STAINED_GLASS_PANE, "\u00A7aBuy 32", "\u00A77Cost: $" + String.format("%.2f", unit * 32)));
                this.setItem(11, createButton(Items.LIME_STAINED_GLASS_PANE, "\u00A7aBuy 16", "\u00A77Cost: $" + String.format("%.2f", unit * 16)));
                this.setItem(12, createButton(Items.LIME_STAINED_GLASS_PANE, "\u00A7aBuy 1", "\u00A77Cost: $" + String.format("%.2f", unit)));
            } else {
                for (int i = 9; i <= 12; i++) this.setItem(i, createButton(Items.YELLOW_STAINED_GLASS_PANE, "\u00A7cNo Permission", "\u00A77You don't have permission to buy."));
            }
        }

        if (shopItem.sellPrice > 0.0) {
            if (hasPerm) {
                double unit = shopItem.sellPrice;
                this.setItem(14, createButton(Items.RED_STAINED_GLASS_PANE, "\u00A7cSell 1", "\u00A77Earn: $" + String.format("%.2f", unit)));
                this.setItem(15, createButton(Items.RED_STAINED_GLASS_PANE, "\u00A7cSell 16", "\u00A77Earn: $" + String.format("%.2f", unit * 16)));
                this.setItem(16, createButton(Items.RED_STAINED_GLASS_PANE, "\u00A7cSell 64", "\u00A77Earn: $" + String.format("%.2f", unit * 64)));
                // Sell ALL reaches handleTransaction as amount -1.
                this.setItem(17, createButton(Items.RED_STAINED_GLASS_PANE, "\u00A7cSell ALL", "\u00A77Click to sell all matching items."));
            } else {
                for (int i = 14; i <= 17; i++) this.setItem(i, createButton(Items.YELLOW_STAINED_GLASS_PANE, "\u00A7cNo Permission", "\u00A77You don't have permission to sell."));
            }
        }

        ItemStack back = new ItemStack(Items.OAK_DOOR);
        back.set(DataComponents.CUSTOM_NAME, Component.literal("\u00A7cGo Back"));
        this.setItem(22, back);
    }

    private ItemStack createButton(net.minecraft.world.item.Item item, String name, String lore) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        stack.set(DataComponents.LORE, new ItemLore(List.of(Component.literal(lore))));
        return stack;
    }

    @Override
    public void onClick(int slotId, net.minecraft.world.inventory.ClickType clickType) {
        if (slotId == 22) {
            player.openMenu(new SimpleMenuProvider((id, inv, p) -> 
                new AdminShopItemsGui(id, inv, player, category, previousPage, backToCategories, guiIds), Component.literal("Admin Shop - " + category.name.replace('&', '\u00A7'))
            ));
            return;
        }

        // With no resolved item there is nothing to trade. This check comes after the back button
        // so that the player can still leave.
        if (displayItem.isEmpty()) return;
        
        // Final security check just in case
        if (category.requiresPermission && !Permissions.hasCategoryPermission(player, category.id)) {
            player.sendSystemMessage(Component.literal("\u00A7cYou do not have permission to buy or sell from this category."));
            return;
        }

        if (shopItem.buyPrice > 0.0) {
            // Each click starts at most one trade. Slots outside 9-12 and 14-17 fall through with
            // no effect.
            if (slotId == 9) handleTransaction(true, 64);
            else if (slotId == 10) handleTransaction(true, 32);
            else if (slotId == 11) handleTransaction(true, 16);
            else if (slotId == 12) handleTransaction(true, 1);
        }

        if (shopItem.sellPrice > 0.0) {
            if (slotId == 14) handleTransaction(false, 1);
            else if (slotId == 15) handleTransaction(false, 16);
            else if (slotId == 16) handleTransaction(false, 64);
            else if (slotId == 17) handleTransaction(false, -1);
        }
    }

    /**
     * requestedAmount is a count, or -1 to sell every matching item. The balance is read from
     * PlayerData loaded fresh on each call and written back through PlayerDataManager.save.
     */
    private void handleTransaction(boolean isBuying, int requestedAmount) {
        ServerLevel level = (ServerLevel) player.level();
        PlayerData data = PlayerDataManager.loadOrCreate(level.getServer(), player.getUUID(), player.getName().getString());

        if (isBuying) {
            double unitCost = shopItem.buyPrice;
            // An empty cell holds a full max stack; a matching partial stack holds the remainder.
            // With a max of 64, one stack of 40 plus two empty cells gives 24 + 128 = 152. Only
            // the main inventory counts, since add places nothing in armor or offhand slots.
            int maxSpace = 0;
            for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
                ItemStack invStack = player.getInventory().getItem(i);
                if (invStack.isEmpty()) {
                    maxSpace += displayItem.getMaxStackSize();
                } else if (ItemStack.isSameItemSameComponents(invStack, displayItem)) {
                    maxSpace += (displayItem.getMaxStackSize() - invStack.getCount());
                }
            }

            int amountToBuy = requestedAmount;
            // The whole request is refused rather than trimmed, so asking for 64 with room for 50
            // fails with a message.
            if (amountToBuy > maxSpace) {
                player.sendSystemMessage(Component.literal("\u00A7cYour inventory only has space for " + maxSpace + "."));
                return;
            }

            // Space is checked before money, and the balance is changed only after the items have
            // been handed out.
            double totalCost = amountToBuy * unitCost;
            if (data.getBalance() < totalCost) {
                player.sendSystemMessage(Component.literal("\u00A7cNot enough money. Need $" + String.format("%.2f", totalCost)));
                return;
            }

            ItemStack giveStack = displayItem.copy();
            giveStack.setCount(amountToBuy);
            // If add cannot place the whole stack, what remains in giveStack is dropped near the
            // player.
            if (!player.getInventory().add(giveStack)) player.drop(giveStack, false);

            // The full totalCost is charged even when part of the stack was dropped.
            data.setBalance(data.getBalance() - totalCost);
            PlayerDataManager.save(level.getServer(), data);
            player.sendSystemMessage(Component.literal("\u00A7aYou bought " + amountToBuy + " for $" + String.format("%.2f", totalCost)));

        } else {
            double unitPayout = shopItem.sellPrice;
            int playerAmount = 0;
            // Counting covers the whole container, including slots beyond the main inventory used
            // by the buy space check. Only stacks with identical components count.
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack slotStack = player.getInventory().getItem(i);
                if (ItemStack.isSameItemSameComponents(slotStack, displayItem)) {
                    playerAmount += slotStack.getCount();
                }
            }

            // For sell all the amount is whatever was counted, so having none fails the zero check
            // below. With 70 matching items, Sell 64 sells 64 and Sell ALL sells 70.
            int amountToSell = (requestedAmount == -1) ? playerAmount : requestedAmount;
            if (amountToSell <= 0) {
                player.sendSystemMessage(Component.literal("\u00A7cNo items to sell."));
                return;
            }
            if (amountToSell > playerAmount) {
                player.sendSystemMessage(Component.literal("\u00A7cYou only have " + playerAmount + "."));
                return;
            }

            double totalPayout = amountToSell * unitPayout;
            int toTake = amountToSell;

            // Removes from the lowest slot index upward and stops once toTake reaches zero. The
            // count above ensures enough matching items exist.
            for (int i = 0; i < player.getInventory().getContainerSize() && toTake > 0; i++) {
                ItemStack slotStack = player.getInventory().getItem(i);
                if (ItemStack.isSameItemSameComponents(slotStack, displayItem)) {
                    int takeNow = Math.min(toTake, slotStack.getCount());
                    slotStack.shrink(takeNow);
                    toTake -= takeNow;
                }
            }

            // Payout is amount times unit price, so 16 at 0.50 pays $8.00.
            data.setBalance(data.getBalance() + totalPayout);
            PlayerDataManager.save(level.getServer(), data);
            player.sendSystemMessage(Component.literal("\u00A7aYou sold " + amountToSell + " for $" + String.format("%.2f", totalPayout)));
        }
    }
}
