// Stand-in for Minecraft's world folder names, written for this project's stand-in server.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
