/*
 * Drives chest shops through player commands on a server in a temporary directory. A [Shop] wall
 * sign facing south at z 6 attaches to the chest at z 5, and the owner's right-click with an item
 * completes the shop. Customers then trade through menu buttons whose slot numbers pick an amount.
 * The tests trace buying and selling limits, who may open or break a shop, sign edits that take
 * effect after tick 20, and reading shops.json back after a restart. Sign text uses / between
 * lines, and balances start at 100.
 */
package com.ralrenix.jakeseconomyplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.Main;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/** Each test uses its own x, because ShopManager keeps its static shop list from one server to the next. */
class ChestShopTest {
    @TempDir
    Path dir;

    /** Owen's chest at x 64 5 with a wall sign at x 64 6; his right-click with the item makes the shop, then he stocks the chest. */
    private static String[] shop(int x, String prices, String item, int count, boolean stock) {
        // With stock set, Owen opens his chest and clicks 54, then 0. In a single chest's 63-slot
        // menu, 54 is the first hotbar slot, so this moves his stack into chest slot 0.
        return Stream.concat(Stream.of("join Owen", "Owen place minecraft:chest " + x + " 64 5",
                "Owen place minecraft:oak_wall_sign " + x + " 64 6 south", "Owen sign " + x + " 64 6 [Shop]/" + prices,
                "Owen give " + item + " " + count, "Owen rightclick " + x + " 64 6"),
                stock ? Stream.of("Owen rightclick " + x + " 64 5", "Owen click 54", "Owen click 0") : Stream.empty())
                .toArray(String[]::new);
    }

    /**
     * Reads front line i of the sign at z 6 as plain text.
     */
    private static String line(TestServer s, int x, int i) {
        return ((SignBlockEntity) s.server().overworld().getBlockEntity(new BlockPos(x, 64, 6))).getFrontText().getMessage(i, false).getString();
    }

    private static List<ArmorStand> stands(TestServer s) {
        return s.server().overworld().getAllEntities().stream().filter(e -> e instanceof ArmorStand).map(e -> (ArmorStand) e).toList();
    }

    @Test
    void signedChestBecomesAShopThatSellsFromTheChest() {
        try (TestServer s = new TestServer(dir)) {
            assertTrue(s.text(shop(0, "B: 5/S: 2", "minecraft:diamond", 10, true)).contains("[Owen] §aShop created successfully!"));
            // On creation, the sign's first line is replaced with the owner's name in green. Two
            // invisible marker stands tagged JakesEconomyShopDisplay appear, one of them labelled
            // with the prices.
            assertEquals("§aOwen", line(s, 0, 0));
            assertEquals(2, stands(s).size());
            assertTrue(stands(s).stream().allMatch(a -> a.isInvisible() && a.isMarker() && a.getTags().contains("JakesEconomyShopDisplay")));
            assertTrue(s.text("entities").contains("minecraft:armor_stand §aBuy: $5.0 §cSell: $2.0"));

            // Slot 11 is the Buy 1 button and slot 13 shows the item. One diamond moves from the
            // chest to Bea, and 5 moves from Bea (100 to 95) to Owen (100 to 105), leaving 9 in
            // the chest.
            String out = s.text("join Bea", "Bea rightclick 0 64 6", "Bea menu", "Bea click 11", "Bea inv", "Bea /bal", "Owen /bal",
                    "Owen rightclick 0 64 5", "Owen menu");
            assertTrue(out.contains("[Bea menu] Shop\n"));
            assertTrue(out.contains("[Bea menu] slot 13: Diamond x1"));
            assertTrue(out.contains("[Bea] §aYou bought 1 for $5.00"));
            assertTrue(out.contains("[Bea inv] slot 0: Diamond x1 "));
            assertTrue(out.contains("[Bea] §6§l[Economy] §r§fYour balance: §a$95.00"));
            assertTrue(out.contains("[Owen] §6§l[Economy] §r§fYour balance: §a$105.00"));
            assertTrue(out.contains("[Owen menu] slot 0: Diamond x9 "));
        }
    }

