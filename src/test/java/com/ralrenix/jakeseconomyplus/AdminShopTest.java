/*
 * Plays through the player-facing admin shop: browsing categories, buying and selling,
 * permission-locked categories and category paging. It checks chat replies, inventories and
 * balances. Tests that need a particular catalog write adminshops.json and restart so it is
 * loaded. The others use the default catalog, where Building Blocks lists stone at slot 10 and
 * dirt at slot 11. Players start with $100, which the balance checks build on.
 */
package com.ralrenix.jakeseconomyplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class AdminShopTest extends ServerTest {
    private Path shops() { return dir.resolve("serverconfig/JakesEconomyPlus/AdminShops/adminshops.json"); }

    /**
     * The restart makes the newly written catalog take effect.
     */
    private void writeShops(String json) throws IOException {
        Files.writeString(shops(), json);
        s.restart();
    }

    @Test
    void shopShowsCategoriesItemsAndTrades() throws IOException {
        assertTrue(Files.readString(shops()).contains("\"minecraft:diamond\""));
        // In an item's options, slot 12 buys one and slot 14 sells one.
        String out = s.text("join Ann", "Ann /shop", "Ann menu", "Ann click 10", "Ann menu", "Ann click 10", "Ann menu",
                "Ann click 12", "Ann inv", "Ann click 14");
        assertTrue(out.contains("[Ann menu] Admin Shop - Categories"));
        assertTrue(out.contains("slot 10: §fBuilding Blocks x1 (minecraft:stone)"));
        assertTrue(out.contains("slot 11: Dirt x1 (minecraft:dirt) | §aBuy: $0.50 | §cSell: $0.10 | §7Click to view options"));
        assertTrue(out.contains("slot 12: §aBuy 1 x1 (minecraft:lime_stained_glass_pane) | §7Cost: $1.50"));
        assertTrue(out.contains("[Ann] §aYou bought 1 for $1.50"));
        assertTrue(out.contains("[Ann inv] slot 0: Stone x1 (minecraft:stone)"));
        assertTrue(out.contains("[Ann] §aYou sold 1 for $0.50"));
        // 100 − 1.50 + 0.50 = 99.
        assertEquals(99.0, s.data("Ann").getBalance(), 1e-9);
    }

    @Test
    void buyingChecksRoomAndMoney() {
        // 2240 dirt fills 35 slots of 64, leaving only the stone slot, which has room for 24 more
        // with 40 stone in it. In the stone options, slot 9 buys 64, slot 10 buys 32 and slot 11
        // buys 16.
        String out = s.text("join Ann", "Ann give minecraft:stone 40", "Ann give minecraft:dirt 2240",
                "Ann /shop", "Ann click 10", "Ann click 10", "Ann click 10", "Ann click 11", "Ann click 9", "Ann inv");
        // Buying 32 is refused outright with only 24 free, rather than filling part of the order.
        assertTrue(out.contains("[Ann] §cYour inventory only has space for 24."));
        assertTrue(out.contains("[Ann] §aYou bought 16 for $24.00"));
        // After 16 more the stack holds 56, so buying 64 is refused with room for 8.
        assertTrue(out.contains("[Ann] §cYour inventory only has space for 8."));
        assertTrue(out.contains("slot 0: Stone x56"));
        // Only the 16 stone were paid for: 16 × $1.50 = $24, leaving $76.
        assertEquals(76.0, s.data("Ann").getBalance(), 1e-9);

        // The category at slot 11 holds the diamond at $100. The first buy leaves Ben with $0, and
        // the second is refused.
        out = s.text("join Ben", "Ben /shop", "Ben click 11", "Ben click 10", "Ben click 12", "Ben click 12", "Ben inv");
        assertTrue(out.contains("[Ben] §aYou bought 1 for $100.00"));
        assertTrue(out.contains("[Ben] §cNot enough money. Need $100.00"));
        assertTrue(out.contains("slot 0: Diamond x1") && !out.contains("slot 1:"));
        assertEquals(0.0, s.data("Ben").getBalance(), 1e-9);

        // Dirt costs $0.50 each. Buying 64 for $32 and then 32 for $16 leaves $52, and another 64
        // for $32 leaves $20. The last 64 needs $32 and is refused.
        out = s.text("join Cy", "Cy /shop", "Cy click 10", "Cy click 11", "Cy click 9", "Cy click 10", "Cy click 9", "Cy click 9", "Cy inv");
        assertTrue(out.contains("You bought 64 for $32.00") && out.contains("You bought 32 for $16.00"));
        assertTrue(out.contains("[Cy] §cNot enough money. Need $32.00"));
        assertTrue(out.contains("slot 1: Dirt x64") && out.contains("slot 2: Dirt x32") && !out.contains("slot 3:"));
        assertEquals(20.0, s.data("Cy").getBalance(), 1e-9);
    }

    @Test
    void sellingTakesOnlyMatchingItemsItHas() {
        // The 100 dirt split into stacks of 64 and 36, and five custom-named dirt sit in slot 5.
        s.run("join Dee", "Dee give minecraft:dirt 100");
        ItemStack named = new ItemStack(Items.DIRT, 5);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Rich Dirt"));
        s.player("Dee").getInventory().setItem(5, named);
        // The sell buttons are: 14 sells 1, 15 sells 16, 16 sells 64 and 17 sells all.
        String out = s.text("Dee /shop", "Dee click 10", "Dee click 11", "Dee click 14", "Dee click 15", "Dee click 16",
                "Dee inv", "Dee click 16", "Dee click 17", "Dee click 17", "Dee inv");
        assertTrue(out.contains("You sold 1 for $0.10") && out.contains("You sold 16 for $1.60") && out.contains("You sold 64 for $6.40"));
        // 1 + 16 + 64 = 81 sold, leaving 19 plain dirt; the named stack is not counted.
        assertTrue(out.contains("[Dee inv] slot 1: Dirt x19"));
        assertTrue(out.contains("[Dee] §cYou only have 19."));
        // Selling all takes only the 19 plain dirt.
        assertTrue(out.contains("[Dee] §aYou sold 19 for $1.90"));
        assertTrue(out.contains("[Dee] §cNo items to sell."));
        assertTrue(out.endsWith("[Dee inv] slot 5: Rich Dirt x5 (minecraft:dirt)"));
        // 100 + 0.10 + 1.60 + 6.40 + 1.90 = 110.
        assertEquals(110.0, s.data("Dee").getBalance(), 1e-9);
    }

    @Test
    void permissionCategoriesAreLockedHiddenOrOpen() throws IOException {
        // Vip needs a permission and, with showIfNoPermission left out, is shown locked. "secret"
        // sets it to false and is hidden from players without the permission.
        writeShops("""
                [{"id":"Vip","name":"VIP","icon":"minecraft:emerald","requiresPermission":true,
                  "items":[{"item":"minecraft:emerald","buyPrice":2.0,"sellPrice":1.0}]},
                 {"id":"secret","name":"Secret","icon":"minecraft:ender_pearl","requiresPermission":true,"showIfNoPermission":false,
                  "items":[{"item":"minecraft:ender_pearl","buyPrice":1.0,"sellPrice":-1.0}]}]""");
        // The locked category still opens, but its item shows a No Permission pane in place of the
        // buy button, and clicking it is refused.
        String out = s.text("join Eve", "Eve /shop", "Eve menu", "Eve click 10", "Eve click 10", "Eve menu", "Eve click 12", "Eve inv");
        assertTrue(out.contains("slot 10: §cVIP x1 (minecraft:emerald) | §cYou don't have permission!"));
        assertFalse(out.contains("Secret"));
        assertTrue(out.contains("slot 12: §cNo Permission x1 (minecraft:yellow_stained_glass_pane)"));
        assertTrue(out.contains("[Eve] §cYou do not have permission to buy or sell from this category."));
        assertFalse(out.contains("[Eve inv]"));

        // The permission node is built from the lower-cased id "Vip". Revoking it while the menu
        // is open stops the next sell.
        out = s.text("perm Eve jakeseconomyplus.adminshop.category.vip true", "Eve /shop", "Eve menu", "Eve click 10", "Eve click 10",
                "Eve click 12", "perm Eve jakeseconomyplus.adminshop.category.vip false", "Eve click 14", "Eve inv");
        assertTrue(out.contains("slot 10: §fVIP x1 (minecraft:emerald)") && !out.contains("Secret"));
        assertTrue(out.contains("[Eve] §aYou bought 1 for $2.00"));
        assertTrue(out.contains("[Eve] §cYou do not have permission to buy or sell from this category."));
        assertTrue(out.contains("slot 0: Emerald x1"));
        assertEquals(98.0, s.data("Eve").getBalance(), 1e-9);

        // An operator sees the hidden category and can buy from it without being given the node.
        out = s.text("join Opal op", "Opal /shop", "Opal menu", "Opal click 11", "Opal click 10", "Opal click 12");
        assertTrue(out.contains("slot 11: §fSecret x1 (minecraft:ender_pearl)"));
        assertTrue(out.contains("[Opal] §aYou bought 1 for $1.00"));
    }

    @Test
    void moreThan28CategoriesPage() throws IOException {
        // 29 categories: c00 requires a permission and is hidden without it, while the rest are
        // open.
        List<String> cats = new ArrayList<>();
        for (int i = 0; i < 29; i++) {
            cats.add(String.format("{\"id\":\"c%02d\",\"name\":\"C%02d\",\"requiresPermission\":%b,\"showIfNoPermission\":false}", i, i, i == 0));
        }
        writeShops("[" + String.join(",", cats) + "]");
        String out = s.text("join Gus", "Gus /shop", "Gus menu", "Gus click 53", "Gus click 43", "Gus menu");
        // One page holds 28 categories, in slots 10–16, 19–25, 28–34 and 37–43. Gus lacks c00's
        // permission, so C01 to C28 fill exactly one page with no Next Page button. Clicking the
        // empty slot 53 leaves the page open.
        assertTrue(out.contains("slot 10: §fC01") && out.contains("slot 43: §fC28") && !out.contains("Next Page"));
        assertTrue(out.contains("[Gus menu] Admin Shop - C28"));

        out = s.text("join Ops op", "Ops /shop", "Ops menu");
        // The operator sees all 29 categories, so C28 spills onto a second page.
        assertTrue(out.contains("slot 10: §fC00") && out.contains("slot 53: §aNext Page") && !out.contains("Previous Page"));
        out = s.text("Ops click 53", "Ops menu");
        assertTrue(out.contains("slot 10: §fC28") && out.contains("slot 45: §aPrevious Page") && !out.contains("Next Page") && !out.contains("slot 11: §f"));
        out = s.text("Ops click 45", "Ops menu");
        assertTrue(out.contains("slot 10: §fC00") && out.contains("slot 53: §aNext Page"));
        // Slot 49 inside a category returns to the first page of categories, not to the page it
        // was opened from.
        out = s.text("Ops click 53", "Ops click 10", "Ops menu", "Ops click 49", "Ops menu");
        assertTrue(out.contains("[Ops menu] Admin Shop - C28"));
        assertTrue(out.contains("[Ops menu] Admin Shop - Categories\n") && out.endsWith("slot 53: §aNext Page x1 (minecraft:arrow)"));
    }
}
