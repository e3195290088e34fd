/*
 * Keeps the IDs of bank notes that have already been cashed, both in memory and in a compressed
 * NBT file in the world folder. load fills the set when the server starts, and isRedeemed reads
 * it. markRedeemed adds an ID and then rewrites the whole file through save. The set is static, so
 * every caller shares one copy.
 */
package com.ralrenix.jakeseconomyplus;

import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

public class BankNoteManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Because this is a set, marking the same ID twice leaves a single entry.
     */
    private static final Set<UUID> REDEEMED_NOTES = new HashSet<>();
    private static final String FILE_NAME = "redeemed_banknotes.dat";

    public static boolean isRedeemed(UUID noteId) {
        return REDEEMED_NOTES.contains(noteId);
    }

    public static void markRedeemed(net.minecraft.server.MinecraftServer server, UUID noteId) {
        REDEEMED_NOTES.add(noteId);
        // Saving after each mark keeps the file current without waiting for shutdown, but the cost
        // is a full rewrite of every stored ID.
        save(server);
    }

    public static void load(net.minecraft.server.MinecraftServer server) {
        // Cleared first so IDs from a previously loaded world never carry over. If there is no
        // file, the set is left empty. An unreadable file stops the start, so it is never saved
        // over and no note is cashed twice.
        REDEEMED_NOTES.clear();
        File file = getFile(server);
        if (!file.exists()) return;

        try {
            CompoundTag root = NbtIo.readCompressed(file.toPath(), NbtAccounter.unlimitedHeap());
            // A missing key gives an empty list. Entries that are not string tags are left out.
            ListTag list = root.getList("Redeemed", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                try {
                    // A string that is not a valid UUID is skipped and does not fail the whole
                    // load.
                    REDEEMED_NOTES.add(UUID.fromString(list.getString(i)));
                } catch (IllegalArgumentException ignored) {}
            }
            LOGGER.info("[Economy] Loaded {} redeemed bank notes.", REDEEMED_NOTES.size());
        } catch (Exception e) {
            throw new IllegalStateException("[Economy] Failed to load redeemed bank notes", e);
        }
    }

    public static void save(net.minecraft.server.MinecraftServer server) {
        try {
            File file = getFile(server);
            // Creates the JakesEconomyPlus folder the first time anything is saved.
            file.getParentFile().mkdirs();

            CompoundTag root = new CompoundTag();
            ListTag list = new ListTag();
            for (UUID uuid : REDEEMED_NOTES) {
                list.add(StringTag.valueOf(uuid.toString()));
            }
            root.put("Redeemed", list);
            
            NbtIo.writeCompressed(root, file.toPath());
        } catch (IOException e) {
            // The error is only logged. The ID stays redeemed in memory, but a later load will not
            // see it unless a later save succeeds.
            LOGGER.error("[Economy] Failed to save redeemed bank notes: {}", e.getMessage());
        }
    }

    private static File getFile(net.minecraft.server.MinecraftServer server) {
        // The file path is the world root, then JakesEconomyPlus, then redeemed_banknotes.dat.
        Path dir = server.getWorldPath(LevelResource.ROOT).resolve("JakesEconomyPlus");
        return dir.resolve(FILE_NAME).toFile();
    }
}