    @Test
    void buyingIsRefusedPastStockSpaceOrMoneyAndAllBuysWhatFits() {
        try (TestServer s = new TestServer(dir)) {
            s.run(shop(10, "B: 5/S: 2", "minecraft:diamond", 10, true));
            for (String p : List.of("Cal", "Dan", "Eve", "Fay", "Gus", "Hal", "Ida")) s.run("join " + p, p + " rightclick 10 64 6");
            // Slot 0 buys as many as stock, money and space allow, while 9, 10 and 11 buy fixed
            // amounts. Slot 10 buys 4, since Dan's 12 cannot cover 4 x 5 = 20, and slot 11 buys 1.
            // The 2304 dirt is 36 stacks of 64, a full inventory for Fay and Ida. Eve's 12 buys
            // floor(12 / 5) = 2, leaving 8 of 10 for Gus at 40.
            String out = s.text("eca set Dan 12", "eca set Eve 12", "eca set Hal 0", "Fay give minecraft:dirt 2304", "Ida give minecraft:dirt 2304",
                    "Cal click 9", "Dan click 10", "Fay click 11", "Ida click 0", "Hal click 0", "Eve click 0", "Gus click 0", "Gus click 0");
            assertTrue(out.contains("[Cal] §cThis shop only has 10 in stock."));
            assertTrue(out.contains("[Dan] §cYou do not have enough money. Need $20.00"));
            assertTrue(out.contains("[Fay] §cYour inventory only has space for 0."));
            assertTrue(out.contains("[Ida] §cYour inventory is full."));
            assertTrue(out.contains("[Hal] §cYou cannot afford to buy any items."));
            assertTrue(out.contains("[Eve] §aYou bought 2 for $10.00"));
            // Gus's second click right after the first adds no message, so the output still ends
            // with his purchase. Only after waiting 0.6 does a click report the empty stock.
            assertTrue(out.endsWith("[Gus] §aYou bought 8 for $40.00"));
            assertTrue(s.text("wait 0.6", "Gus click 0").contains("[Gus] §cThis shop is out of stock."));
            // Owen earned 10 + 40 on top of 100.
            assertTrue(s.text("Owen /bal").contains("$150.00"));
        }
    }

