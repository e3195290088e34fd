/*
 * Drives the economy commands through scripted server lines and checks both the chat text they
 * produce and the balances they save. Each test gets a fresh server from ServerTest. s.text runs
 * lines such as "join Eli" or "Eli /pay Fay 10.5" in order and returns the output, with each line
 * tagged by who received it. s.data reads a player's stored record. A freshly joined player shows
 * $100.00 here, and the expected numbers below start from that.
 */
package com.ralrenix.jakeseconomyplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class EconomyCommandsTest extends ServerTest {
    @Test
    void balanceShowsOwnBalance() {
        String out = s.text("join Eli", "Eli /balance", "Eli /bal");
        // Both /balance and its alias /bal are run, so the same balance line must appear twice.
        // endsWith also proves that nothing is printed after the second one.
        assertTrue(out.endsWith("[Eli] §6§l[Economy] §r§fYour balance: §a$100.00\n[Eli] §6§l[Economy] §r§fYour balance: §a$100.00"));
    }

    @Test
    void anotherPlayersBalanceNeedsOpOrAGrant() {
        // Eli has neither op nor a grant, so both of his lookups of Fay fail at parsing. Gus joins
        // as op, so his lookup works. The bare console /bal is expected to be rejected as
        // incomplete when no target is given.
        String out = s.text("join Eli", "join Fay", "join Gus op", "/eca set Fay 7.5", "Eli /bal Fay", "Eli /balance Fay", "Gus /bal Fay", "/bal");
        // Not a single economy line may reach Eli, so neither command form leaked Fay's balance.
        assertFalse(out.contains("[Eli] §6§l[Economy]"));
        assertTrue(out.contains("[Eli] error: Incorrect argument for command"));
        assertTrue(out.contains("[Gus] §6§l[Economy] §r§fFay's balance: §a$7.50"));
        assertTrue(out.contains("[console] error: Unknown or incomplete command"));
        // The balance.others grant alone opens the lookup. After it is revoked, the admin grant
        // allows it too, which is why Eli can then read Gus.
        out = s.text("perm Eli jakeseconomyplus.balance.others true", "Eli /balance Fay", "perm Eli jakeseconomyplus.balance.others false",
                "perm Eli jakeseconomyplus.admin true", "Eli /bal Gus");
        assertTrue(out.contains("[Eli] §6§l[Economy] §r§fFay's balance: §a$7.50"));
        assertTrue(out.contains("[Eli] §6§l[Economy] §r§fGus's balance: §a$100.00"));
    }

    @Test
    void baltopListsPlayersByBalance() throws IOException {
        s.run("join Eli", "join Fay", "join Gus", "/eca set Fay 300", "/eca set Gus 50");
        // A record file that cannot be parsed is dropped into playerdata before the listing. The
        // full ranking must still come out, so baltop cannot fail on one broken file.
        Files.writeString(dir.resolve("JakesEconomyPlus/playerdata/broken.json"), "{\"uuid\": ");
        String out = s.text("Eli /baltop");
        // Ranks go from high to low: 300, then the default 100, then 50. The first three ranks
        // each get their own styling.
        assertTrue(out.contains("[Eli] §6§l① §eFay §8— §a$300.00\n[Eli] §f§l② §fEli §8— §a$100.00\n[Eli] §b§l③ §fGus §8— §a$50.00"));
    }

    @Test
    void baltopOnAnEmptyWorldAndBeyondTenPlayers() {
        // This runs before anyone has joined, so no records exist yet.
        assertTrue(s.text("/baltop").contains("[console] §6[Economy] §7No player data found yet."));
        // Players P1 to P11 get balances equal to their number, from $1 to $11.
        for (int i = 1; i <= 11; i++) s.run("join P" + i, "/eca set P" + i + " " + i);
        String out = s.text("/balancetop");
        // Only ten rank: P11 comes first and P2, with $2.00, is tenth.
        assertTrue(out.contains("[console] §7 10. §7P2 §8— §a$2.00"));
        // P1, with $1.00, is the eleventh and is cut off.
        assertFalse(out.contains("P1 §8"));
        // Thirteen lines means the ten entries plus three lines around them.
        assertEquals(13, out.split("\n").length);
    }

    @Test
    void payMovesMoneyAndSavesBothRecords() {
        String out = s.text("join Eli", "join Fay", "Eli /pay Fay 10.5");
        // 100 - 10.5 = 89.50 for Eli and 100 + 10.5 = 110.50 for Fay, and each side gets its own
        // message.
        assertTrue(out.contains("[Eli] §6[Economy] §aYou paid §eFay §a$10.50§a. New balance: §e$89.50"));
        assertTrue(out.contains("[Fay] §6[Economy] §aYou received §e$10.50 §afrom §eEli§a. New balance: §e$110.50"));
        // These read the stored records, so they check that both balances were saved and not only
        // reported.
        assertEquals(89.5, s.data("Eli").getBalance(), 1e-9);
        assertEquals(110.5, s.data("Fay").getBalance(), 1e-9);
    }

    @Test
    void payRefusesYourselfAndMoreThanYouHave() {
        // The lines try paying oneself, paying 100.01 against 100, paying below the 0.01 floor,
        // and paying from the console, which has no player.
        String out = s.text("join Eli", "join Fay", "Eli /pay Eli 1", "Eli /pay Fay 100.01", "Eli /pay Fay 0", "/pay Fay 1");
        assertTrue(out.contains("[Eli] §c[Economy] You cannot pay yourself."));
        assertTrue(out.contains("[Eli] §c[Economy] Insufficient balance. You have §e$100.00§c."));
        assertTrue(out.contains("[Eli] error: Double must not be less than 0.01"));
        assertTrue(out.contains("[console] error: Unknown or incomplete command"));
        // No refused payment may send anything to Fay.
        assertFalse(out.contains("[Fay]"));
        assertEquals(100.0, s.data("Eli").getBalance(), 1e-9);
        assertEquals(100.0, s.data("Fay").getBalance(), 1e-9);
        // Paying exactly the whole balance is allowed and leaves 0.00, so the refusal only happens
        // when the amount is more than you have.
        s.run("Eli /pay Fay 100");
        assertEquals(0.0, s.data("Eli").getBalance(), 1e-9);
        assertEquals(200.0, s.data("Fay").getBalance(), 1e-9);
    }

    @Test
    void adminSetsAddsAndRemovesBalances() {
        String out = s.text("join Eli", "join Fay", "/eca add Eli 5.555", "/eca remove Fay 20", "/eca set Eli 40");
        // 5.555 is shown as $5.56 and 105.555 as $105.56. The later set to 40 then replaces the
        // stored value.
        assertTrue(out.contains("[Eli] §6[Economy] §aAn admin added §e$5.56 §ato your balance. New balance: §e$105.56"));
        assertTrue(out.contains("[console] §6[Economy] §aRemoved §e$20.00 §afrom Fay."));
        assertTrue(out.contains("[console] §6[Economy] §aSet §eEli§a's balance to §e$40.00§a."));
        assertEquals(40.0, s.data("Eli").getBalance(), 1e-9);
        assertEquals(80.0, s.data("Fay").getBalance(), 1e-9);
    }

    @Test
    void adminCommandsForAllPlayersAndTheirLimits() {
        // @a targets both joined players: +10 puts each at 110 and -95 leaves each at 15. add 0
        // fails the 0.01 floor, while set only refuses values below 0.0.
        String out = s.text("join Eli", "join Fay", "/eca add @a 10", "/eca remove @a 95", "/eca add Eli 0", "/eca set Eli -1");
        assertTrue(out.contains("[console] §6[Economy] §aAdded §e$10.00 §ato 2 players."));
        assertTrue(out.contains("[Fay] §6[Economy] §cAn admin removed §e$95.00 §cfrom your balance. New balance: §e$15.00"));
        assertTrue(out.contains("[console] error: Double must not be less than 0.01"));
        assertTrue(out.contains("[console] error: Double must not be less than 0.0, found -1.0"));
        assertEquals(15.0, s.data("Eli").getBalance(), 1e-9);
        // Eli holds 15 before the removal of 20, and a $0.00 new balance is expected. set @a then
        // zeroes both players and reports them as "2 players".
        out = s.text("/eca remove Eli 20", "/eca set @a 0");
        assertTrue(out.contains("New balance: §e$0.00"));
        assertTrue(out.contains("[console] §6[Economy] §aSet §e2 players§a's balance to §e$0.00§a."));
        assertEquals(0.0, s.data("Fay").getBalance(), 1e-9);
    }

    @Test
    void ecaNeedsOpOrTheAdminGrant() {
        // Without op, Eli cannot use /eca at all, so his add does nothing and he keeps 100. Fay
        // joins as op and gets the wiki reply.
        String out = s.text("join Eli", "join Fay op", "Eli /eca wiki", "Eli /eca add Eli 5", "Fay /eca wiki");
        assertTrue(out.contains("[Eli] error: Unknown or incomplete command"));
        assertTrue(out.contains("[Fay] §6[Economy] §aWiki Link: https://wiki.example/economy <url: https://wiki.example/economy>"));
        assertEquals(100.0, s.data("Eli").getBalance(), 1e-9);
        // The admin grant alone lets Eli run /eca and its alias /economyadmin.
        out = s.text("perm Eli jakeseconomyplus.admin true", "Eli /eca add Eli 5", "Eli /economyadmin wiki");
        assertTrue(out.contains("[Eli] §6[Economy] §aAdded §e$5.00 §ato Eli."));
        assertTrue(out.contains("[Eli] §6[Economy] §aWiki Link:"));
        assertEquals(105.0, s.data("Eli").getBalance(), 1e-9);
    }
}
