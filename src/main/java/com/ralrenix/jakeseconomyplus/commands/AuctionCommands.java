/*
 * Registers the chat auction commands and routes each subcommand to AuctionManager or
 * AuctionDeliveryManager. /auction list validates the request and moves the held stack into a new
 * AuctionListing. Cancel and both bid forms pass the player straight on, and queue prints
 * AuctionManager's activeAuction and queue fields directly. /auction claim moves the player's
 * pending delivery record into their inventory and then saves the delivery store. Every handler
 * needs a player source, and a refused request gets a chat reply and returns 0.
 */
package com.ralrenix.jakeseconomyplus.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ralrenix.jakeseconomyplus.EconomyConfig;
import com.ralrenix.jakeseconomyplus.auctions.AuctionDeliveryManager;
import com.ralrenix.jakeseconomyplus.auctions.AuctionListing;
import com.ralrenix.jakeseconomyplus.auctions.AuctionManager;

import java.util.Iterator;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class AuctionCommands {
    /**
     * Sent as the first and last line of the /auction queue output.
     */
    private static final String BORDER = "\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=\u00a7c\u00a7m=\u00a79\u00a7m=";

    /**
     * Both roots share a requirement on the chatAuctionsEnabled config value, so neither /auction
     * nor /bid can be used while it is off. Without a duration, /auction list runs for 90 seconds.
     * Plain /bid goes to the automatic bid, and /bid <amount> needs at least 0.01.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Register /auction command
        dispatcher.register(
                Commands.literal("auction")
                        .requires(source -> EconomyConfig.SERVER.chatAuctionsEnabled.get())
                        .then(Commands.literal("list")
                                .then(Commands.argument("startingBid", DoubleArgumentType.doubleArg(0))
                                        .executes(ctx -> executeList(ctx, 90))
                                        .then(Commands.argument("timeSeconds", IntegerArgumentType.integer(1))
                                                .executes(ctx -> executeList(ctx, IntegerArgumentType.getInteger(ctx, "timeSeconds"))))))
                        .then(Commands.literal("cancel")
                                .executes(AuctionCommands::executeCancel))
                        .then(Commands.literal("queue")
                                .executes(AuctionCommands::executeQueue))
                        .then(Commands.literal("claim")
                                .executes(AuctionCommands::executeClaim))
        );

        // Register /bid command
        dispatcher.register(
                Commands.literal("bid")
                        .requires(source -> EconomyConfig.SERVER.chatAuctionsEnabled.get())
                        .executes(AuctionCommands::executeBidAuto)
                        .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0.01))
                                .executes(AuctionCommands::executeBid))
        );
    }

    /**
     * The checks run in order before the stack is touched: existing listing, duration range, empty
     * hand. A refused request therefore leaves the held item in place. With a configured maximum
     * of 300, /auction list 10 20 is refused as too short and /auction list 10 400 as too long.
     */
    private static int executeList(CommandContext<CommandSourceStack> ctx, int timeSeconds) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        double startingBid = DoubleArgumentType.getDouble(ctx, "startingBid");

        if (AuctionManager.hasListing(player)) {
            player.sendSystemMessage(Component.literal("§cYou already have an active auction or one in the queue."));
            return 0;
        }

        int minTime = 30;
        int maxTime = EconomyConfig.SERVER.chatAuctionsMaxTimeSeconds.get();

        if (timeSeconds < minTime) {
            player.sendSystemMessage(Component.literal("§cThe minimum auction time is " + minTime + " seconds."));
            return 0;
        }
        if (timeSeconds > maxTime) {
            player.sendSystemMessage(Component.literal("§cThe maximum auction time is " + maxTime + " seconds."));
            return 0;
        }

        ItemStack hand = player.getMainHandItem();
        if (hand.isEmpty()) {
            player.sendSystemMessage(Component.literal("§cYou must hold an item to auction."));
            return 0;
        }

        // Take item from hand (enter escrow)
        ItemStack auctionItem = hand.copy();
        // The copy becomes the listing's item and the held stack is emptied, so from here the item
        // exists only in the listing.
        hand.setCount(0);

        AuctionListing listing = new AuctionListing(player.getUUID(), player.getScoreboardName(), auctionItem, startingBid, timeSeconds);
        // This handler sends no confirmation of its own.
        AuctionManager.addListing(player, listing);

        return 1;
    }

    private static int executeCancel(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        AuctionManager.cancelListing(player);
        return 1;
    }

    /**
     * The active auction is shown apart from the numbered lines, which start at 1 for the first
     * queued listing. 'Queue is empty.' is printed whenever the queue has no entries, even while
     * an auction is active.
     */
    private static int executeQueue(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        
        player.sendSystemMessage(Component.literal(BORDER));
        player.sendSystemMessage(Component.literal("§e§l Auction Queue"));
        
        if (AuctionManager.activeAuction != null) {
            player.sendSystemMessage(Component.literal("§a[Active] §f" + AuctionManager.activeAuction.sellerName + " - " + AuctionManager.activeAuction.item.getHoverName().getString() + " (§e" + AuctionManager.activeAuction.timeSeconds + "s§f)"));
        } else {
            player.sendSystemMessage(Component.literal("§7No active auction."));
        }
        
        int i = 1;
        for (AuctionListing listing : AuctionManager.queue) {
            player.sendSystemMessage(Component.literal("§7[" + i + "] §f" + listing.sellerName + " - " + listing.item.getHoverName().getString() + " (§e" + listing.timeSeconds + "s§f)"));
            i++;
        }
        
        if (AuctionManager.queue.isEmpty()) {
            player.sendSystemMessage(Component.literal("§7Queue is empty."));
        }
        player.sendSystemMessage(Component.literal(BORDER));
        
        return 1;
    }

    private static int executeBidAuto(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        AuctionManager.placeBidAuto(player);
        return 1;
    }

    private static int executeBid(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // The argument bound guarantees at least 0.01; any further checks are left to
        // AuctionManager.placeBid.
        double amount = DoubleArgumentType.getDouble(ctx, "amount");
        AuctionManager.placeBid(player, amount);
        return 1;
    }

    private static int executeClaim(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        
        AuctionDeliveryManager.DeliveryData delivery = AuctionDeliveryManager.getDeliveries(player.getUUID());
        // A null record and a record with no items and no messages both count as nothing to claim.
        if (delivery == null || (delivery.items.isEmpty() && delivery.messages.isEmpty())) {
            player.sendSystemMessage(Component.literal("§cYou have no pending auction deliveries."));
            return 0;
        }

        // Messages are shown and cleared before any item moves, so a repeat claim after a full
        // inventory does not show them again.
        for (String msg : delivery.messages) {
            player.sendSystemMessage(Component.literal(msg));
        }
        delivery.messages.clear();

        // Items are handed over in list order and leave the record only when Inventory.add returns
        // true. At the first false the loop stops, keeping that item and every later one for the
        // next claim. With five pending items and room for three, added ends at 3 and two stay in
        // the list.
        Iterator<ItemStack> iter = delivery.items.iterator();
        int added = 0;
        while (iter.hasNext()) {
            ItemStack item = iter.next();
            if (player.getInventory().add(item)) {
                iter.remove();
                added++;
            } else {
                break; // Inventory full, stop adding
            }
        }

        // The player's record is removed only once the item list is empty.
        if (!delivery.items.isEmpty()) {
            player.sendSystemMessage(Component.literal("§eYou claimed " + added + " items, but your inventory is full! Make space and run /auction claim again to get the rest."));
        } else {
            if (added > 0) {
                player.sendSystemMessage(Component.literal("§aAll items successfully claimed!"));
            }
            AuctionDeliveryManager.clearDeliveries(player.getServer(), player.getUUID());
        }

        // Saved after every claim that gets past the empty check, partial or full, so the cleared
        // messages and removed items persist.
        AuctionDeliveryManager.save(player.getServer());
        return 1;
    }
}
