// Stand-in for Minecraft's villager, written for this project's stand-in server.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Villager extends AgeableMob {
    private VillagerData villagerData = new VillagerData(VillagerType.PLAINS, VillagerProfession.NONE, 1);

    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }

    public VillagerData getVillagerData() { return villagerData; }
    public void setVillagerData(VillagerData data) { this.villagerData = data; }
}
