/*
 * Builds the in-world entity for a shop NPC record, and defines a villager type used when the
 * record's entity type cannot be created. createEntity resolves the type id, adding the
 * "minecraft:" namespace when none is given, and falls back to this class when lookup or creation
 * fails. It then copies the record's UUID, position, rotation and name tag, applies age and
 * villager data where the entity supports them, and gives mobs no AI and invulnerability.
 * Instances of this class also open the shop themselves on a main-hand click and snap back to the
 * stored position every tick.
 */
package com.ralrenix.jakeseconomyplus.npcs;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

public class ShopNpcServerEntity extends Villager {
    /**
     * The record this entity mirrors. tick reads its position and rotation, so changing the record
     * moves the entity.
     */
    private final ShopNpc npcData;

    public static Entity createEntity(net.minecraft.world.level.Level level, ShopNpc npcData) {
        String entityTypeStr = npcData.getEntityType();
        // "villager" becomes "minecraft:villager". An id that does not parse gives a null location
        // and skips the registry lookup.
        net.minecraft.resources.ResourceLocation loc = net.minecraft.resources.ResourceLocation.tryParse(entityTypeStr.contains(":") ? entityTypeStr : "minecraft:" + entityTypeStr);
        net.minecraft.world.entity.EntityType<?> type = loc != null ? net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getOptional(loc).orElse(null) : null;
        
        Entity entity = null;
        if (type != null) {
            try {
                // Creation failures are swallowed, which leaves entity null so the fallback below
                // is used.
                entity = type.create(level);
            } catch (Exception e) {
                // Ignore invalid spawn creations
            }
        }
        
        if (entity == null) {
            // For a valid type such as villager, the entity is a plain instance of that type, not
            // this class. NpcManager's event handlers still find its record by UUID.
            entity = new ShopNpcServerEntity(level, npcData);
        }
        
        // This UUID is the link from the entity back to its record and to the activeEntities key.
        entity.setUUID(npcData.getUuid());
        entity.setPos(npcData.getX(), npcData.getY(), npcData.getZ());
        entity.setYRot(npcData.getYaw());
        entity.setXRot(npcData.getPitch());
        entity.setYHeadRot(npcData.getYaw());
        
        if (npcData.getNameTag() != null && !npcData.getNameTag().isBlank()) {
            // '&' is replaced by the section sign, so a name such as "&6Shop" shows in colour.
            entity.setCustomName(net.minecraft.network.chat.Component.literal(npcData.getNameTag().replace('&', '\u00A7')));
            entity.setCustomNameVisible(true);
        } else {
            entity.setCustomNameVisible(false);
        }
        
        if (entity instanceof net.minecraft.world.entity.AgeableMob ageable) {
            if (npcData.isBaby()) {
                ageable.setBaby(true);
                // A negative age marks a baby, and -24000 is the age a newborn baby starts at.
                ageable.setAge(-24000);
            } else {
                ageable.setBaby(false);
                ageable.setAge(0);
            }
        }
        
        if (entity instanceof net.minecraft.world.entity.npc.Villager villager) {
            String variantStr = npcData.getVariant();
            net.minecraft.resources.ResourceLocation typeLoc = net.minecraft.resources.ResourceLocation.tryParse(variantStr.contains(":") ? variantStr : "minecraft:" + variantStr);
            // A variant that does not parse, or that the lookup returns null for, becomes plains.
            // An unknown profession becomes librarian, and the level is always 1.
            net.minecraft.world.entity.npc.VillagerType vType = typeLoc != null ? net.minecraft.core.registries.BuiltInRegistries.VILLAGER_TYPE.get(typeLoc) : null;
            if (vType == null) vType = net.minecraft.world.entity.npc.VillagerType.PLAINS;
            
            String profStr = npcData.getProfession();
            net.minecraft.resources.ResourceLocation profLoc = net.minecraft.resources.ResourceLocation.tryParse(profStr.contains(":") ? profStr : "minecraft:" + profStr);
            net.minecraft.world.entity.npc.VillagerProfession vProf = profLoc != null ? net.minecraft.core.registries.BuiltInRegistries.VILLAGER_PROFESSION.getOptional(profLoc).orElse(null) : null;
            if (vProf == null) vProf = net.minecraft.world.entity.npc.VillagerProfession.LIBRARIAN;
            
            villager.setVillagerData(new net.minecraft.world.entity.npc.VillagerData(vType, vProf, 1));
        }
        
        if (entity instanceof net.minecraft.world.entity.Mob mob) {
            // No AI keeps the mob still, and required persistence stops it from despawning
            // naturally.
            mob.setNoAi(true);
            mob.setInvulnerable(true);
            mob.setPersistenceRequired();
        }
        
        return entity;
    }

    public ShopNpcServerEntity(Level level, ShopNpc npcData) {
        super(EntityType.VILLAGER, level);
        this.npcData = npcData;
        this.setUUID(npcData.getUuid());
        this.setPos(npcData.getX(), npcData.getY(), npcData.getZ());
        this.setYRot(npcData.getYaw());
        this.setXRot(npcData.getPitch());
        this.setYHeadRot(npcData.getYaw());
        
        if (npcData.getNameTag() != null && !npcData.getNameTag().isBlank()) {
            this.setCustomName(net.minecraft.network.chat.Component.literal(npcData.getNameTag().replace('&', '\u00A7')));
            this.setCustomNameVisible(true);
        } else {
            this.setCustomNameVisible(false);
        }
        
        // This constructor always sets a plains librarian, but createEntity runs its villager step
        // afterwards and replaces this with the record's variant and profession.
        this.setVillagerData(new net.minecraft.world.entity.npc.VillagerData(
            net.minecraft.world.entity.npc.VillagerType.PLAINS,
            net.minecraft.world.entity.npc.VillagerProfession.LIBRARIAN, 1));
        
        this.setInvulnerable(true);
        this.setNoAi(true);
    }

    public ShopNpc getNpcData() {
        return npcData;
    }

    @Override
    public net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        // The shop opens only on the server, for the main hand, and for a server player. Every
        // other call returns CONSUME, which claims the interaction without opening anything.
        if (!this.level().isClientSide() && hand == net.minecraft.world.InteractionHand.MAIN_HAND && player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            com.ralrenix.jakeseconomyplus.npcs.NpcManager.openShopForNpc(serverPlayer, this.npcData);
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        return net.minecraft.world.InteractionResult.CONSUME;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isInvulnerableTo(net.minecraft.world.damagesource.DamageSource source) {
        // Ignores every damage source, not only the ones covered by setInvulnerable.
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // Resets position and body rotation from the record after each tick, so pushes or gravity
        // cannot shift the NPC. Head rotation is not reset here.
        this.setPos(npcData.getX(), npcData.getY(), npcData.getZ());
        this.setYRot(npcData.getYaw());
        this.setXRot(npcData.getPitch());
    }
}
