// Stand-in for Minecraft's click type, written for this project's stand-in server.
package net.minecraft.world.inventory;

public enum ClickType { PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL }
