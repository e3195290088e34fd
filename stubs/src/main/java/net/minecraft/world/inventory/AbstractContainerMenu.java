// Stand-in for Minecraft's container menu, written for this project's stand-in server. There is no
// client, so syncing does nothing; a click swaps the cursor stack with the slot's stack.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Only PICKUP clicks act here, and each swaps the whole carried stack with the slot's stack, while
 * Minecraft merges stacks, splits by button and handles every click type.
 */
public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (clickType != ClickType.PICKUP || slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (!inSlot.isEmpty() && !slot.mayPickup(player)) return;
        if (!carried.isEmpty() && !slot.mayPlace(carried)) return;
        slot.set(carried);
        carried = inSlot;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return true; }

    public void broadcastChanges() {}

    public void sendAllDataToRemote() {}

    public void removed(Player player) {}
}