    @Test
    void sellingIsPaidByTheOwnerAndStopsAtHisMoneyOrAFullChest() {
        try (TestServer s = new TestServer(dir)) {
            // Sell-only shop with an empty chest; the single diamond only sets the shop's item.
            s.run(shop(20, "S: 2", "minecraft:diamond", 1, false));
            for (String p : List.of("Ivy", "Jon", "Kim", "Lea", "Max", "Nia", "Oli", "Pia")) s.run("join " + p, p + " rightclick 20 64 6");
            // Slot 16 sells 4 and slot 17 a larger fixed amount that Kim's 3 cannot meet. Slot 8
            // sells as many as the player's items, the owner's money and the chest allow. Ivy
            // keeps 1 of 5 and gains 8 from Owen, leaving 4 in the chest.
            String out = s.text("Ivy give minecraft:diamond 5", "Kim give minecraft:diamond 3", "Ivy click 16", "Jon click 8", "Kim click 17",
                    "Ivy /bal", "Owen /bal", "Owen rightclick 20 64 5", "Owen menu");
            assertTrue(out.contains("[Ivy] §aYou sold 4 for $8.00"));
            assertTrue(out.contains("[Jon] §cYou do not have any items to sell."));
            assertTrue(out.contains("[Kim] §cYou only have 3 to sell."));
            assertTrue(out.contains("[Ivy] §6§l[Economy] §r§fYour balance: §a$108.00"));
            assertTrue(out.contains("[Owen] §6§l[Economy] §r§fYour balance: §a$92.00"));
            assertTrue(out.contains("[Owen menu] slot 0: Diamond x4 "));

            // Owen has 3, so Lea's sell-all stops at floor(3 / 2) = 1 diamond. Max's 4 would cost
            // 8, and the 1 Owen has left is under one diamond's price for Nia.
            out = s.text("eca set Owen 3", "Lea give minecraft:diamond 10", "Max give minecraft:diamond 10", "Nia give minecraft:diamond 10",
                    "Lea click 8", "Max click 16", "Nia click 8");
            assertTrue(out.contains("[Lea] §aYou sold 1 for $2.00"));
            assertTrue(out.contains("[Max] §cThe shop owner does not have enough money to buy this from you."));
            assertTrue(out.contains("[Nia] §cThe shop owner cannot afford to buy any more items."));

            ChestBlockEntity chest = (ChestBlockEntity) s.server().overworld().getBlockEntity(new BlockPos(20, 64, 5));
            // Fills every other chest slot with full dirt stacks, so only slot 0 with its 5
            // diamonds (4 from Ivy, 1 from Lea) has room: 64 - 5 = 59. Oli's fixed amount exceeds
            // that, and Pia's sell-all takes exactly 59 for 59 x 2 = 118.
            for (int i = 1; i < 27; i++) chest.getItems().setItem(i, new ItemStack(Items.DIRT, 64));
            out = s.text("eca set Owen 1000", "Oli give minecraft:diamond 64", "Pia give minecraft:diamond 64", "Oli click 7", "Pia click 8",
                    "wait 0.6", "Pia click 8");
            assertTrue(out.contains("[Oli] §cThis shop's chest only has space for 59."));
            assertTrue(out.contains("[Pia] §aYou sold 59 for $118.00"));
            assertTrue(out.endsWith("[Pia] §cThis shop's chest is full."));
        }
    }

    @Test
    void onlyTheOwnerOpensTheChestAndDestroysTheShopWithTwoShiftBreaks() {
        try (TestServer s = new TestServer(dir)) {
            s.run(shop(30, "B: 5", "minecraft:diamond", 10, true));
            // Rex may neither open the chest nor break the sign or chest, while operator Opal gets
            // the plain chest menu. The owner sees the shop menu with no Buy 1 button, his click
            // on 11 buys nothing, and a break without sneaking is refused.
            String out = s.text("join Rex", "join Opal op", "Rex rightclick 30 64 5", "Rex menu", "Opal rightclick 30 64 5", "Opal menu",
                    "Rex break 30 64 6", "Rex break 30 64 5", "Owen rightclick 30 64 6", "Owen menu", "Owen click 11", "Owen break 30 64 5");
            assertTrue(out.contains("[Rex] §cThis shop belongs to someone else.\n[Rex menu] no menu open"));
            assertTrue(out.contains("[Opal menu] Chest"));
            assertEquals(2, out.split("\\[Rex\\] §cYou cannot break this shop.", -1).length - 1);
            assertTrue(out.contains("[Owen menu] Shop"));
            assertFalse(out.contains("Buy 1") || out.contains("You bought"));
            assertTrue(out.endsWith("[Owen] §cYou must shift-break to destroy this shop."));
            assertEquals(Blocks.CHEST, s.server().overworld().getBlockState(new BlockPos(30, 64, 5)).getBlock());
            assertEquals(Blocks.OAK_WALL_SIGN, s.server().overworld().getBlockState(new BlockPos(30, 64, 6)).getBlock());

            // Shift-breaking takes two breaks: the first only asks to confirm within 3 seconds,
            // and the second removes the sign and the stands. After that the chest opens for
            // anyone.
            out = s.text("Owen sneak on", "Owen break 30 64 6");
            assertTrue(out.contains("[Owen] §cShift-break again within 3 seconds to confirm destroying your shop."));
            assertEquals(Blocks.OAK_WALL_SIGN, s.server().overworld().getBlockState(new BlockPos(30, 64, 6)).getBlock());
            s.run("Owen break 30 64 6");
            assertEquals(Blocks.AIR, s.server().overworld().getBlockState(new BlockPos(30, 64, 6)).getBlock());
            assertTrue(stands(s).isEmpty());
            assertTrue(s.text("Rex rightclick 30 64 5", "Rex menu").contains("[Rex menu] Chest"));
        }
    }

    @Test
    void signWrittenAfterPlacingBecomesAShopOnTheSweepAndTakesItsItemLater() {
        try (TestServer s = new TestServer(dir)) {
            // "hello" is no price, so the first text makes no shop. Right-clicking after rewriting
            // the price, but before tick 20, only asks for an item and still creates nothing.
            String out = s.text("join Owen", "join Sue", "Owen place minecraft:chest 40 64 5", "Owen place minecraft:oak_wall_sign 40 64 6 south",
                    "Owen sign 40 64 6 [Shop]/hello/", "tick 20", "Owen sign 40 64 6 [Shop]/B: 3", "Owen rightclick 40 64 6");
            assertFalse(out.contains("Shop created"));
            assertTrue(out.endsWith("[Owen] §eRight-click the sign with an item to finish setting up the shop."));
            // After tick 20 the rewritten sign is a shop with no item. Customers are refused until
            // Owen's right-click with an emerald sets it, and then the stand label shows the buy
            // price.
            out = s.text("tick 20", "Sue rightclick 40 64 6", "Owen give minecraft:emerald 1", "Owen rightclick 40 64 6", "entities");
            assertTrue(out.contains("[Owen] §eShop created! Right-click the sign with an item to finish setting it up."));
            assertTrue(out.contains("[Sue] §cThis shop needs an item set first."));
            assertTrue(out.contains("[Owen] §aShop item updated!"));
            assertTrue(out.contains("minecraft:armor_stand §aBuy: $3.0 "));

            // The east-facing wall sign at x 41 hangs on the shop chest at x 40, the standing sign
            // at x 44 hangs on nothing, and the wall sign at x 46 hangs on dirt. Each sign's
            // refusal appears twice, giving counts of 2 and 4, and the refused sign at x 41 has
            // its first line blanked.
            out = s.text("Owen place minecraft:oak_wall_sign 41 64 5 east", "Owen sign 41 64 5 [Shop]/B: 1", "Owen rightclick 41 64 5",
                    "Owen place minecraft:oak_sign 44 64 6", "Owen sign 44 64 6 [Shop]/B: 1", "Owen rightclick 44 64 6",
                    "Owen place minecraft:dirt 46 64 5", "Owen place minecraft:oak_wall_sign 46 64 6 south", "Owen sign 46 64 6 [Shop]/B: 1",
                    "Owen rightclick 46 64 6", "tick 20");
            assertEquals(2, out.split("\\[Owen\\] §cThis chest already has a shop attached!", -1).length - 1);
            assertEquals(4, out.split("\\[Owen\\] §cShop sign must be attached to a chest!", -1).length - 1);
            assertEquals("", ((SignBlockEntity) s.server().overworld().getBlockEntity(new BlockPos(41, 64, 5))).getFrontText().getMessage(0, false).getString());
        }
    }

