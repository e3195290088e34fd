/*
 * One shop entry: an item id, optional NBT text, and buy and sell prices.
 */
package com.ralrenix.jakeseconomyplus.adminshops;

public class AdminShopItem {
    public String item;
    public String nbt;
    public double buyPrice = -1.0;
    public double sellPrice = -1.0;
}
