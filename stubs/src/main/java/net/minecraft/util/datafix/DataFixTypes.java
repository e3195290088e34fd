// Stand-in for Minecraft's data fixer kinds, written for this project's stand-in server (no fixing is done).
package net.minecraft.util.datafix;

public enum DataFixTypes { LEVEL, SAVED_DATA_COMMAND_STORAGE }
