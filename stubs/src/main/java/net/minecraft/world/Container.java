// Stand-in for Minecraft's container, written for this project's stand-in server.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();
    ItemStack getItem(int slot);
    void setItem(int slot, ItemStack stack);
    ItemStack removeItem(int slot, int amount);
    ItemStack removeItemNoUpdate(int slot);
    void clearContent();

    default boolean canPlaceItem(int slot, ItemStack stack) { return true; }

    default void setChanged() {}
}
