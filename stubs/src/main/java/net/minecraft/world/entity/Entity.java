// Stand-in for Minecraft's entity, written for this project's stand-in server.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private boolean customNameVisible, invulnerable, noGravity, invisible, removed, crouching;
    private final CompoundTag persistentData = new CompoundTag();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public RegistryAccess registryAccess() { return level.registryAccess(); }

    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public void setYHeadRot(float yHeadRot) {}

    /**
     * Fixed for every entity here; Minecraft's eye height depends on the entity type and pose.
     */
    public float getEyeHeight() { return 1.62f; }

    public Vec3 getEyePosition(float partialTicks) { return new Vec3(x, y + getEyeHeight(), z); }

    /** The unit vector the entity looks along, from its yaw and pitch in degrees. */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }

    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { this.customName = name; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }

    public Component getName() {
        if (customName != null) return customName;
        // Without a custom name this gives the type's registry path, such as "zombie", where
        // Minecraft gives the type's translated name.
        return Component.literal(EntityType.getKey(type).getPath());
    }

    public String getScoreboardName() { return getName().getString(); }

    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    /**
     * Only the invulnerable flag counts here; Minecraft also lets damage that bypasses
     * invulnerability, or comes from a creative player, through.
     */
    public boolean isInvulnerableTo(DamageSource source) { return invulnerable; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isPushable() { return true; }
    public boolean isCrouching() { return crouching; }
    public void setShiftKeyDown(boolean crouching) { this.crouching = crouching; }

    public CompoundTag getPersistentData() { return persistentData; }

    public boolean isAlive() { return !removed; }

    /** Removes the entity from its level. */
    public void discard() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    public void tick() {}

    /** Writes position, rotation, flags, name and tags. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag();
        for (double d : new double[] {x, y, z}) pos.add(NumericTag.ofDouble(d));
        tag.put("Pos", pos);
        ListTag rotation = new ListTag();
        rotation.add(NumericTag.ofFloat(yRot));
        rotation.add(NumericTag.ofFloat(xRot));
        tag.put("Rotation", rotation);
        // Written as text here, whereas Minecraft stores the UUID as four ints; the custom name
        // below likewise keeps only plain text, not the full component.
        tag.putString("UUID", uuid.toString());
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putBoolean("NoGravity", noGravity);
        tag.putBoolean("Invisible", invisible);
        tag.putBoolean("CustomNameVisible", customNameVisible);
        if (customName != null) tag.putString("CustomName", customName.getString());
        ListTag tagList = new ListTag();
        for (String t : tags) tagList.add(StringTag.valueOf(t));
        tag.put("Tags", tagList);
        tag.put("NeoForgeData", persistentData.copy());
        return tag;
    }

    /** Reads back what saveWithoutId wrote. */
    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        yRot = rotation.getFloat(0);
        xRot = rotation.getFloat(1);
        if (tag.contains("UUID")) uuid = UUID.fromString(tag.getString("UUID"));
        invulnerable = tag.getBoolean("Invulnerable");
        noGravity = tag.getBoolean("NoGravity");
        invisible = tag.getBoolean("Invisible");
        customNameVisible = tag.getBoolean("CustomNameVisible");
        customName = tag.contains("CustomName") ? Component.literal(tag.getString("CustomName")) : null;
        tags.clear();
        ListTag tagList = tag.getList("Tags", Tag.TAG_STRING);
        for (int i = 0; i < tagList.size(); i++) tags.add(tagList.getString(i));
        persistentData.merge(tag.getCompound("NeoForgeData"));
    }
}
