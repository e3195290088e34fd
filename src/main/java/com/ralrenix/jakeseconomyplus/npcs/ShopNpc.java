package com.ralrenix.jakeseconomyplus.npcs;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * One shop NPC record; NpcManager writes and reads the list as JSON with Gson. The UUID is made
 * once at creation and given to every entity spawned for the record.
 */
public class ShopNpc {
    private UUID uuid;
    private String id;
    private String guiId;
    private String nameTag;
    private String entityType;
    private String dimension;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private boolean baby = false;
    private String variant = "plains";
    private String profession = "librarian";
    private String skin;

    /**
     * Gson can build instances through this no-argument constructor while reading npcs.json.
     */
    public ShopNpc() {}

    public ShopNpc(String id, String guiId, String nameTag, String entityType, String dimension, double x, double y, double z, float yaw, float pitch) {
        this.uuid = UUID.randomUUID();
        this.id = id;
        this.guiId = guiId;
        this.nameTag = nameTag;
        this.entityType = entityType;
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public UUID getUuid() { return uuid; }
    public String getId() { return id; }
    public String getGuiId() { return guiId; }
    public String getNameTag() { return nameTag; }
    public String getEntityType() { return entityType; }
    public String getDimension() { return dimension; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public boolean isBaby() { return baby; }
    public String getVariant() { return variant; }
    public String getProfession() { return profession; }
    public String getSkin() { return skin; }

    /**
     * The linked GUI ids; the guiId text may list several, separated by commas or spaces.
     */
    public List<String> getGuiIds() {
        return Arrays.stream(guiId.split("[,\\s]+")).filter(s -> !s.isEmpty()).toList();
    }

    public void setGuiId(String guiId) { this.guiId = guiId; }
    public void setNameTag(String nameTag) { this.nameTag = nameTag; }
    public void setEntityType(String entityType) { this.entityType = entityType; }
    public void setDimension(String dimension) { this.dimension = dimension; }
    public void setX(double x) { this.x = x; }
    public void setY(double y) { this.y = y; }
    public void setZ(double z) { this.z = z; }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public void setPitch(float pitch) { this.pitch = pitch; }
    public void setBaby(boolean baby) { this.baby = baby; }
    public void setVariant(String variant) { this.variant = variant; }
    public void setProfession(String profession) { this.profession = profession; }
}
