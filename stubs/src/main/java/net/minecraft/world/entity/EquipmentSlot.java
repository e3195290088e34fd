// Stand-in for Minecraft's equipment slot, written for this project's stand-in server.
package net.minecraft.world.entity;

public enum EquipmentSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD }
