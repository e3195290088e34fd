// Stand-in for Minecraft's built-in registries, written for this project's stand-in server.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Items and blocks default to air, entity types to the pig, villager types to plains and professions
 * to none; potions have no default.
 */
public class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>("air");
    public static final Registry<Item> ITEM = new Registry<>("air");
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>("pig");
    public static final Registry<VillagerType> VILLAGER_TYPE = new Registry<>("plains");
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION = new Registry<>("none");
    public static final Registry<Potion> POTION = new Registry<>(null);

    static {
        Blocks.bootstrap();
        Items.bootstrap();
        EntityType.bootstrap();
        VillagerType.bootstrap();
        VillagerProfession.bootstrap();
        for (String potion : new String[] {"water", "awkward", "healing", "swiftness"}) POTION.register(potion, new Potion());
    }
}
