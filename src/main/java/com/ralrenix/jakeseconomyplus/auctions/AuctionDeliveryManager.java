/*
 * Keeps, per player, the items and messages waiting to reach them, and mirrors that map to a
 * compressed NBT file in the world folder. The add methods and clearDeliveries change the
 * in-memory map and then call save, which rewrites the whole file, so the file follows each
 * change. load clears the map and rebuilds it from the file, so it has to run before any delivery
 * is added, or those deliveries are lost. getDeliveries hands out the live per-player object, so
 * reading stays in memory.
 */
package com.ralrenix.jakeseconomyplus.auctions;

import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

public class AuctionDeliveryManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Keyed by player UUID and shared by all the static methods; clearDeliveries is the only call
     * that removes a key.
     */
    private static final Map<UUID, DeliveryData> DELIVERIES = new HashMap<>();

    /**
     * Items and messages are separate lists and are not paired by index; a player can have
     * messages with no items, or the reverse.
     */
    public static class DeliveryData {
        public final List<ItemStack> items = new ArrayList<>();
        public final List<String> messages = new ArrayList<>();
    }

    public static void addDelivery(MinecraftServer server, UUID playerId, ItemStack item, String message) {
        // The entry is created before the checks, so a call with a null item and an empty message
        // still leaves an empty entry and rewrites the file.
        DeliveryData data = DELIVERIES.computeIfAbsent(playerId, k -> new DeliveryData());
        if (item != null && !item.isEmpty()) {
            // A copy is stored, so later changes to the caller's stack do not change what will be
            // delivered.
            data.items.add(item.copy());
        }
        if (message != null && !message.isEmpty()) {
            data.messages.add(message);
        }
        save(server);
    }

    public static void addMessage(MinecraftServer server, UUID playerId, String message) {
        addDelivery(server, playerId, null, message);
    }

    /**
     * Returns null when the player has nothing pending; changes made to the returned object are
     * written only by the next save.
     */
    public static DeliveryData getDeliveries(UUID playerId) {
        return DELIVERIES.get(playerId);
    }

    public static void clearDeliveries(MinecraftServer server, UUID playerId) {
        // Removing the key and then saving drops the player's whole record from the file.
        DELIVERIES.remove(playerId);
        save(server);
    }

    private static final String FILE_NAME = "auction_deliveries.dat";

    /**
     * The map is cleared first, so a missing file yields no deliveries. A player key that is not a
     * UUID is skipped on its own; an unreadable file stops the start, so it is never saved over.
     */
    public static void load(MinecraftServer server) {
        DELIVERIES.clear();
        File file = getFile(server);
        if (!file.exists()) return;
        try {
            CompoundTag root = NbtIo.readCompressed(file.toPath(), NbtAccounter.unlimitedHeap());
            CompoundTag players = root.getCompound("Players");
            for (String key : players.getAllKeys()) {
                UUID uuid;
                try {
                    uuid = UUID.fromString(key);
                } catch (IllegalArgumentException ignored) {
                    continue;
                }
                CompoundTag playerData = players.getCompound(key);
                DeliveryData data = new DeliveryData();
                
                ListTag rawItems = playerData.getList("Items", Tag.TAG_COMPOUND);
                for (int i = 0; i < rawItems.size(); i++) {
                    CompoundTag itemTag = rawItems.getCompound(i);
                    // Registries come from the running server, falling back to an empty registry access
                    HolderLookup.Provider provider = ServerLifecycleHooks.getCurrentServer() != null 
                            ? ServerLifecycleHooks.getCurrentServer().registryAccess() 
                            : RegistryAccess.EMPTY;
                    // parseOptional gives an empty stack for an entry it cannot read, and that
                    // empty stack is still kept in the player's list.
                    ItemStack stack = ItemStack.parseOptional(provider, itemTag);
                    data.items.add(stack);
                }
                
                ListTag msgsList = playerData.getList("Messages", Tag.TAG_STRING);
                for (int i = 0; i < msgsList.size(); i++) {
                    data.messages.add(msgsList.getString(i));
                }
                
                // The map was cleared at the start, so this entry stands as read from the file.
                DELIVERIES.put(uuid, data);
            }
            LOGGER.info("[Economy] Loaded auction deliveries.");
        } catch (Exception e) {
            throw new IllegalStateException("[Economy] Failed to load auction deliveries", e);
        }
    }

    /**
     * Writes the layout that load reads: a Players compound keyed by UUID string, each holding an
     * Items list and a Messages list.
     */
    public static void save(MinecraftServer server) {
        try {
            File file = getFile(server);
            // Creates the mod's folder on the first save of a world.
            file.getParentFile().mkdirs();
            
            CompoundTag root = new CompoundTag();
            CompoundTag players = new CompoundTag();
            
            for (Map.Entry<UUID, DeliveryData> entry : DELIVERIES.entrySet()) {
                CompoundTag playerData = new CompoundTag();
                
                ListTag itemsList = new ListTag();
                for (ItemStack stack : entry.getValue().items) {
                    // Only non-empty stacks are written, so empty stacks from load disappear from
                    // the file after the next save.
                    if (!stack.isEmpty()) {
                        itemsList.add(stack.save(server.registryAccess()));
                    }
                }
                playerData.put("Items", itemsList);
                
                ListTag msgsList = new ListTag();
                for (String msg : entry.getValue().messages) {
                    msgsList.add(StringTag.valueOf(msg));
                }
                playerData.put("Messages", msgsList);
                
                players.put(entry.getKey().toString(), playerData);
            }
            
            root.put("Players", players);
            NbtIo.writeCompressed(root, file.toPath());
        } catch (IOException e) {
            LOGGER.error("[Economy] Failed to save auction deliveries: {}", e.getMessage());
        }
    }

    private static File getFile(MinecraftServer server) {
        // The file sits at the world root, under JakesEconomyPlus/auction_deliveries.dat.
        Path dir = server.getWorldPath(LevelResource.ROOT)
                .resolve("JakesEconomyPlus");
        return dir.resolve(FILE_NAME).toFile();
    }
}
