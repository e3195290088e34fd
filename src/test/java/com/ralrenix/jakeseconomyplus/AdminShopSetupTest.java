/*
 * Exercises the admin commands that build the shop through chat edit menus: categories, their
 * properties, items and item order. After a restart, it checks that a non-admin player's shop
 * reflects the saved data. Clickable chat lines expose their commands as "<run: ...>" and
 * "<suggest: ...>" markers, which the assertions match directly. Restarting between setup and
 * checking shows that each change was written to disk rather than held only in memory.
 */
package com.ralrenix.jakeseconomyplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class AdminShopSetupTest extends ServerTest {
    /**
     * After the restart, Root is joined again as an operator before the given lines run, and only
     * their output is returned.
     */
    private String restartAndRun(String... lines) {
        s.restart();
        s.run("join Root op");
        return s.text(lines);
    }

    @Test
    void addedCategoryAndItemAreSavedAndSold() {
        // additem takes the category, buy price, sell price and item id: here an emerald at $3 to
        // buy and $1 to sell.
        String out = s.text("join Root op", "Root /eca shop category add tools", "Root /eca shop additem tools 3 1 minecraft:emerald");
        assertTrue(out.contains("[Root] §aCategory created: tools"));
        assertTrue(out.contains("<suggest: /eca shop _internal editprop tools name >"));
        assertTrue(out.contains("<run: /eca shop _internal edititems tools>"));
        assertTrue(out.contains("[Root] §aAdded item to category tools"));
        out = restartAndRun("join Sal", "Sal /shop", "Sal menu", "Sal click 12", "Sal menu");
        // The new category shows at slot 12 with a chest icon, since no icon was set.
        assertTrue(out.contains("slot 12: §ftools x1 (minecraft:chest)"));
        assertTrue(out.contains("slot 10: Emerald x1 (minecraft:emerald) | §aBuy: $3.00 | §cSell: $1.00"));
    }

    @Test
    void categoryPropertiesAndRemoval() {
        // "TOOLS" collides with "tools", and both category ids and property names are matched
        // case-insensitively. Sal is not an operator, so the command is unknown to Sal and "mine"
        // is never created.
        String out = s.text("join Root op", "join Sal", "Root /eca shop category add tools", "Root /eca shop category add TOOLS",
                "Root /eca shop _internal editprop tools NAME &6Tool Box", "Root /eca shop _internal editprop Tools icon minecraft:iron_ingot",
                "Root /eca shop _internal editprop tools submessage &7Picks and more",
                "Root /eca shop _internal editprop tools requires_permission TRUE", "Root /eca shop _internal editprop tools show_no_perm yes",
                "Root /eca shop category edit nope", "Sal /eca shop category add mine");
        assertTrue(out.contains("[Root] §cCategory already exists."));
        assertTrue(out.contains("[Root] §cCategory not found: nope"));
        assertTrue(out.contains("[Sal] error: Unknown or incomplete command"));

        out = restartAndRun("Root /eca shop category edit TOOLS", "Root /eca shop category edit mine");
        // The &6 and &7 codes are stored as § codes.
        assertTrue(out.contains("§7Name: §a§6Tool Box "));
        assertTrue(out.contains("§7Icon: §aminecraft:iron_ingot "));
        assertTrue(out.contains("§7Submessage: §a§7Picks and more "));
        // "TRUE" is read as true, but "yes" is read as false.
        assertTrue(out.contains("§7Requires Permission: §atrue "));
        assertTrue(out.contains("§7Show If No Perm: §afalse "));
        assertTrue(out.contains("[Root] §cCategory not found: mine"));

        // remove only asks for confirmation, naming the category by its display name, so the edit
        // menu still opens afterwards.
        out = s.text("Root /eca shop category remove Tools", "Root /eca shop category edit tools");
        assertTrue(out.contains("Are you sure you want to delete the category '§r§6Tool Box§c§l'?"));
        assertTrue(out.contains("<run: /eca shop _internal confirmremove Tools>"));
        assertTrue(out.contains("§e§l Shop Category: §ftools"));
        // Once the first confirmation deletes the category, both the second remove and the
        // repeated confirm report it missing, which gives the count of two below.
        out = s.text("Root /eca shop _internal confirmremove Tools", "Root /eca shop category remove tools", "Root /eca shop _internal confirmremove tools");
        assertTrue(out.contains("[Root] §aCategory deleted successfully."));
        assertEquals(2, out.split("Category not found: tools", -1).length - 1);
        out = restartAndRun("Root /eca shop category edit tools");
        assertTrue(out.contains("[Root] §cCategory not found: tools"));
    }

    @Test
    void itemFromHandKeepsItsComponents() throws IOException {
        // Root's hand is empty at first, so additem without an id is refused. After /withdraw 10,
        // the bank note in hand becomes the item when no id is given, and the word "hand" does the
        // same with a sell price of 0.
        String out = s.text("join Root op", "Root /eca shop additem blocks 4 2", "Root /eca shop additem nope 1 1 minecraft:stone",
                "Root /withdraw 10", "Root /eca shop additem nope 4 2", "Root /eca shop additem blocks 4 2", "Root /eca shop additem blocks 4 0 hand");
        assertTrue(out.contains("[Root] §cYou must hold an item or specify an item ID."));
        // Both additem calls naming "nope" fail the category lookup, whether the item comes from
        // an id or from the hand.
        assertEquals(2, out.split("§cCategory not found.", -1).length - 1);
        // The category id "blocks" is shown by its name, "Building Blocks".
        assertEquals(2, out.split("Added item to category Building Blocks", -1).length - 1);
        // The note's components, including its amount, are written into the shop JSON.
        assertTrue(Files.readString(dir.resolve("serverconfig/JakesEconomyPlus/AdminShops/adminshops.json")).contains("BankNoteAmount:10.0d"));

        // Sal holds five plain paper, which shares the note's item id but not its components.
        out = restartAndRun("join Sal", "Sal give minecraft:paper 5", "Sal /shop", "Sal click 10", "Sal menu", "Sal click 12", "Sal click 14",
                "Sal click 12", "Sal inv", "Sal click 14", "Sal click 22", "Sal click 13", "Sal menu", "Sal inv");
        assertTrue(out.contains("slot 12: §6Bank Note §f($10.00) x1 (minecraft:paper) | §aBuy: $4.00 | §cSell: $2.00"));
        assertTrue(out.contains("slot 13: §6Bank Note §f($10.00) x1 (minecraft:paper) | §aBuy: $4.00 | §7Click to view options"));
        // Selling the note at slot 12 finds none, since plain paper does not count as the note.
        assertTrue(out.contains("[Sal] §cYou only have 0."));
        assertTrue(out.contains("[Sal] §aYou bought 1 for $4.00"));
        assertTrue(out.contains("[Sal inv] slot 1: §6Bank Note §f($10.00) x1 (minecraft:paper) | §7Amount: §a10.00 | §7Withdrawn by: §fRoot"));
        assertTrue(out.contains("[Sal] §aYou sold 1 for $2.00"));
        // The second note was added with a sell price of 0, so its options offer "Buy 1" but no
        // "Sell 1".
        assertTrue(out.contains("slot 12: §aBuy 1") && !out.substring(out.lastIndexOf("Buy / Sell")).contains("Sell 1"));
        // Only the five plain papers remain, so the bought note was the one sold back.
        assertTrue(out.endsWith("[Sal inv] slot 0: Paper x5 (minecraft:paper)"));
        // Sal starts with $100, pays $4 for the note and gets $2 back: 100 − 4 + 2 = 98.
        assertEquals(98.0, s.data("Sal").getBalance(), 1e-9);
    }

    @Test
    void editItemsMenuAndItemCommands() {
        // Building Blocks already holds stone and dirt, so the emerald is added third, at index 2.
        // The edit menu shows it as Order 3 in slot 12.
        String out = s.text("join Root op", "Root /eca shop additem blocks 3 1 minecraft:emerald", "Root /eca shop _internal edititems blocks",
                "Root menu", "Root click 12", "Root menu");
        assertTrue(out.contains("[Root menu] Edit Items - Building Blocks"));
        assertTrue(out.contains("slot 12: Emerald x1 (minecraft:emerald) | §aBuy: $3.00 | §cSell: $1.00 | §eOrder: 3 | §7Click to edit in chat"));
        assertTrue(out.contains("§e§l Edit Item: §fminecraft:emerald §7(Order: 3)"));
        assertTrue(out.contains("<suggest: /eca shop _internal edititemprop blocks 2 buy >"));
        assertTrue(out.contains("<suggest: /eca shop _internal setorder blocks 2 >"));
        // Clicking an item closes the menu and opens its chat editor instead.
        assertTrue(out.endsWith("[Root menu] no menu open"));

        // Worked order: [stone, dirt, emerald] becomes [stone, dirt, diamond]. setorder 2→1 gives
        // [diamond, stone, dirt], and deleting index 1 removes stone. setorder 0→9 clamps to the
        // last position, giving [dirt, diamond]. The three commands using index 5 print nothing,
        // since the output ends with the move menu.
        out = s.text("Root /eca shop _internal edititemprop blocks 2 BUY 7.5", "Root /eca shop _internal edititemprop blocks 2 sell abc",
                "Root /eca shop _internal edititemprop blocks 2 item minecraft:diamond", "Root /eca shop _internal setorder blocks 2 1",
                "Root /eca shop _internal deleteitem blocks 1", "Root /eca shop _internal setorder blocks 0 9",
                "Root /eca shop _internal itemmenu blocks 5", "Root /eca shop _internal deleteitem blocks 5",
                "Root /eca shop _internal edititemprop blocks 5 buy 1");
        // Only the buy and item edits save; the sell value "abc" is refused.
        assertEquals(2, out.split("§aSaved changes.", -1).length - 1);
        assertTrue(out.contains("[Root] §cInvalid value."));
        // The price is shown as typed, $7.5, unlike the shop's $7.50 format.
        assertTrue(out.contains("[Root] §7Buy Price: §a$7.5 "));
        assertTrue(out.contains("[Root] §aMoved item to position 1"));
        assertTrue(out.contains("[Root] §aDeleted item."));
        // Order is shown one-based (index 1 appears as Order 2), while the edit commands use the
        // zero-based index.
        assertTrue(out.endsWith("[Root] §aMoved item to position 2\n[Root] §6§m=====================================\n"
                + "[Root] §e§l Edit Item: §fminecraft:diamond §7(Order: 2)\n"
                + "[Root] §7Item: §aminecraft:diamond §8[§eEdit§8] <suggest: /eca shop _internal edititemprop blocks 1 item >\n"
                + "[Root] §7Buy Price: §a$7.5 §8[§eEdit§8] <suggest: /eca shop _internal edititemprop blocks 1 buy >\n"
                + "[Root] §7Sell Price: §a$1.0 §8[§eEdit§8] <suggest: /eca shop _internal edititemprop blocks 1 sell >\n"
                + "[Root] §7Order: §a2 §8[§eEdit Order§8] <suggest: /eca shop _internal setorder blocks 1 >\n[Root] \n"
                + "[Root] §8[§cDelete Item§8] <suggest: /eca shop _internal deleteitem blocks 1>\n[Root] §6§m====================================="));

        // After the restart, the saved order and prices still hold, and slot 12 is empty.
        out = restartAndRun("Root /eca shop _internal edititems blocks", "Root menu");
        assertTrue(out.contains("slot 10: Dirt x1 (minecraft:dirt) | §aBuy: $0.50 | §cSell: $0.10 | §eOrder: 1"));
        assertTrue(out.contains("slot 11: Diamond x1 (minecraft:diamond) | §aBuy: $7.50 | §cSell: $1.00 | §eOrder: 2"));
        assertFalse(out.contains("Stone") || out.contains("slot 12: "));
    }
}
