/*
 * Builds a 27-slot chest screen for trading with one shop and turns slot clicks into buy or sell
 * requests. The constructor fills every slot with a blank gray pane and puts one copy of the shop
 * item in the center. For anyone but the owner, it adds buy buttons on the left when the buy price
 * is above zero and sell buttons on the right when the sell price is. onClick then maps the
 * clicked slot to ShopEvents.handleTransactionAmount with a direction and a count.
 */
package com.ralrenix.jakeseconomyplus.shops;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralrenix.jakeseconomyplus.gui.ServerGui;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

public class ShopGui extends ServerGui {
    private final Shop shop;
    
    public ShopGui(int containerId, Inventory playerInventory, Shop shop, ServerPlayer player) {
        super(MenuType.GENERIC_9x3, containerId, playerInventory, 3, player);
        this.shop = shop;
        // This runs after shop is assigned because setupItems reads the shop's item and prices.
        setupItems();
    }
    
    private void setupItems() {
        ItemStack bg = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
        bg.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
        for (int i = 0; i < 27; i++) {
            setItem(i, bg);
        }
        ItemStack shopItem = ItemStack.EMPTY;
        // A null or empty SNBT string leaves slot 13 as a background pane.
        if (shop.getItemNbt() != null && !shop.getItemNbt().isEmpty()) {
            try {
                // When the SNBT cannot be parsed the exception is swallowed, and an empty parsed
                // stack is skipped too, so in both cases slot 13 keeps the gray pane.
                shopItem = ItemStack.parseOptional(player.registryAccess(), TagParser.parseTag(shop.getItemNbt()));
                if (!shopItem.isEmpty()) {
                    // The copy is set to count 1 so the center slot shows the item type, not the
                    // stack size stored in the SNBT.
                    ItemStack displayStack = shopItem.copy();
                    displayStack.setCount(1);
                    setItem(13, displayStack); // Center item
                }
            } catch (CommandSyntaxException ignored) {}
        }
        
        // Buttons
        if (shop.getBuyPrice() > 0 && !shop.getOwner().equals(player.getUUID())) {
            // Costs shown are the unit price times the button count, formatted to two decimals;
            // with a buy price of 2.5, Buy 64 shows Cost: $160.00. A price of zero or less, or an
            // owner as viewer, leaves these slots as panes.
            double unit = shop.getBuyPrice();
            setItem(0, createButton(Items.LIME_STAINED_GLASS_PANE, "§aBuy ALL", "§7Click to buy as many as you can afford."));
            setItem(1, createButton(Items.LIME_STAINED_GLASS_PANE, "§aBuy 64", "§7Cost: $" + String.format("%.2f", unit * 64)));
            setItem(2, createButton(Items.LIME_STAINED_GLASS_PANE, "§aBuy 32", "§7Cost: $" + String.format("%.2f", unit * 32)));
            setItem(9, createButton(Items.LIME_STAINED_GLASS_PANE, "§aBuy 16", "§7Cost: $" + String.format("%.2f", unit * 16)));
            setItem(10, createButton(Items.LIME_STAINED_GLASS_PANE, "§aBuy 4", "§7Cost: $" + String.format("%.2f", unit * 4)));
            setItem(11, createButton(Items.LIME_STAINED_GLASS_PANE, "§aBuy 1", "§7Cost: $" + String.format("%.2f", unit)));
        }
        // Sell buttons fill slots 6 to 8 and 15 to 17 with earnings of unit sell price times
        // count; a price of 0.75 on Sell 16 shows Earn: $12.00.
        if (shop.getSellPrice() > 0 && !shop.getOwner().equals(player.getUUID())) {
            double unit = shop.getSellPrice();
            setItem(6, createButton(Items.RED_STAINED_GLASS_PANE, "§cSell 32", "§7Earn: $" + String.format("%.2f", unit * 32)));
            setItem(7, createButton(Items.RED_STAINED_GLASS_PANE, "§cSell 64", "§7Earn: $" + String.format("%.2f", unit * 64)));
            setItem(8, createButton(Items.RED_STAINED_GLASS_PANE, "§cSell ALL", "§7Click to sell all matching items in your inventory."));
            setItem(15, createButton(Items.RED_STAINED_GLASS_PANE, "§cSell 1", "§7Earn: $" + String.format("%.2f", unit)));
            setItem(16, createButton(Items.RED_STAINED_GLASS_PANE, "§cSell 4", "§7Earn: $" + String.format("%.2f", unit * 4)));
            setItem(17, createButton(Items.RED_STAINED_GLASS_PANE, "§cSell 16", "§7Earn: $" + String.format("%.2f", unit * 16)));
        }
    }
    
    /**
     * Builds a named button with a single lore line; the section-sign codes in the passed strings
     * set the text colors.
     */
    private ItemStack createButton(Item item, String name, String lore) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        stack.set(DataComponents.LORE, new ItemLore(List.of(Component.literal(lore))));
        return stack;
    }
    
    @Override
    public void onClick(int slotId, ClickType clickType) {
        // The owner's screen shows only panes in the button slots, and this check also stops
        // clicks on those slots from starting a trade.
        if (shop.getOwner().equals(player.getUUID())) return; // Owners cannot trade with their own shop

        // Slot numbers match the buttons placed in setupItems; true means buy and false means
        // sell, and -1 is passed for the Buy ALL and Sell ALL slots 0 and 8. Any other slot,
        // including the center item, does nothing.
        if (slotId == 0) com.ralrenix.jakeseconomyplus.shops.ShopEvents.handleTransactionAmount(player, shop, true, -1);
        else if (slotId == 1) com.ralrenix.jakeseconomyplus.shops.ShopEvents.handleTransactionAmount(player, shop, true, 64);
        else if (slotId == 2) com.ralrenix.jakeseconomyplus.shops.ShopEvents.handleTransactionAmount(player, shop, true, 32);
        else if (slotId == 9) com.ralrenix.jakeseconomyplus.shops.ShopEvents.handleTransactionAmount(player, shop, true, 16);
        else if (slotId == 10) com.ralrenix.jakeseconomyplus.shops.ShopEvents.handleTransactionAmount(player, shop, true, 4);
        else if (slotId == 11) com.ralrenix.jakeseconomyplus.shops.ShopEvents.handleTransactionAmount(player, shop, true, 1);
        else if (slotId == 15) com.ralrenix.jakeseconomyplus.shops.ShopEvents.handleTransactionAmount(player, shop, false, 1);
        else if (slotId == 16) com.ralrenix.jakeseconomyplus.shops.ShopEvents.handleTransactionAmount(player, shop, false, 4);
        else if (slotId == 17) com.ralrenix.jakeseconomyplus.shops.ShopEvents.handleTransactionAmount(player, shop, false, 16);
        else if (slotId == 6) com.ralrenix.jakeseconomyplus.shops.ShopEvents.handleTransactionAmount(player, shop, false, 32);
        else if (slotId == 7) com.ralrenix.jakeseconomyplus.shops.ShopEvents.handleTransactionAmount(player, shop, false, 64);
        else if (slotId == 8) com.ralrenix.jakeseconomyplus.shops.ShopEvents.handleTransactionAmount(player, shop, false, -1);
    }
}
