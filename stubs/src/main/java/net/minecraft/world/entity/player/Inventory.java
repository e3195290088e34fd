// Stand-in for Minecraft's player inventory, written for this project's stand-in server: 36 slots,
// slot 0 is the main hand.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public static final int INVENTORY_SIZE = 36;
    public final Player player;
    public int selected = 0;

    public Inventory(Player player) {
        super(INVENTORY_SIZE);
        this.player = player;
    }

    public ItemStack getSelected() { return getItem(selected); }

    /**
     * Tops up stacks of the same item and components, then fills empty slots. The given stack is
     * shrunk by what went in; false when some of it is left.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack slot = getItem(i);
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize() - slot.getCount());
                if (moved > 0) {
                    slot.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < getContainerSize() && !stack.isEmpty(); i++) {
            if (getItem(i).isEmpty()) setItem(i, stack.split(stack.getMaxStackSize()));
        }
        return stack.isEmpty();
    }
}
