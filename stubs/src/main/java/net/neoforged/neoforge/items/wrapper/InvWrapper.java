// Stand-in for NeoForge's container wrapper, written for this project's stand-in server.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class InvWrapper implements IItemHandler {
    private final Container container;

    public InvWrapper(Container container) { this.container = container; }

    @Override
    public int getSlots() { return container.getContainerSize(); }

    @Override
    public ItemStack getStackInSlot(int slot) { return container.getItem(slot); }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack existing = container.getItem(slot);
        // There is no canPlaceItem check here, whereas NeoForge's wrapper refuses a stack that the
        // container rejects for the slot.
        if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, stack)) return stack;
        int room = Math.min(getSlotLimit(slot), stack.getMaxStackSize()) - existing.getCount();
        if (room <= 0) return stack;
        int moved = Math.min(room, stack.getCount());
        if (!simulate) {
            if (existing.isEmpty()) container.setItem(slot, stack.copyWithCount(moved));
            else existing.grow(moved);
            container.setChanged();
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = container.getItem(slot);
        int taken = Math.min(amount, existing.getCount());
        if (taken <= 0) return ItemStack.EMPTY;
        if (simulate) return existing.copyWithCount(taken);
        container.setChanged();
        return existing.split(taken);
    }

    /**
     * Fixed at 64 here, whereas NeoForge's wrapper returns the container's getMaxStackSize().
     */
    @Override
    public int getSlotLimit(int slot) { return 64; }
}
