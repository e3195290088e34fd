// Stand-in for Minecraft's villager professions, written for this project's stand-in server.
package net.minecraft.world.entity.npc;

import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Minecraft's fletcher, leatherworker, mason, shepherd and toolsmith are not registered here, and
 * professions carry no job site.
 */
public class VillagerProfession {
    public static final VillagerProfession NONE = register("none");
    public static final VillagerProfession ARMORER = register("armorer");
    public static final VillagerProfession BUTCHER = register("butcher");
    public static final VillagerProfession CARTOGRAPHER = register("cartographer");
    public static final VillagerProfession CLERIC = register("cleric");
    public static final VillagerProfession FARMER = register("farmer");
    public static final VillagerProfession FISHERMAN = register("fisherman");
    public static final VillagerProfession LIBRARIAN = register("librarian");
    public static final VillagerProfession NITWIT = register("nitwit");
    public static final VillagerProfession WEAPONSMITH = register("weaponsmith");

    private static VillagerProfession register(String path) {
        return BuiltInRegistries.VILLAGER_PROFESSION.register(path, new VillagerProfession());
    }

    @Override
    public String toString() { return BuiltInRegistries.VILLAGER_PROFESSION.getKey(this).getPath(); }

    /** Forces the fields above into the registry. */
    public static void bootstrap() {}
}
