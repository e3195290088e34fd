// Stand-in for NeoForge's block capability, written for this project's stand-in server.
package net.neoforged.neoforge.capabilities;

import java.util.function.BiFunction;

import net.minecraft.world.level.block.entity.BlockEntity;

/** How a block entity offers this capability; null where it does not. */
public class BlockCapability<T, C> {
    private final BiFunction<BlockEntity, C, T> provider;

    BlockCapability(BiFunction<BlockEntity, C, T> provider) { this.provider = provider; }

    public T get(BlockEntity blockEntity, C context) { return provider.apply(blockEntity, context); }
}
