/*
 * Shows a chest-style menu whose top rows players cannot change, and hands clicks on those rows to
 * a subclass. The menu's container ignores every write unless its flag is raised, and its slots
 * refuse pickup and placement. On the server, a click on a top-row slot goes to onClick, and then
 * the player's open menu is resynced to the client. A shift-click elsewhere is dropped and
 * resynced; any other click on the player's own inventory gets normal chest handling. Subclasses
 * fill the display only through setItem, which lifts the guard for a single write.
 */
package com.ralrenix.jakeseconomyplus.gui;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class ServerGui extends ChestMenu {
    protected final ServerPlayer player;
    private final int size;

    @SuppressWarnings("null")
    public ServerGui(MenuType<?> type, int containerId, Inventory playerInventory, int rows, ServerPlayer player) {
        // ChestMenu adds the container's rows*9 slots first and the player inventory after them,
        // so slot list positions 0 to size-1 are the display slots replaced below.
        super(type, containerId, playerInventory, new ReadOnlyContainer(rows * 9), rows);
        this.player = player;
        this.size = rows * 9;
        
        // Override the slots to be read-only
        for (int i = 0; i < size; i++) {
            Slot oldSlot = this.slots.get(i);
            // The replacement keeps the container index and screen coordinates of the old slot so
            // the client layout still lines up.
            Slot newSlot = new Slot(this.getContainer(), oldSlot.getContainerSlot(), oldSlot.x, oldSlot.y) {
                @Override
                public boolean mayPickup(@SuppressWarnings("null") Player pPlayer) { return false; }
                @Override
                public boolean mayPlace(@SuppressWarnings("null") ItemStack pStack) { return false; }
            };
            // A slot's menu index is normally assigned by addSlot, which this direct list
            // replacement bypasses, so it is copied by hand.
            newSlot.index = oldSlot.index;
            this.slots.set(i, newSlot);
        }
    }

    private static class ReadOnlyContainer extends SimpleContainer {
        /**
         * Starts false, so every write or removal is ignored until setItem raises the flag.
         */
        private boolean allowModifications = false;

        public ReadOnlyContainer(int size) { super(size); }

        public void setAllowModifications(boolean allow) { this.allowModifications = allow; }

        @Override
        public void setItem(int slot, ItemStack stack) {
            if (allowModifications) super.setItem(slot, stack);
        }

        @Override
        public ItemStack removeItem(int slot, int amount) {
            // Returning EMPTY tells the caller nothing was removed, so no item leaves the display.
            if (allowModifications) return super.removeItem(slot, amount);
            return ItemStack.EMPTY;
        }
        
        @SuppressWarnings("null")
        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            if (allowModifications) return super.removeItemNoUpdate(slot);
            return ItemStack.EMPTY;
        }

        @Override
        public void clearContent() {
            if (allowModifications) super.clearContent();
        }

        @SuppressWarnings("null")
        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) { return allowModifications; }
    }

    @Override
    @SuppressWarnings("null")
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // The client runs vanilla handling as a prediction; the server's resync after its own
        // handling restores the real contents.
        if (player.level().isClientSide) {
            super.clicked(slotId, button, clickType, player); 
            return;
        }
        
        // If this is a custom GUI slot, we handle it.
        if (slotId >= 0 && slotId < size) {
            onClick(slotId, clickType);
            // Ensure everything is synced back after logic runs
            if (this.player != null) {
                // This syncs whatever menu the player has open now, so if onClick opened another
                // menu, that newer menu is the one sent.
                this.player.containerMenu.broadcastChanges();
                this.player.containerMenu.sendAllDataToRemote();
            }
            return;
        }

        // If it's a quick move (shift-click), we must block it manually
        if (clickType == ClickType.QUICK_MOVE) {
            if (this.player != null) {
                // Resending everything overwrites any move the client predicted for the
                // shift-click.
                this.player.containerMenu.broadcastChanges();
                this.player.containerMenu.sendAllDataToRemote();
            }
            return;
        }
        
        // Allow player to move between their own inventory slots
        super.clicked(slotId, button, clickType, player);
    }

    public abstract void onClick(int slot, ClickType clickType);

    protected void setItem(int slot, ItemStack item) {
        // The flag is raised only around this one write, so players cannot take advantage of it
        // between calls.
        if (this.getContainer() instanceof ReadOnlyContainer rc) {
            rc.setAllowModifications(true);
            rc.setItem(slot, item);
            rc.setAllowModifications(false);
        } else {
            this.getContainer().setItem(slot, item);
        }
    }

    @SuppressWarnings("null")
    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @SuppressWarnings("null")
    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // Stops a double-click collect from gathering items out of the display; stacks in the
        // player inventory can still be collected.
        if (slot.container == this.getContainer()) return false;
        return super.canTakeItemForPickAll(stack, slot);
    }
}
