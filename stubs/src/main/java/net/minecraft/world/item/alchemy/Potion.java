// Stand-in for Minecraft's potion type, written for this project's stand-in server.
package net.minecraft.world.item.alchemy;

public class Potion {}
