// Stand-in for Minecraft's entity types, written for this project's stand-in server: the types the
// mod and its default jobs name, and a few more.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<ServerPlayer> PLAYER = register("player", null);
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", ArmorStand::new);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new);
    public static final EntityType<Mob> ZOMBIE = register("zombie", Mob::new);
    public static final EntityType<Mob> SKELETON = register("skeleton", Mob::new);
    public static final EntityType<Mob> CREEPER = register("creeper", Mob::new);
    public static final EntityType<AgeableMob> COW = register("cow", AgeableMob::new);
    public static final EntityType<AgeableMob> PIG = register("pig", AgeableMob::new);
    public static final EntityType<AgeableMob> SHEEP = register("sheep", AgeableMob::new);

    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(BiFunction<EntityType<T>, Level, T> factory) { this.factory = factory; }

    private static <T extends Entity> EntityType<T> register(String path, BiFunction<EntityType<T>, Level, T> factory) {
        return BuiltInRegistries.ENTITY_TYPE.register(path, new EntityType<>(factory));
    }

    /** A new entity of this type in the level, not yet added to it; null for types that cannot be made so. */
    public T create(Level level) { return factory == null ? null : factory.apply(this, level); }

    public boolean canSummon() { return factory != null; }

    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }

    /** Forces the fields above into the registry. */
    public static void bootstrap() {}
}
