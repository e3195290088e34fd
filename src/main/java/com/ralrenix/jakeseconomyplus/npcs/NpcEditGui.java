/*
 * Shows a read-only 3-row chest menu describing one shop NPC's name tag, skin and shop GUI ID.
 * Each button only tells the player which /eca edit command to run and then closes the menu. The
 * constructor stores the NPC before setupItems runs, because the item lore reads from it. onClick
 * reacts to the same four slot indexes that setupItems fills.
 */
package com.ralrenix.jakeseconomyplus.npcs;

import com.ralrenix.jakeseconomyplus.gui.ServerGui;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

public class NpcEditGui extends ServerGui {
    /**
     * The NPC whose values are shown. It is read only when the items are built, so later edits
     * appear only in a newly opened menu.
     */
    private final ShopNpc npc;

    public NpcEditGui(int containerId, Inventory playerInventory, ServerPlayer player, ShopNpc npc) {
        super(MenuType.GENERIC_9x3, containerId, playerInventory, 3, player);
        this.npc = npc;
        setupItems();
    }

    private void setupItems() {
        // All 27 slots first get this blank-named filler, and the four buttons below then
        // overwrite slots 11, 13, 15 and 22.
        ItemStack bg = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
        bg.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
        for (int i = 0; i < 27; i++) {
            this.setItem(i, bg);
        }

        // Edit Name
        ItemStack nameItem = new ItemStack(Items.NAME_TAG);
        nameItem.set(DataComponents.CUSTOM_NAME, Component.literal("§eEdit Name Tag"));
        // A null name tag shows "None". The NPC id is put into the command hint so the player can
        // type the command exactly.
        nameItem.set(DataComponents.LORE, new ItemLore(List.of(
            Component.literal("§7Current: §f" + (npc.getNameTag() != null ? npc.getNameTag() : "None")),
            Component.literal("§eUse command: §f/eca edit name " + npc.getId() + " <Name>")
        )));
        this.setItem(11, nameItem);

        // Edit Skin
        ItemStack skinItem = new ItemStack(Items.PLAYER_HEAD);
        skinItem.set(DataComponents.CUSTOM_NAME, Component.literal("§eEdit Skin"));
        skinItem.set(DataComponents.LORE, new ItemLore(List.of(
            Component.literal("§7Current: §f" + (npc.getSkin() != null ? npc.getSkin() : "Default")),
            Component.literal("§eUse command: §f/eca edit skin " + npc.getId() + " <PlayerName/URL>")
        )));
        this.setItem(13, skinItem);

        // Edit GUI
        ItemStack guiItem = new ItemStack(Items.EMERALD);
        guiItem.set(DataComponents.CUSTOM_NAME, Component.literal("§eEdit Shop GUI ID"));
        // A null GUI ID is shown as "main", which is the same default that spawnNpc assigns to a
        // blank GUI ID.
        guiItem.set(DataComponents.LORE, new ItemLore(List.of(
            Component.literal("§7Current: §f" + (npc.getGuiId() != null ? npc.getGuiId() : "main")),
            Component.literal("§eUse command: §f/eca edit gui " + npc.getId() + " <GuiID>")
        )));
        this.setItem(15, guiItem);
        
        // Close
        ItemStack closeItem = new ItemStack(Items.BARRIER);
        closeItem.set(DataComponents.CUSTOM_NAME, Component.literal("§cClose"));
        this.setItem(22, closeItem);
    }

    @Override
    public void onClick(int slotId, ClickType clickType) {
        // These slot numbers must match the ones used in setupItems, and clicks on any other slot,
        // including filler panes, do nothing. The menu changes nothing itself, so each button
        // sends its command hint to chat before closing.
        if (slotId == 11) {
            player.sendSystemMessage(Component.literal("§eTo edit Name Tag, run: §f/eca edit name " + npc.getId() + " <Name>"));
            player.closeContainer();
        } else if (slotId == 13) {
            player.sendSystemMessage(Component.literal("§eTo edit Skin, run: §f/eca edit skin " + npc.getId() + " <Username or Skin URL>"));
            player.closeContainer();
        } else if (slotId == 15) {
            player.sendSystemMessage(Component.literal("§eTo edit Shop GUI ID, run: §f/eca edit gui " + npc.getId() + " <ShopGuiID>"));
            player.closeContainer();
        } else if (slotId == 22) {
            player.closeContainer();
        }
    }
}
