// Stand-in for Minecraft's own-inventory menu, written for this project's stand-in server.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Holds just the inventory slots in inventory order, unlike Minecraft's, which puts crafting and
 * armor slots first.
 */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        for (int i = 0; i < inventory.getContainerSize(); i++) addSlot(new Slot(inventory, i, 0, 0));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
