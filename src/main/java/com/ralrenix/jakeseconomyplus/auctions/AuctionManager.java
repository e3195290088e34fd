/*
 * Runs one chat auction at a time from a first-in, first-out queue of listings, driven by the
 * server's post-tick event. Bid money is held as it comes in: each bid takes money from the bidder
 * and refunds the previous leader, and endAuction pays the held amount to the seller. Items and
 * notices for players who are offline go through AuctionDeliveryManager. The queue, the active
 * listing and the tick counter are static state shared by the commands, the tick handler and
 * onServerStop. onServerStop is not an event subscriber, so shutdown code has to call it to return
 * held bids and items.
 */
package com.ralrenix.jakeseconomyplus.auctions;

import com.ralrenix.jakeseconomyplus.EconomyConfig;
import com.ralrenix.jakeseconomyplus.PlayerData;
import com.ralrenix.jakeseconomyplus.PlayerDataManager;

import java.util.LinkedList;
import java.util.Queue;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

@EventBusSubscriber(modid = "jakeseconomyplus", bus = EventBusSubscriber.Bus.GAME)
public class AuctionManager {
    /**
     * Listings wait here in the order they were added, and the head becomes active on the first
     * tick after nothing is running.
     */
    public static final Queue<AuctionListing> queue = new LinkedList<>();
    public static AuctionListing activeAuction = null;
    /**
     * Reset to 0 each time it reaches 20, including on the tick that ends an auction, so each new
     * auction starts counting from zero.
     */
    private static int tickCounter = 0;

    private static final String BORDER = "\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=";

    public static void addListing(ServerPlayer player, AuctionListing listing) {
        queue.add(listing);
        // The position counts only the queue, including this listing, and not the running auction.
        player.sendSystemMessage(Component.literal("§aItem added to auction queue. Position: " + queue.size()));
    }

    public static boolean hasListing(ServerPlayer player) {
        // True when the player is the seller of the active auction or of any queued listing.
        if (activeAuction != null && activeAuction.sellerId.equals(player.getUUID())) return true;
        for (AuctionListing l : queue) {
            if (l.sellerId.equals(player.getUUID())) return true;
        }
        return false;
    }

    public static void cancelListing(ServerPlayer player) {
        // Only queued listings can be withdrawn; the active one always runs until endAuction.
        if (activeAuction != null && activeAuction.sellerId.equals(player.getUUID())) {
            player.sendSystemMessage(Component.literal("§cYou cannot cancel an auction that is already active."));
            return;
        }
        AuctionListing toRemove = null;
        // Only the first queued listing by this seller is removed.
        for (AuctionListing l : queue) {
            if (l.sellerId.equals(player.getUUID())) {
                toRemove = l;
                break;
            }
        }
        if (toRemove != null) {
            queue.remove(toRemove);
            // If the stack does not fit in the inventory, it is dropped at the player's position.
            if (!player.getInventory().add(toRemove.item)) {
                player.drop(toRemove.item, false);
            }
            player.sendSystemMessage(Component.literal("§aAuction cancelled. Item returned."));
        } else {
            player.sendSystemMessage(Component.literal("§cYou don't have an item in the queue."));
        }
    }

    public static void placeBidAuto(ServerPlayer player) {
        if (activeAuction == null) {
            player.sendSystemMessage(Component.literal("§cThere is no active auction right now."));
            return;
        }
        if (player.getUUID().equals(activeAuction.sellerId)) {
            player.sendSystemMessage(Component.literal("§cYou cannot bid on your own auction."));
            return;
        }
        // The leader is not auto-raised against themselves; placeBid still lets the leader bid a
        // higher explicit amount.
        if (player.getUUID().equals(activeAuction.topBidderId)) {
            player.sendSystemMessage(Component.literal("§eYou are already in the lead!"));
            return;
        }
        // Same rule as the minimum in placeBid. Example: starting bid 10 with no leader gives 10;
        // with a leader at 10 it gives 11 when one-dollar steps are on, otherwise 10.01.
        double nextAmount = activeAuction.topBidderId == null ? activeAuction.startingBid :
                (EconomyConfig.SERVER.chatAuctionsRequireOneDollarIncrements.get() ? activeAuction.currentBid + 1.0 : activeAuction.currentBid + 0.01);
        placeBid(player, nextAmount);
    }

    public static void placeBid(ServerPlayer player, double amount) {
        if (activeAuction == null) {
            player.sendSystemMessage(Component.literal("§cNo active auction."));
            return;
        }
        if (player.getUUID().equals(activeAuction.sellerId)) {
            player.sendSystemMessage(Component.literal("§cYou cannot bid on your own auction."));
            return;
        }

        double minBid = activeAuction.topBidderId == null ? activeAuction.startingBid :
                (EconomyConfig.SERVER.chatAuctionsRequireOneDollarIncrements.get() ? activeAuction.currentBid + 1.0 : activeAuction.currentBid + 0.01);
        
        if (amount < minBid) {
            player.sendSystemMessage(Component.literal("§cBid at least $" + String.format("%.2f", minBid) + "."));
            return;
        }

        MinecraftServer server = player.getServer();
        PlayerData bidderData = PlayerDataManager.loadOrCreate(server, player.getUUID(), player.getScoreboardName());
        boolean isSelfBid = player.getUUID().equals(activeAuction.topBidderId);
        // The leader's current bid has already been taken from their balance, so it counts toward
        // a raise. Example: balance 5, current bid 10, raise to 14 gives an available 15, and only
        // 4 is charged.
        double effectiveBalance = isSelfBid ? bidderData.getBalance() + activeAuction.currentBid : bidderData.getBalance();

        if (effectiveBalance < amount) {
            player.sendSystemMessage(Component.literal("§cNot enough money."));
            return;
        }

        if (isSelfBid) {
            bidderData.subtractBalance(amount - activeAuction.currentBid);
            PlayerDataManager.save(server, bidderData);
        } else {
            // The previous leader gets the full held bid back before the new bidder is charged.
            if (activeAuction.topBidderId != null) {
                PlayerData prev = PlayerDataManager.loadOrCreate(server, activeAuction.topBidderId, activeAuction.topBidderName);
                prev.addBalance(activeAuction.currentBid);
                PlayerDataManager.save(server, prev);
                ServerPlayer prevPlayer = server.getPlayerList().getPlayer(activeAuction.topBidderId);
                if (prevPlayer != null) {
                    prevPlayer.sendSystemMessage(Component.literal("§cYou have been outbid by " + player.getScoreboardName() + " for $" + amount + "!"));
                }
            }
            // The whole bid is taken now and held until the bidder is outbid, the auction ends or
            // the server stops.
            bidderData.subtractBalance(amount);
            PlayerDataManager.save(server, bidderData);
        }

        activeAuction.topBidderId = player.getUUID();
        activeAuction.topBidderName = player.getScoreboardName();
        activeAuction.currentBid = amount;

        server.getPlayerList().broadcastSystemMessage(Component.literal("§e[Auction] §a" + player.getScoreboardName() + " §fbid §a$" + amount + "§f!"), false);

        // A bid with one second or less left adds two seconds. Example: a bid at 1 makes it 3, so
        // the next second shows "2...".
        if (EconomyConfig.SERVER.chatAuctionsAddBidTime.get() && activeAuction.timeSeconds <= 1) {
            activeAuction.timeSeconds += 2;
            server.getPlayerList().broadcastSystemMessage(Component.literal("§c[Auction] §f+2 seconds added!"), false);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // While chat auctions are disabled, the countdown does not advance and queued listings do
        // not start.
        if (!EconomyConfig.SERVER.chatAuctionsEnabled.get()) return;
        
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        
        // Starting an auction uses up this tick; the countdown begins on the next one.
        if (activeAuction == null) {
            if (!queue.isEmpty()) {
                activeAuction = queue.poll();
                startAuction(server, activeAuction);
            }
            return;
        }

        tickCounter++;
        // The remaining time drops by one every 20 post-ticks, so server lag stretches the
        // real-time length.
        if (tickCounter >= 20) {
            tickCounter = 0;
            activeAuction.timeSeconds--;

            // Announces at 5, 3, 2 and 1; reaching 0 or less ends the auction in the same tick.
            if (activeAuction.timeSeconds == 5) {
                server.getPlayerList().broadcastSystemMessage(Component.literal("§c[Auction] §c5 seconds left!"), false);
            } else if (activeAuction.timeSeconds > 0 && activeAuction.timeSeconds <= 3) {
                server.getPlayerList().broadcastSystemMessage(Component.literal("§c[Auction] §c" + activeAuction.timeSeconds + "..."), false);
            } else if (activeAuction.timeSeconds <= 0) {
                endAuction(server);
            }
        }
    }

    private static void startAuction(MinecraftServer server, AuctionListing auction) {
        // The hover shows the full item, while the bracketed text gives its name and count.
        Component itemComp = Component.literal("§b[" + auction.item.getHoverName().getString() + " x" + auction.item.getCount() + "§b]")
            .withStyle(s -> s.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_ITEM, new HoverEvent.ItemStackInfo(auction.item))));

        server.getPlayerList().broadcastSystemMessage(Component.literal(BORDER), false);
        server.getPlayerList().broadcastSystemMessage(Component.literal("§c§l[Auction] §f" + auction.sellerName + " is auctioning ").append(itemComp), false);
        server.getPlayerList().broadcastSystemMessage(Component.literal("§7Starting Bid: §a$" + auction.startingBid + " §7| Time: §f" + auction.timeSeconds + "s"), false);
        server.getPlayerList().broadcastSystemMessage(Component.literal("§7Use §a/bid <amount> §7or §a/bid §7to place the minimum bid."), false);
        server.getPlayerList().broadcastSystemMessage(Component.literal(BORDER), false);
    }

    private static void endAuction(MinecraftServer server) {
        // The winner's money was already taken while bidding, so here the item is delivered and
        // only the seller is paid.
        if (activeAuction.topBidderId != null) {
            ServerPlayer winner = server.getPlayerList().getPlayer(activeAuction.topBidderId);
            if (winner != null) {
                if (!winner.getInventory().add(activeAuction.item)) {
                    winner.drop(activeAuction.item, false);
                }
                winner.sendSystemMessage(Component.literal("§aYou won the auction!"));
            } else {
                // An offline winner gets the item through the delivery store, together with a
                // message.
                AuctionDeliveryManager.addDelivery(server, activeAuction.topBidderId, activeAuction.item, "§aYou won the auction while offline!");
            }
            
            // The seller is paid through stored player data by UUID, so this works whether or not
            // they are online.
            PlayerData sellerData = PlayerDataManager.loadOrCreate(server, activeAuction.sellerId, activeAuction.sellerName);
            sellerData.addBalance(activeAuction.currentBid);
            PlayerDataManager.save(server, sellerData);

            server.getPlayerList().broadcastSystemMessage(Component.literal("§c[Auction] §a" + activeAuction.topBidderName + " §fwon for §a$" + activeAuction.currentBid + "§f!"), false);
        } else {
            ServerPlayer seller = server.getPlayerList().getPlayer(activeAuction.sellerId);
            if (seller != null) {
                if (!seller.getInventory().add(activeAuction.item)) {
                    seller.drop(activeAuction.item, false);
                }
                seller.sendSystemMessage(Component.literal("§eYour auction ended with no bids. Item returned."));
            } else {
                AuctionDeliveryManager.addDelivery(server, activeAuction.sellerId, activeAuction.item, "§eAuction ended with no bids. Item returned.");
            }
            server.getPlayerList().broadcastSystemMessage(Component.literal("§c[Auction] §fAuction ended with no bids."), false);
        }
        // Clearing the active auction lets the next tick start the head of the queue.
        activeAuction = null;
    }

    public static void onServerStop(MinecraftServer server) {
        if (activeAuction != null) {
            if (activeAuction.topBidderId != null) {
                // The held bid goes straight back to the leader's balance; only the notice goes
                // through the delivery store.
                PlayerData bidderData = PlayerDataManager.loadOrCreate(server, activeAuction.topBidderId, activeAuction.topBidderName);
                bidderData.addBalance(activeAuction.currentBid);
                PlayerDataManager.save(server, bidderData);
                AuctionDeliveryManager.addMessage(server, activeAuction.topBidderId, "§c[Auction] Server stopped. Bid refunded.");
            }
            // The item goes to the delivery store even if the seller is online.
            AuctionDeliveryManager.addDelivery(server, activeAuction.sellerId, activeAuction.item, "§c[Auction] Server stopped. Item returned.");
            activeAuction = null;
        }
        // Empties the queue, sending each listing's item to its seller through the delivery store.
        while (!queue.isEmpty()) {
            AuctionListing l = queue.poll();
            AuctionDeliveryManager.addDelivery(server, l.sellerId, l.item, "§c[Auction] Server stopped. Queued item returned.");
        }
    }
}
