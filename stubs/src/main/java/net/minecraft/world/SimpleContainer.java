// Stand-in for Minecraft's simple container, written for this project's stand-in server.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() { return items.length; }

    @Override
    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }

    @Override
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    /**
     * A slot outside the container throws here, where Minecraft's container returns an empty
     * stack; no change is signalled either.
     */
    @Override
    public ItemStack removeItem(int slot, int amount) { return items[slot].split(amount); }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = items[slot];
        items[slot] = ItemStack.EMPTY;
        return stack;
    }

    @Override
    public void clearContent() { Arrays.fill(items, ItemStack.EMPTY); }
}
