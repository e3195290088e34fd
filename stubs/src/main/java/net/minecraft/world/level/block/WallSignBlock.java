// Stand-in for Minecraft's wall sign block, written for this project's stand-in server.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** FACING points away from the block the sign hangs on. */
public class WallSignBlock extends SignBlock {
    public static final DirectionProperty FACING = new DirectionProperty("facing", Direction.NORTH);
}
