/*
 * Per-dimension saved data that holds the positions of player-placed blocks as packed longs, so
 * job payouts can tell placed blocks from natural ones. The static helpers fetch the level's
 * instance, change the set and mark it dirty, so the game writes the set out with the world. load
 * and save convert it to and from a long array stored under "PlacedBlocks". Breaking a block
 * through the break handler is the only way a position leaves the set; otherwise a position stays
 * until unmarkPlaced removes it.
 */
package com.ralrenix.jakeseconomyplus.jobs;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class PlacedBlockManager extends SavedData {
    private static final String DATA_NAME = "jakeseconomyplus_placedblocks";
    
    // Packed BlockPos values (BlockPos.asLong) of player-placed blocks
    private final Set<Long> placedBlocks = new HashSet<>();

    public static final SavedData.Factory<PlacedBlockManager> FACTORY = new SavedData.Factory<>(
        PlacedBlockManager::new,
        PlacedBlockManager::load,
        null
    );

    public static PlacedBlockManager get(ServerLevel level) {
        // Loads the stored data under DATA_NAME through FACTORY, or creates an empty instance if
        // none exists yet, and returns the same instance on later calls for this level.
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public static void markPlaced(ServerLevel level, BlockPos pos) {
        PlacedBlockManager manager = get(level);
        manager.placedBlocks.add(pos.asLong());
        manager.setDirty();
    }

    public static boolean isPlaced(ServerLevel level, BlockPos pos) {
        PlacedBlockManager manager = get(level);
        return manager.placedBlocks.contains(pos.asLong());
    }

    public static void unmarkPlaced(ServerLevel level, BlockPos pos) {
        PlacedBlockManager manager = get(level);
        // Marks the data dirty only when a position was actually removed, so a break of an
        // unplaced block causes no extra save.
        if (manager.placedBlocks.remove(pos.asLong())) {
            manager.setDirty();
        }
    }

    public static PlacedBlockManager load(@SuppressWarnings("null") CompoundTag nbt, @SuppressWarnings("null") HolderLookup.Provider provider) {
        PlacedBlockManager manager = new PlacedBlockManager();
        @SuppressWarnings("null")
        long[] blocks = nbt.getLongArray("PlacedBlocks");
        for (long l : blocks) {
            manager.placedBlocks.add(l);
        }
        return manager;
    }

    @Override
    @SuppressWarnings("null")
    public CompoundTag save(CompoundTag nbt, @SuppressWarnings("null") HolderLookup.Provider provider) {
        // Iteration order of the HashSet is arbitrary, which does not matter because load puts the
        // values back into a set.
        long[] blocks = new long[placedBlocks.size()];
        int i = 0;
        for (Long l : placedBlocks) {
            blocks[i++] = l;
        }
        nbt.putLongArray("PlacedBlocks", blocks);
        return nbt;
    }
}
