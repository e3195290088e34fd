// Stand-in for Minecraft's block list, written for this project's stand-in server: the blocks the
// mod and its default jobs name, and a few more to build and test with.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;

public class Blocks {
    public static final Block AIR = register("air", new Block());
    public static final Block STONE = register("stone", new Block());
    public static final Block DIRT = register("dirt", new Block());
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block());
    public static final Block OAK_LOG = register("oak_log", new Block());
    public static final Block OAK_PLANKS = register("oak_planks", new Block());
    public static final Block OAK_SAPLING = register("oak_sapling", new Block());
    public static final Block CHEST = register("chest", new ChestBlock());
    public static final Block OAK_SIGN = register("oak_sign", new SignBlock());
    public static final Block OAK_WALL_SIGN = register("oak_wall_sign", new WallSignBlock());

    private static Block register(String path, Block block) {
        return BuiltInRegistries.BLOCK.register(path, block);
    }

    /** Forces the fields above into the registry. */
    public static void bootstrap() {}
}
