// Stand-in for Minecraft's interaction result, written for this project's stand-in server.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, CONSUME, PASS, FAIL }
