// Stand-in for Minecraft's armor stand, written for this project's stand-in server.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private boolean marker;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) { super(type, level); }

    public boolean isMarker() { return marker; }

    @Override
    public CompoundTag saveWithoutId(CompoundTag tag) {
        super.saveWithoutId(tag);
        // Only Marker is added; Minecraft also saves pose, size, arms and base plate.
        tag.putBoolean("Marker", marker);
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        marker = tag.getBoolean("Marker");
    }
}
