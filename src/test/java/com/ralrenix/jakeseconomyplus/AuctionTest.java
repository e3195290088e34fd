/*
 * Runs chat auctions through listing, queueing, bidding, countdown, payout, and delivery of items
 * and refunds to offline players, including across a server restart. Auctions advance only on
 * ticks: a queued listing starts on the next tick, and until() keeps ticking until a given message
 * shows up. config() rewrites a key in the server TOML and reloads it, so one test can flip a
 * setting mid-run. Players start with $100, which the balance checks count from.
 */
package com.ralrenix.jakeseconomyplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class AuctionTest extends ServerTest {
    /**
     * Ticks one at a time, up to 1000 times, collecting all output until the marker appears; the
     * test fails if it never does.
     */
    private String until(String marker) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 1000 && !out.toString().contains(marker); i++) out.append(s.text("tick")).append('\n');
        assertTrue(out.toString().contains(marker), marker);
        return out.toString();
    }

    private void config(String key, String value) throws IOException {
        Path toml = dir.resolve("serverconfig/jakeseconomyplus-server.toml");
        // The regex matches the key's existing value up to the first whitespace and puts the new
        // value in its place.
        Files.writeString(toml, Files.readString(toml).replaceAll(key + " = \\S+", key + " = " + value));
        // The reload must report success before anything relies on the new value.
        assertTrue(s.text("/eca debug reload").contains("reloaded successfully"));
    }

    @Test void listedItemIsSoldToTheHighestBidder() {
        s.run("join Ava", "join Ben", "Ava give minecraft:diamond 5");
        // The arguments are the starting price and the duration in seconds. The held diamonds
        // leave the inventory as soon as they are queued.
        assertTrue(s.text("Ava /auction list 10 30").contains("Item added to auction queue. Position: 1"));
        assertEquals("", s.text("Ava inv"));
        assertTrue(s.text("tick").contains("[Ben] §c§l[Auction] §fAva is auctioning §b[Diamond x5§b] <item: 5 minecraft:diamond>"));
        // /bid with no amount bids the starting price, $10.
        assertTrue(s.text("Ben /bid").contains("[Ava] §e[Auction] §aBen §fbid §a$10.0§f!"));
        String end = until("won for");
        assertTrue(end.contains("[Ava] §c[Auction] §aBen §fwon for §a$10.0§f!") && end.contains("[Ben] §aYou won the auction!"));
        assertTrue(s.text("Ben inv").contains("slot 0: Diamond x5 (minecraft:diamond)"));
        // Ava receives the $10 bid and Ben pays it: 100 + 10 and 100 − 10.
        assertTrue(s.text("Ava /bal").contains("$110.00"));
        assertTrue(s.text("Ben /bal").contains("$90.00"));
    }

    @Test void listingQueueAndCancelRules() {
        s.run("join Ava", "join Ben", "join Cal", "Ava give minecraft:diamond", "Ben give minecraft:emerald 3");
        // Durations outside 30 to 180 seconds are refused, and the item stays in hand.
        assertTrue(s.text("Cal /auction list 5").contains("You must hold an item to auction."));
        assertTrue(s.text("Ava /auction list 5 29").contains("The minimum auction time is 30 seconds."));
        assertTrue(s.text("Ava /auction list 5 181").contains("The maximum auction time is 180 seconds."));
        assertTrue(s.text("Ava inv").contains("Diamond x1"));
        // With no duration given, the auction lasts 90 seconds, as the queue listing shows.
        assertTrue(s.text("Ava /auction list 5").contains("Position: 1"));
        // A player may have only one auction, whether active or queued.
        assertTrue(s.text("Ava /auction list 5").contains("You already have an active auction or one in the queue."));
        assertTrue(s.text("Ben /auction list 7 30").contains("Position: 2"));
        String queue = s.text("Cal /auction queue");
        assertTrue(queue.contains("§7No active auction.") && queue.contains("§7[1] §fAva - Diamond (§e90s§f)")
                && queue.contains("§7[2] §fBen - Emerald (§e30s§f)"));
        // A queued listing can be cancelled with its item returned, but once the tick starts Ava's
        // auction, cancelling is refused.
        assertTrue(s.text("Ben /auction cancel").contains("Auction cancelled. Item returned."));
        assertTrue(s.text("Ben inv").contains("Emerald x3"));
        assertTrue(s.text("Ben /auction cancel").contains("You don't have an item in the queue."));
        s.run("tick");
        assertTrue(s.text("Ava /auction cancel").contains("You cannot cancel an auction that is already active."));
        queue = s.text("Cal /auction queue");
        assertTrue(queue.contains("§a[Active] §fAva - Diamond (§e90s§f)") && queue.contains("§7Queue is empty."));
    }

    @Test void biddingTakesHoldsAndRefundsMoney() throws IOException {
        s.run("join Ava", "join Ben", "join Cal");
        // The two forms of /bid give different messages when no auction is running.
        assertTrue(s.text("Ben /bid").contains("There is no active auction right now."));
        assertTrue(s.text("Ben /bid 20").contains("No active auction."));
        s.run("Ava give minecraft:stone 64", "Ava /auction list 50 30", "tick");
        assertTrue(s.text("Ava /bid").contains("You cannot bid on your own auction."));
        assertTrue(s.text("Ava /bid 60").contains("You cannot bid on your own auction."));
        // The first bid must reach the starting price of $50.
        assertTrue(s.text("Ben /bid 40").contains("Bid at least $50.00."));
        assertTrue(s.text("Cal /bid 150").contains("Not enough money."));
        assertTrue(s.text("Ben /bid").contains("§aBen §fbid §a$50.0"));
        assertTrue(s.text("Ben /bid").contains("You are already in the lead!"));
        // With whole-dollar increments on, the next bid must beat $50 by at least $1, so 50.5 is
        // refused.
        assertTrue(s.text("Cal /bid 50.5").contains("Bid at least $51.00."));
        String outbid = s.text("Cal /bid");
        // A bid is taken from the bidder's balance and held, and being outbid refunds it. Ben is
        // back to $100, while Cal has $51 held out of $100.
        assertTrue(outbid.contains("§aCal §fbid §a$51.0") && outbid.contains("[Ben] §cYou have been outbid by Cal for $51.0!"));
        assertTrue(s.text("Ben /bal").contains("$100.00"));
        assertTrue(s.text("Cal /bal").contains("$49.00"));
        // Raising a bid counts the $51 Cal already has held, so Cal can reach $100 in total but
        // not $101, ending at $0.
        assertTrue(s.text("Cal /bid 101").contains("Not enough money."));
        assertTrue(s.text("Cal /bid 100").contains("§aCal §fbid §a$100.0"));
        assertTrue(s.text("Cal /bal").contains("$0.00"));
        config("chatAuctionsRequireOneDollarIncrements", "false");
        // With increments off, the minimum step becomes one cent: $100.01.
        assertTrue(s.text("Ben /bid 100").contains("Bid at least $100.01."));
        assertTrue(until("won for").contains("§aCal §fwon for §a$100.0"));
        // Ava gets the winning $100 on top of her starting $100.
        assertTrue(s.text("Ava /bal").contains("$200.00"));
        assertTrue(s.text("Cal inv").contains("Stone x64"));
    }

    @Test void countdownSnipeTimeAndEndings() {
        s.run("join Ava", "join Ben", "Ava give minecraft:diamond", "Ava /auction list 1 30", "tick");
        // The countdown announces 5 seconds left, then counts 3, 2, 1, skipping 4.
        String countdown = until("§c1...");
        assertTrue(countdown.contains("§c5 seconds left!") && countdown.contains("§c3...") && countdown.contains("§c2..."));
        assertFalse(countdown.contains("4"));
        // A bid in the final seconds extends the auction by two seconds.
        assertTrue(s.text("Ben /bid").contains("[Ava] §c[Auction] §f+2 seconds added!"));
        s.run("leave Ben");
        String more = s.text("tick 20");
        // The extension brings the countdown back to "2..." with no winner yet, even though Ben
        // has left.
        assertTrue(more.contains("§c2...") && !more.contains("won"));
        assertTrue(until("won for").contains("§aBen §fwon for §a$1.0"));
        // Ben won while offline, so the diamond waits as a pending delivery until he joins and
        // claims it.
        assertTrue(s.text("join Ben").contains("[Ben] §e[Auction] §aYou have pending items or messages!"));
        String claim = s.text("Ben /auction claim");
        assertTrue(claim.contains("§aYou won the auction while offline!") && claim.contains("§aAll items successfully claimed!"));
        assertTrue(s.text("Ben inv").contains("Diamond x1"));
        s.run("Ava give minecraft:emerald", "Ava /auction list 1 30", "tick");
        // An auction with no bids returns the item to the seller.
        String end = until("ended with no bids");
        assertTrue(end.contains("[Ben] §c[Auction] §fAuction ended with no bids.") && end.contains("[Ava] §eYour auction ended with no bids. Item returned."));
        assertTrue(s.text("Ava inv").contains("Emerald x1"));
    }

    @Test void stopReturnsEverythingAsDeliveriesThatSurviveRestart() {
        // Ava leaves before her auction ends, so the returned diamond is kept for her as a
        // delivery.
        s.run("join Ava", "join Ben", "join Cal", "Ava give minecraft:diamond", "Ava /auction list 10 30", "tick", "leave Ava");
        until("ended with no bids");
        // Ava's iron auction starts and Ben's $20 bid is held, while Cal's emerald stays queued
        // behind it.
        s.run("join Ava", "Ava give minecraft:iron_ingot", "Ava /auction list 10 30", "Cal give minecraft:emerald", "Cal /auction list 5 30", "tick", "Ben /bid 20");
        assertTrue(s.text("Ben /bal").contains("$80.00"));
        // On restart, the active auction's bid goes straight back to Ben's balance, while the
        // items and notices wait as deliveries.
        s.restart();
        assertTrue(s.text("join Ben").contains("You have pending items or messages!"));
        assertTrue(s.text("Ben /bal").contains("$100.00"));
        assertTrue(s.text("Ben /auction claim").contains("§c[Auction] Server stopped. Bid refunded."));
        s.run("join Cal");
        assertTrue(s.text("Cal /auction claim").contains("§c[Auction] Server stopped. Queued item returned."));
        assertTrue(s.text("Cal inv").contains("Emerald x1"));
        // 2240 stone fills 35 of 36 slots, so only one of Ava's two deliveries fits and the other
        // stays pending.
        s.run("join Ava", "Ava give minecraft:stone 2240");
        String claim = s.text("Ava /auction claim");
        assertTrue(claim.contains("§eAuction ended with no bids. Item returned.") && claim.contains("§c[Auction] Server stopped. Item returned.")
                && claim.contains("You claimed 1 items, but your inventory is full!"));
        assertTrue(s.text("Ava inv").contains("slot 35: Diamond x1"));
        // Listing the stack in hand frees a slot, and the remaining iron then lands in slot 0.
        s.run("Ava /auction list 1");
        assertTrue(s.text("Ava /auction claim").contains("§aAll items successfully claimed!"));
        assertTrue(s.text("Ava inv").contains("slot 0: Iron Ingot x1"));
        assertTrue(s.text("Ava /auction claim").contains("You have no pending auction deliveries."));
    }

    @Test void disabledAuctionsHaveNoCommandsAndDoNotStart() throws IOException {
        s.run("join Ava", "Ava give minecraft:diamond", "Ava /auction list 5 30");
        // Disabling auctions stops the queued listing from starting and removes the auction
        // commands.
        config("chatAuctionsEnabled", "false");
        assertEquals("", s.text("tick 5"));
        assertTrue(s.text("Ava /auction queue").contains("[Ava] error: Unknown or incomplete command"));
        assertTrue(s.text("Ava /bid 5").contains("[Ava] error: Unknown or incomplete command"));
    }
}
