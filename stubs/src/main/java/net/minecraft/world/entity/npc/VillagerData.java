// Stand-in for Minecraft's villager data, written for this project's stand-in server.
package net.minecraft.world.entity.npc;

public record VillagerData(VillagerType type, VillagerProfession profession, int level) {
    public VillagerType getType() { return type; }
    public VillagerProfession getProfession() { return profession; }
    public int getLevel() { return level; }
}
