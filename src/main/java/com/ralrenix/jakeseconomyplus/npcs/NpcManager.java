/*
 * Keeps the list of shop NPC records, stores it as JSON under the world's serverconfig folder, and
 * keeps one live entity per record in the world. Records and entities are linked by UUID: each
 * entity is created with its record's UUID and stored in activeEntities under that key, which is
 * how the interaction and attack handlers find the record. Server start loads the file and spawns
 * entities, a per-tick check respawns missing ones in loaded areas, and level unload or server
 * stop discards them. The spawn, remove and move operations change the list, save it at once, then
 * respawn or discard the matching entity.
 */
package com.ralrenix.jakeseconomyplus.npcs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;
import com.ralrenix.jakeseconomyplus.adminshops.AdminShopCategoryGui;
import com.ralrenix.jakeseconomyplus.adminshops.AdminShopItemsGui;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@EventBusSubscriber(modid = "jakeseconomyplus", bus = EventBusSubscriber.Bus.GAME)
public class NpcManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Records loaded from npcs.json. Ids are compared without regard to case everywhere in this
     * class.
     */
    private static final List<ShopNpc> npcs = new ArrayList<>();
    /**
     * Live entity for each record UUID. An entry is removed whenever this class discards its
     * entity, and a dead entry is replaced by the tick check.
     */
    private static final Map<UUID, Entity> activeEntities = new ConcurrentHashMap<>();

    /**
     * Read-only view of the live list: callers see later changes but cannot add or remove through
     * it.
     */
    public static List<ShopNpc> getNpcs() { return Collections.unmodifiableList(npcs); }

    /**
     * Linear, case-insensitive search, so "Shop1" and "shop1" find the same record. Gives null
     * when nothing matches.
     */
    public static ShopNpc getNpcById(String id) {
        for (ShopNpc n : npcs) {
            if (n.getId().equalsIgnoreCase(id)) return n;
        }
        return null;
    }

    /**
     * Exact UUID match. Entities carry their record's UUID, so this maps a clicked or attacked
     * entity back to its record.
     */
    public static ShopNpc getNpcByUuid(UUID uuid) {
        for (ShopNpc n : npcs) {
            if (n.getUuid().equals(uuid)) return n;
        }
        return null;
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        load(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Only entities are discarded on stop. The list is not saved here, so the file keeps
        // whatever the last save wrote.
        despawnAll();
    }

    @SubscribeEvent
    public static void onLevelUnload(net.neoforged.neoforge.event.level.LevelEvent.Unload event) {
        // Entities in the unloading dimension are discarded and dropped from the map, so the tick
        // check can spawn fresh ones once that level is loaded again. Entities in other dimensions
        // stay.
        if (event.getLevel() instanceof ServerLevel level) {
            String dim = level.dimension().location().toString();
            activeEntities.entrySet().removeIf(entry -> {
                Entity e = entry.getValue();
                if (e.level().dimension().location().toString().equals(dim)) {
                    e.discard();
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * Live entities and the list are cleared before reading so a reload never leaves duplicates. A
     * missing file gives no NPCs. A read or parse error stops the start, so the file is never
     * saved over.
     */
    public static void load(MinecraftServer server) {
        despawnAll();
        npcs.clear();
        // Resolves to <world>/serverconfig/JakesEconomyPlus/npcs.json, and save builds the same
        // path.
        Path npcFile = server.getWorldPath(LevelResource.ROOT)
                .resolve("serverconfig").resolve("JakesEconomyPlus").resolve("npcs.json");

        try {
            Files.createDirectories(npcFile.getParent());
            if (Files.exists(npcFile)) {
                try (Reader reader = Files.newBufferedReader(npcFile)) {
                    // The TypeToken keeps the ShopNpc element type of the list, which Gson needs
                    // to build ShopNpc objects rather than maps.
                    Type listType = new TypeToken<ArrayList<ShopNpc>>() {}.getType();
                    List<ShopNpc> loaded = GSON.fromJson(reader, listType);
                    // Gson returns null for an empty file, which leaves the list empty instead of
                    // failing.
                    if (loaded != null) {
                        npcs.addAll(loaded);
                        LOGGER.info("[Economy] Loaded {} Shop NPCs.", npcs.size());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("[Economy] Failed to load npcs.json", e);
        }

        // Entities are spawned only after the whole list has loaded. Records whose dimension has
        // no loaded level get no entity here.
        for (ShopNpc npc : npcs) {
            respawnNpcEntity(server, npc);
        }
    }

    public static void save(MinecraftServer server) {
        Path npcFile = server.getWorldPath(LevelResource.ROOT)
                .resolve("serverconfig").resolve("JakesEconomyPlus").resolve("npcs.json");
        // A failure here is only logged, so callers carry on with the in-memory list even when the
        // file was not written.
        try {
            Files.createDirectories(npcFile.getParent());
            try (Writer writer = Files.newBufferedWriter(npcFile)) {
                GSON.toJson(npcs, writer);
            }
        } catch (Exception e) {
            LOGGER.error("[Economy] Failed to save npcs.json: {}", e.getMessage());
        }
    }

    private static void despawnAll() {
        for (Entity e : activeEntities.values()) {
            if (e.isAlive()) e.discard();
        }
        activeEntities.clear();
    }

    public static void refreshNpcSkinAndSpawn(MinecraftServer server, ShopNpc npc) {
        respawnNpcEntity(server, npc);
    }

    public static void respawnNpcEntity(MinecraftServer server, ShopNpc npc) {
        // The old entity is taken out of the map and discarded before a new one with the same UUID
        // is created, so two live entities never share one record.
        Entity existing = activeEntities.remove(npc.getUuid());
        if (existing != null && existing.isAlive()) existing.discard();

        ServerLevel level = getLevelByDimension(server, npc.getDimension());
        // An unknown dimension leaves the record with no entity, and the tick check will keep
        // finding no level for it.
        if (level == null) return;

        Entity entity = ShopNpcServerEntity.createEntity(level, npc);
        activeEntities.put(npc.getUuid(), entity);
        level.addFreshEntity(entity);
    }

    private static ServerLevel getLevelByDimension(MinecraftServer server, String dimStr) {
        // Turns a string such as "minecraft:overworld" into a dimension key, and the server gives
        // null for a dimension it has no level for.
        net.minecraft.resources.ResourceLocation loc = net.minecraft.resources.ResourceLocation.parse(dimStr);
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> key =
                net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, loc);
        return server.getLevel(key);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        
        // Runs every tick. It respawns only missing or dead entities, and only when the block
        // holding the stored position is loaded: an x of -0.5 checks block -1.
        for (ShopNpc npc : npcs) {
            Entity e = activeEntities.get(npc.getUuid());
            // The dimension is looked up again for every record on every tick.
            ServerLevel level = getLevelByDimension(server, npc.getDimension());
            
            if (level != null) {
                if (e == null || !e.isAlive()) {
                    if (level.isLoaded(net.minecraft.core.BlockPos.containing(npc.getX(), npc.getY(), npc.getZ()))) {
                        respawnNpcEntity(server, npc);
                    }
                }
            }
        }
    }

    public static ShopNpc spawnNpc(MinecraftServer server, ServerPlayer player, String id, String guiId) {
        // Ids already in use are refused without regard to case, and the caller sees this as a
        // null return.
        if (getNpcById(id) != null) return null;
        
        if (guiId == null || guiId.isBlank()) {
            guiId = "main";
        }

        // New NPCs always start as a villager named "[Shop] <id>" in gold and yellow, placed at
        // the player's exact position and facing.
        String nameTag = "§6[Shop] §e" + id;
        String entityType = "villager";
        
        String dimension = player.level().dimension().location().toString();
        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();
        float yaw = player.getYRot();
        float pitch = player.getXRot();

        ShopNpc npc = new ShopNpc(id, guiId, nameTag, entityType, dimension, x, y, z, yaw, pitch);
        npcs.add(npc);
        // The record is saved before its entity spawns, so it stays stored even when no level is
        // found for it.
        save(server);
        respawnNpcEntity(server, npc);
        return npc;
    }

    public static boolean removeNpc(MinecraftServer server, String id) {
        ShopNpc npc = getNpcById(id);
        if (npc == null) return false;
        
        // The record and its entity are removed together, and the entity is discarded only if it
        // is still alive.
        npcs.remove(npc);
        Entity e = activeEntities.remove(npc.getUuid());
        if (e != null && e.isAlive()) e.discard();
        
        save(server);
        return true;
    }

    public static boolean moveNpc(MinecraftServer server, ServerPlayer player, String id) {
        ShopNpc npc = getNpcById(id);
        if (npc == null) return false;
        
        // Copies the player's dimension, position and rotation. respawnNpcEntity then discards the
        // old entity, even when it is in another dimension.
        npc.setDimension(player.level().dimension().location().toString());
        npc.setX(player.getX());
        npc.setY(player.getY());
        npc.setZ(player.getZ());
        npc.setYaw(player.getYRot());
        npc.setPitch(player.getXRot());
        
        save(server);
        respawnNpcEntity(server, npc);
        return true;
    }

    public static ShopNpc getNpcTargetted(ServerPlayer player) {
        net.minecraft.world.phys.Vec3 eyePos = player.getEyePosition(1.0f);
        net.minecraft.world.phys.Vec3 lookVec = player.getLookAngle();
        // The ray runs 5 blocks from the player's eyes along the look direction.
        net.minecraft.world.phys.Vec3 reachVec = eyePos.add(lookVec.x * 5.0, lookVec.y * 5.0, lookVec.z * 5.0);

        ShopNpc closestNpc = null;
        double closestDist = Double.MAX_VALUE;

        for (ShopNpc npc : npcs) {
            if (!npc.getDimension().equalsIgnoreCase(player.level().dimension().location().toString())) continue;
            
            // The box is built from the record's stored position, not from the entity, and is 1
            // wide and 2 tall. An NPC at (10, 64, 10) spans x 9.5 to 10.5, y 64 to 66 and z 9.5 to
            // 10.5.
            net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                npc.getX() - 0.5, npc.getY(), npc.getZ() - 0.5,
                npc.getX() + 0.5, npc.getY() + 2.0, npc.getZ() + 0.5
            );
            
            java.util.Optional<net.minecraft.world.phys.Vec3> clip = box.clip(eyePos, reachVec);
            if (clip.isPresent()) {
                // Squared distance is enough for comparing hits. When the ray crosses two boxes
                // the nearer record wins, and no hit at all gives null.
                double dist = eyePos.distanceToSqr(clip.get());
                if (dist < closestDist) {
                    closestDist = dist;
                    closestNpc = npc;
                }
            }
        }
        
        return closestNpc;
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) return;
        Entity target = event.getTarget();
        ShopNpc npc = getNpcByUuid(target.getUUID());
        if (npc != null) {
            // The event is canceled for both hands so vanilla handling, such as villager trading,
            // never runs for an NPC entity. Only the main-hand event goes on to open the shop, so
            // one click opens one menu.
            event.setCanceled(true);
            if (event.getHand() == net.minecraft.world.InteractionHand.OFF_HAND) return;
            
            ServerPlayer player = (ServerPlayer) event.getEntity();
            openShopForNpc(player, npc);
        }
    }

    @SubscribeEvent
    public static void onEntityAttack(AttackEntityEvent event) {
        Entity target = event.getTarget();
        ShopNpc npc = getNpcByUuid(target.getUUID());
        if (npc != null) {
            // Cancels every attack on an NPC entity, on top of the invulnerability set when the
            // entity is created.
            event.setCanceled(true);
        }
    }

    public static void openShopForNpc(ServerPlayer player, ShopNpc npc) {
        java.util.List<String> guiIds = npc.getGuiIds();

        // If it points to the main categories list
        if (guiIds.size() == 1 && (guiIds.get(0).equalsIgnoreCase("main") || guiIds.get(0).equalsIgnoreCase("categories") || guiIds.get(0).equalsIgnoreCase("all"))) {
            player.openMenu(new SimpleMenuProvider(
                (containerId, playerInventory, serverPlayer) -> new AdminShopCategoryGui(containerId, playerInventory, player, 0),
                Component.literal("Admin Shop - Categories")
            ));
            return;
        }

        java.util.List<com.ralrenix.jakeseconomyplus.adminshops.AdminShopCategory> validCategories = new java.util.ArrayList<>();
        // Collects the categories whose id matches any listed GUI id, in list order and without
        // repeats. For example, ["ores", "ORES"] yields one category.
        for (String guiId : guiIds) {
            for (com.ralrenix.jakeseconomyplus.adminshops.AdminShopCategory c : com.ralrenix.jakeseconomyplus.adminshops.AdminShopManager.getCategories()) {
                if (c.id.equalsIgnoreCase(guiId) && !validCategories.contains(c)) {
                    validCategories.add(c);
                }
            }
        }

        // When none of the ids match a category, the player is told so and the full category menu
        // opens instead.
        if (validCategories.isEmpty()) {
            // If none of the assigned categories exist, default to opening main categories
            player.sendSystemMessage(Component.literal("§cNo valid shop GUI categories found for this NPC! Opening main shop..."));
            player.openMenu(new SimpleMenuProvider(
                (containerId, playerInventory, serverPlayer) -> new AdminShopCategoryGui(containerId, playerInventory, player, 0),
                Component.literal("Admin Shop - Categories")
            ));
        } else if (validCategories.size() == 1) {
            com.ralrenix.jakeseconomyplus.adminshops.AdminShopCategory category = validCategories.get(0);
            // Access is refused only when the player lacks the permission and the category is
            // hidden from such players. With showIfNoPermission set, the items menu still opens.
            // In the title, '&' becomes the section sign so colour codes apply.
            boolean hasPerm = !category.requiresPermission || com.ralrenix.jakeseconomyplus.Permissions.hasCategoryPermission(player, category.id);
            if (!hasPerm && !category.showIfNoPermission) {
                player.sendSystemMessage(Component.literal("§cYou do not have permission to access this shop."));
            } else {
                player.openMenu(new SimpleMenuProvider(
                    (containerId, playerInventory, serverPlayer) -> new AdminShopItemsGui(containerId, playerInventory, player, category, 0, false, null),
                    Component.literal("Admin Shop - " + category.name.replace('&', '§'))
                ));
            }
        } else {
            // Two or more matches open the category menu with the raw guiIds list, not the
            // filtered categories.
            player.openMenu(new SimpleMenuProvider(
                (containerId, playerInventory, serverPlayer) -> new AdminShopCategoryGui(containerId, playerInventory, player, guiIds, 0),
                Component.literal("Admin Shop - Categories")
            ));
        }
    }
}
