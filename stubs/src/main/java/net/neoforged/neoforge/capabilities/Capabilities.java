// Stand-in for NeoForge's capability list, written for this project's stand-in server.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

public class Capabilities {
    public static class ItemHandler {
        /** A chest's 27 slots. */
        public static final BlockCapability<IItemHandler, Direction> BLOCK = new BlockCapability<>(
                (blockEntity, side) -> blockEntity instanceof ChestBlockEntity chest ? new InvWrapper(chest.getItems()) : null);
    }
}