    @Test
    void sweepTakesPriceEditsAndDropsShopsWhoseSignNoLongerParses() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            s.run(shop(50, "B: 5/S: 2", "minecraft:diamond", 10, true));
            // A new price typed on the sign is picked up after tick 20. The owner is told using
            // the chest's position, the price line is rewritten as B: $7.0, and both the label and
            // the Buy 1 cost follow.
            String out = s.text("Owen sign 50 64 6 Owen/B: 7/S: 2", "tick 20", "entities", "join Tom", "Tom rightclick 50 64 6", "Tom menu");
            assertTrue(out.contains("[Owen] §aYour shop at 50, 64, 5 was updated."));
            assertEquals("B: $7.0", line(s, 50, 1));
            assertEquals(2, stands(s).size());
            assertTrue(out.contains("minecraft:armor_stand §aBuy: $7.0 §cSell: $2.0"));
            assertTrue(out.contains("[Tom menu] slot 11: §aBuy 1 x1 (minecraft:lime_stained_glass_pane) | §7Cost: $7.00"));
            // Attacking the unnamed stand still leaves two stands after the next ticks.
            s.run("Tom attack " + stands(s).stream().filter(a -> !a.hasCustomName()).findFirst().orElseThrow().getUUID(), "tick 20");
            assertEquals(2, stands(s).size());

            // Dropping the buy price turns off buying, so a click on the old Buy 1 slot is
            // refused.
            out = s.text("Owen sign 50 64 6 Owen/S: 4/", "tick 20", "Tom rightclick 50 64 6", "Tom menu", "Tom click 11");
            assertEquals("S: $4.0", line(s, 50, 1));
            assertFalse(out.contains("Buy 1"));
            assertTrue(out.endsWith("[Tom] §cThis shop does not sell items."));

            // A price line that no longer parses removes the shop. The stands are gone, the chest
            // opens as a plain chest for a customer, and shops.json is saved as an empty array.
            out = s.text("Owen sign 50 64 6 Owen/free/", "tick 20", "Tom rightclick 50 64 5", "Tom menu");
            assertTrue(stands(s).isEmpty());
            assertTrue(out.contains("[Tom menu] Chest"));
            assertEquals("[]", Files.readString(dir.resolve("JakesEconomyPlus/shops.json")).strip());
        }
    }

    @Test
    void shopIsReadBackFromShopsJsonAfterARestart() throws Exception {
        try (TestServer s = new TestServer(dir)) {
            // Only the item is set, with no stock, before the restart.
            s.run(shop(60, "B: 5/S: 2", "minecraft:diamond", 1, false));
            s.restart();
            // The stand-in level keeps no blocks over a restart, so chest and sign are set again as the world would hold them.
            s.server().overworld().setBlock(new BlockPos(60, 64, 5), Blocks.CHEST.defaultBlockState(), 3);
            s.server().overworld().setBlock(new BlockPos(60, 64, 6), Blocks.OAK_WALL_SIGN.defaultBlockState().setValue(WallSignBlock.FACING, Direction.SOUTH), 3);
            // Sign text matching the saved prices is not reported as an update. The loaded shop
            // still belongs to Owen, and its menu and two stands come back with the saved item and
            // prices.
            String out = s.text("join Owen", "join Uma", "Owen sign 60 64 6 Owen/B: $5.0/S: $2.0", "Uma rightclick 60 64 5",
                    "Uma rightclick 60 64 6", "Uma menu", "tick 20", "entities");
            assertTrue(out.contains("[Uma] §cThis shop belongs to someone else."));
            assertTrue(out.contains("[Uma menu] slot 13: Diamond x1"));
            assertTrue(out.contains("§aBuy 1 x1 (minecraft:lime_stained_glass_pane) | §7Cost: $5.00"));
            assertTrue(out.contains("§cSell 1 x1 (minecraft:red_stained_glass_pane) | §7Earn: $2.00"));
            assertFalse(out.contains("was updated"));
            assertTrue(out.contains("minecraft:armor_stand §aBuy: $5.0 §cSell: $2.0"));
            assertEquals(2, stands(s).size());

            s.close();
            Path file = dir.resolve("JakesEconomyPlus/shops.json");
            // A truncated JSON array makes startup throw IllegalStateException, and the file keeps
            // its damaged content instead of being overwritten.
            Files.writeString(file, "[{\"chestPos\": ");
            assertThrows(IllegalStateException.class, () -> Main.start(dir, line -> {}));
            assertEquals("[{\"chestPos\": ", Files.readString(file));
        }
    }
}
