// Stand-in for Minecraft's block kind, written for this project's stand-in server.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState = new BlockState(this);

    public BlockState defaultBlockState() { return defaultState; }

    /** The block entity a newly set block of this kind gets, or null. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }
}
