// Stand-in for Minecraft's chest block, written for this project's stand-in server. Chests here are
// always single, so none has a connected half.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlock extends Block {
    /** The direction of the other half of a double chest; null for a single chest. */
    public static Direction getConnectedDirection(BlockState state) { return null; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }
}
