// Stand-in for Minecraft's item list, written for this project's stand-in server: the items the mod
// names, those of its default data, and a few more to trade and test with.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Far fewer items are registered than in Minecraft, each with the same stack size as there.
 */
public class Items {
    public static final Item AIR = register("air", 64);
    public static final Item STONE = register("stone", 64);
    public static final Item DIRT = register("dirt", 64);
    public static final Item DIAMOND = register("diamond", 64);
    public static final Item EMERALD = register("emerald", 64);
    public static final Item IRON_INGOT = register("iron_ingot", 64);
    public static final Item OAK_LOG = register("oak_log", 64);
    public static final Item OAK_PLANKS = register("oak_planks", 64);
    public static final Item OAK_SAPLING = register("oak_sapling", 64);
    public static final Item OAK_SIGN = register("oak_sign", 16);
    public static final Item CHEST = register("chest", 64);
    public static final Item PAPER = register("paper", 64);
    public static final Item ARROW = register("arrow", 64);
    public static final Item BARRIER = register("barrier", 64);
    public static final Item OAK_DOOR = register("oak_door", 64);
    public static final Item NAME_TAG = register("name_tag", 64);
    public static final Item PLAYER_HEAD = register("player_head", 64);
    public static final Item ENDER_PEARL = register("ender_pearl", 16);
    public static final Item DIAMOND_SWORD = register("diamond_sword", 1);
    public static final Item COD = register("cod", 64);
    public static final Item SALMON = register("salmon", 64);
    public static final Item GRAY_STAINED_GLASS_PANE = register("gray_stained_glass_pane", 64);
    public static final Item LIME_STAINED_GLASS_PANE = register("lime_stained_glass_pane", 64);
    public static final Item RED_STAINED_GLASS_PANE = register("red_stained_glass_pane", 64);
    public static final Item YELLOW_STAINED_GLASS_PANE = register("yellow_stained_glass_pane", 64);

    private static Item register(String path, int maxStackSize) {
        return BuiltInRegistries.ITEM.register(path, new Item(maxStackSize));
    }

    /** Forces the fields above into the registry. */
    public static void bootstrap() {}
}
