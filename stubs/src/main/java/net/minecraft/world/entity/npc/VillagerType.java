// Stand-in for Minecraft's villager biome types, written for this project's stand-in server.
package net.minecraft.world.entity.npc;

import net.minecraft.core.registries.BuiltInRegistries;

public class VillagerType {
    public static final VillagerType PLAINS = register("plains");
    public static final VillagerType DESERT = register("desert");
    public static final VillagerType JUNGLE = register("jungle");
    public static final VillagerType SAVANNA = register("savanna");
    public static final VillagerType SNOW = register("snow");
    public static final VillagerType SWAMP = register("swamp");
    public static final VillagerType TAIGA = register("taiga");

    private static VillagerType register(String path) { return BuiltInRegistries.VILLAGER_TYPE.register(path, new VillagerType()); }

    @Override
    public String toString() { return BuiltInRegistries.VILLAGER_TYPE.getKey(this).getPath(); }

    /** Forces the fields above into the registry. */
    public static void bootstrap() {}
}
