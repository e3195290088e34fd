// Stand-in for Minecraft's custom data component, written for this project's stand-in server.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) { this.tag = tag; }

    /** Keeps a copy, so later changes to the given tag do not reach the item. */
    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }

    /** The held tag itself; callers must not change it. */
    public CompoundTag getUnsafe() { return tag; }

    public CompoundTag copyTag() { return tag.copy(); }

    @Override
    public boolean equals(Object o) { return o instanceof CustomData other && tag.equals(other.tag); }

    @Override
    public int hashCode() { return tag.hashCode(); }
}
