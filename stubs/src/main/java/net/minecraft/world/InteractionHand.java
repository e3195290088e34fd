// Stand-in for Minecraft's hand, written for this project's stand-in server.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
