/*
 * Checks bank notes through scripted commands: withdrawing money into a paper note, redeeming it
 * by using it, refusing duplicates of a redeemed note before and after a restart, and notes handed
 * out by an operator or the console. Players start at 100, as the first test's arithmetic shows:
 * 100 - 25 = 75 after withdrawing, and back to 100 after redeeming. The restart test then
 * truncates the saved record of redeemed notes and expects startup to fail while leaving that file
 * untouched.
 */
package com.ralrenix.jakeseconomyplus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import net.minecraft.server.Main;
import net.minecraft.world.item.ItemStack;

class BankNoteTest extends ServerTest {
    @Test
    void withdrawnNoteRedeemsOnce() {
        String out = s.text("join Nia", "Nia /withdraw 25", "Nia inv");
        assertTrue(out.contains("[Nia] §aYou have withdrawn §e$25.00§a into a Bank Note."));
        assertTrue(out.contains("[Nia inv] slot 0: §6Bank Note §f($25.00) x1 (minecraft:paper) | §7Amount: §a25.00 | §7Withdrawn by: §fNia | §7Right Click to redeem"));
        assertEquals(75.0, s.data("Nia").getBalance(), 1e-9);
        out = s.text("Nia use", "Nia inv");
        assertTrue(out.contains("[Nia] §aYou redeemed a Bank Note for §e$25.00§a!"));
        // The redeemed note is consumed, so the inventory dump prints no slot at all.
        assertFalse(out.contains("[Nia inv]"));
        assertEquals(100.0, s.data("Nia").getBalance(), 1e-9);
    }

    @Test
    void copiesOfARedeemedNoteAreRefusedAfterRestart() throws IOException {
        s.run("join Nia", "Nia /withdraw 10");
        // Both copies are taken while the note is still unredeemed. laterCopy stays unused until
        // after the restart, so its refusal there has to come from state that outlived the
        // restart.
        ItemStack copy = s.player("Nia").getMainHandItem().copy();
        ItemStack laterCopy = copy.copy();
        s.run("Nia use");
        s.player("Nia").getInventory().setItem(0, copy);
        String out = s.text("Nia use", "Nia inv");
        assertTrue(out.contains("[Nia] §cThis Bank Note has already been redeemed!"));
        assertFalse(out.contains("[Nia inv]"));
        s.restart();
        s.run("join Nia");
        s.player("Nia").getInventory().setItem(0, laterCopy);
        out = s.text("Nia use", "Nia inv");
        assertTrue(out.contains("[Nia] §cThis Bank Note has already been redeemed!"));
        assertFalse(out.contains("[Nia inv]"));
        // The balance is 100 - 10 withdrawn + 10 redeemed once; neither refused copy adds
        // anything.
        assertEquals(100.0, s.data("Nia").getBalance(), 1e-9);

        // Plain paper is not treated as a note. Two equal withdrawals land in separate slots 1 and
        // 2 as x1 each instead of stacking into one x2.
        out = s.text("Nia give minecraft:paper", "Nia use", "Nia /withdraw 5", "Nia /withdraw 5", "Nia inv");
        assertFalse(out.contains("redeemed"));
        assertTrue(out.endsWith("[Nia inv] slot 0: Paper x1 (minecraft:paper)\n"
                + "[Nia inv] slot 1: §6Bank Note §f($5.00) x1 (minecraft:paper) | §7Amount: §a5.00 | §7Withdrawn by: §fNia | §7Right Click to redeem\n"
                + "[Nia inv] slot 2: §6Bank Note §f($5.00) x1 (minecraft:paper) | §7Amount: §a5.00 | §7Withdrawn by: §fNia | §7Right Click to redeem"));

        s.close();
        Path file = dir.resolve("JakesEconomyPlus/redeemed_banknotes.dat");
        // Keeping only the first 20 bytes leaves an incomplete file. Startup must throw
        // IllegalStateException, and the file must not be rewritten.
        byte[] cut = Arrays.copyOf(Files.readAllBytes(file), 20);
        Files.write(file, cut);
        assertThrows(IllegalStateException.class, () -> Main.start(dir, line -> {}));
        assertArrayEquals(cut, Files.readAllBytes(file));
    }

    @Test
    void withdrawNeedsTheMoney() {
        // 100.01 is one cent over the 100 balance and is refused by the command itself. 0 falls
        // below the argument minimum of 0.01 and fails at parsing. Neither creates a note.
        String out = s.text("join Nia", "Nia /withdraw 100.01", "Nia /withdraw 0", "Nia inv");
        assertTrue(out.contains("[Nia] §cYou do not have enough money to withdraw $100.01"));
        assertTrue(out.contains("[Nia] error: Double must not be less than 0.01"));
        assertFalse(out.contains("[Nia inv]"));
        assertEquals(100.0, s.data("Nia").getBalance(), 1e-9);
        // Withdrawing exactly the whole balance is allowed and leaves 0.
        out = s.text("Nia /withdraw 100", "Nia inv");
        assertTrue(out.contains("slot 0: §6Bank Note §f($100.00) x1"));
        assertEquals(0.0, s.data("Nia").getBalance(), 1e-9);
    }

    @Test
    void adminBanknotesRedeemTheSameWay() {
        // Ada redeems her own 50 and has 150. The console's 30 for @a reaches both players. Nia
        // redeems and has 130, then Ada redeems and has 180. The console has no player to receive
        // a targetless banknote, and Nia, who is not an operator, gets an unknown-command error.
        String out = s.text("join Ada op", "join Nia", "Ada /eca banknote 50", "Ada inv", "Ada use", "/eca banknote 30 @a", "Nia use",
                "Ada use", "/eca banknote 5", "Nia /eca banknote 5");
        // Admin notes show the amount with a dollar sign and an admin marker line instead of the
        // withdrawer's name.
        assertTrue(out.contains("[Ada inv] slot 0: §6Bank Note §f($50.00) x1 (minecraft:paper) | §7Amount: §a$50.00 | §c★ Admin Created ★"));
        assertTrue(out.contains("[Ada] §6[Economy] §aGave a Bank Note worth §e$50.00 §ato 1 player(s)."));
        assertTrue(out.contains("[Nia] §6[Economy] §aAn admin gave you a Bank Note worth §e$30.00§a."));
        assertTrue(out.contains("[console] §6[Economy] §aGave a Bank Note worth §e$30.00 §ato 2 player(s)."));
        assertTrue(out.contains("[Ada] §aYou redeemed a Bank Note for §e$50.00§a!"));
        assertTrue(out.contains("[Nia] §aYou redeemed a Bank Note for §e$30.00§a!") && out.contains("[Ada] §aYou redeemed a Bank Note for §e$30.00§a!"));
        assertTrue(out.contains("[console] error: A player is required to run this command here"));
        assertTrue(out.contains("[Nia] error: Unknown or incomplete command"));
        assertEquals(180.0, s.data("Ada").getBalance(), 1e-9);
        assertEquals(130.0, s.data("Nia").getBalance(), 1e-9);
    }
}
