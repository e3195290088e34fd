// Stand-in for Minecraft's spawn reasons, written for this project's stand-in server.
package net.minecraft.world.entity;

public enum MobSpawnType { NATURAL, CHUNK_GENERATION, SPAWNER, STRUCTURE, BREEDING, COMMAND, SPAWN_EGG, EVENT }
