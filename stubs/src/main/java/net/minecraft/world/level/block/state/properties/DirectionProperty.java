// Stand-in for Minecraft's direction property, written for this project's stand-in server.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
    public DirectionProperty(String name, Direction defaultValue) { super(name, defaultValue); }
}
