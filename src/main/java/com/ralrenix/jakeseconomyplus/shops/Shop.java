/*
 * Holds one player shop as plain data: where its chest and sign sit, in which dimension, who owns
 * it, the traded item as SNBT text, the buy and sell prices and an amount. ShopManager stores and
 * loads it with Gson, and ShopGui reads it to build the trade screen.
 */
package com.ralrenix.jakeseconomyplus.shops;

import java.util.UUID;

import net.minecraft.core.BlockPos;

public class Shop {
    private BlockPos chestPos;
    private BlockPos signPos;
    private String dimension;
    private UUID owner;
    private String itemNbt; // SNBT string representation of the item
    private double buyPrice;
    private double sellPrice;
    private int amount;

    /**
     * Gson skips transient fields by default, so these display entity ids are not written to
     * shops.json and are null after a load until set again.
     */
    private transient UUID textDisplayId;
    private transient UUID itemDisplayId;

    /**
     * Gson uses this no-argument constructor when it rebuilds shops from shops.json.
     */
    public Shop() {}

    public Shop(BlockPos chestPos, BlockPos signPos, String dimension, UUID owner, String itemNbt, double buyPrice, double sellPrice, int amount) {
        this.chestPos = chestPos;
        this.signPos = signPos;
        this.dimension = dimension;
        this.owner = owner;
        this.itemNbt = itemNbt;
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
        this.amount = amount;
    }

    /**
     * Chest, sign, dimension and owner have no setters, so they keep the values given at
     * construction or load.
     */
    public BlockPos getChestPos() { return chestPos; }
    public BlockPos getSignPos() { return signPos; }
    public String getDimension() { return dimension; }
    public UUID getOwner() { return owner; }
    public String getItemNbt() { return itemNbt; }
    public double getBuyPrice() { return buyPrice; }
    public double getSellPrice() { return sellPrice; }
    public int getAmount() { return amount; }

    public void setItemNbt(String itemNbt) { this.itemNbt = itemNbt; }
    public void setBuyPrice(double buyPrice) { this.buyPrice = buyPrice; }
    public void setSellPrice(double sellPrice) { this.sellPrice = sellPrice; }
    public void setAmount(int amount) { this.amount = amount; }

    public UUID getTextDisplayId() { return textDisplayId; }
    public void setTextDisplayId(UUID textDisplayId) { this.textDisplayId = textDisplayId; }

    public UUID getItemDisplayId() { return itemDisplayId; }
    public void setItemDisplayId(UUID itemDisplayId) { this.itemDisplayId = itemDisplayId; }
}
