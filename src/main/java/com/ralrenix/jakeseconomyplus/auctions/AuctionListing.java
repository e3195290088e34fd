/*
 * One chat-auction listing: seller, item and starting bid are fixed when it is created, while
 * AuctionManager changes the countdown and the leading bid.
 */
package com.ralrenix.jakeseconomyplus.auctions;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public class AuctionListing {
    public final UUID sellerId;
    public final String sellerName;
    public final ItemStack item;
    public final double startingBid;
    public int timeSeconds;

    public UUID topBidderId;
    public String topBidderName;
    public double currentBid;

    public AuctionListing(UUID sellerId, String sellerName, ItemStack item, double startingBid, int timeSeconds) {
        this.sellerId = sellerId;
        this.sellerName = sellerName;
        this.item = item;
        this.startingBid = startingBid;
        this.timeSeconds = timeSeconds;
        // currentBid equals startingBid while topBidderId is null, so the first valid bid is the
        // starting bid itself.
        this.currentBid = startingBid;
    }
}
