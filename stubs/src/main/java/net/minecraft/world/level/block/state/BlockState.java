// Stand-in for Minecraft's block state, written for this project's stand-in server.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Unlike Minecraft, which throws for a property the block lacks, getValue here falls back to the
 * default and setValue accepts any property.
 */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block) { this(block, Map.of()); }

    private BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> property) { return (T) values.getOrDefault(property, property.getDefaultValue()); }

    public <T> BlockState setValue(Property<T> property, T value) {
        Map<Property<?>, Object> changed = new HashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    @Override
    public boolean equals(Object o) { return o instanceof BlockState other && block == other.block && values.equals(other.values); }

    @Override
    public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }
}
