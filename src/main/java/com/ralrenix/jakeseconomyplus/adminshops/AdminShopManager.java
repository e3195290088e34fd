/*
 * Keeps the server-wide list of admin shop categories in memory and mirrors it to a pretty-printed
 * JSON file under the world folder. The list is loaded when the server starts, and two sample
 * categories are written first if the file is missing. saveShops writes the current list back.
 * getCategories returns the live list itself, so changes callers make to it are what saveShops
 * persists. loadShops clears that same list in place rather than replacing it.
 */
package com.ralrenix.jakeseconomyplus.adminshops;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

@EventBusSubscriber(modid = "jakeseconomyplus", bus = EventBusSubscriber.Bus.GAME)
public class AdminShopManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Shared by every caller; loadShops empties and refills this same list object.
     */
    private static List<AdminShopCategory> categories = new ArrayList<>();

    public static List<AdminShopCategory> getCategories() {
        return categories;
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        loadShops(event.getServer());
    }

    public static void loadShops(MinecraftServer server) {
        // Cleared first, so a failed read leaves no categories rather than stale ones.
        categories.clear();
        // Resolves to serverconfig/JakesEconomyPlus/AdminShops/adminshops.json under the world
        // root; saveShops builds the same path.
        Path shopsFile = server.getWorldPath(LevelResource.ROOT)
                .resolve("serverconfig")
                .resolve("JakesEconomyPlus")
                .resolve("AdminShops")
                .resolve("adminshops.json");

        try {
            Files.createDirectories(shopsFile.getParent());
            // Defaults are written only when the file is absent, then read back through the same
            // parse as any existing file.
            if (!Files.exists(shopsFile)) {
                createDefaultShops(shopsFile);
            }

            try (Reader reader = Files.newBufferedReader(shopsFile)) {
                Type listType = new TypeToken<ArrayList<AdminShopCategory>>() {}.getType();
                List<AdminShopCategory> loaded = GSON.fromJson(reader, listType);
                // Gson returns null for an empty file, which leaves the list empty.
                if (loaded != null) {
                    categories.addAll(loaded);
                    LOGGER.info("[Economy] Loaded {} admin shop categories.", categories.size());
                }
            } catch (Exception e) {
                // Any read or parse failure logs only its message, and loading goes on with an
                // empty list.
                LOGGER.error("[Economy] Failed to load adminshops.json: {}", e.getMessage());
            }
        } catch (IOException e) {
            LOGGER.error("[Economy] Failed to setup AdminShops directory: {}", e.getMessage());
        }
    }

    public static void saveShops(MinecraftServer server) {
        Path shopsFile = server.getWorldPath(LevelResource.ROOT)
                .resolve("serverconfig")
                .resolve("JakesEconomyPlus")
                .resolve("AdminShops")
                .resolve("adminshops.json");

        try {
            Files.createDirectories(shopsFile.getParent());
            // The file is rewritten in full from the in-memory list.
            try (Writer writer = Files.newBufferedWriter(shopsFile)) {
                GSON.toJson(categories, writer);
            }
        } catch (IOException e) {
            LOGGER.error("[Economy] Failed to save adminshops.json: {}", e.getMessage());
        }
    }

    /**
     * Sample data: a blocks category with stone and dirt, and an ores category with diamond, each
     * priced for both buying and selling.
     */
    private static void createDefaultShops(Path file) throws IOException {
        List<AdminShopCategory> defaults = new ArrayList<>();
        
        AdminShopCategory blocks = new AdminShopCategory();
        blocks.id = "blocks";
        blocks.name = "Building Blocks";
        blocks.icon = "minecraft:stone";
        
        AdminShopItem stone = new AdminShopItem();
        stone.item = "minecraft:stone";
        stone.buyPrice = 1.50;
        stone.sellPrice = 0.50;
        
        AdminShopItem dirt = new AdminShopItem();
        dirt.item = "minecraft:dirt";
        dirt.buyPrice = 0.50;
        dirt.sellPrice = 0.10;
        
        blocks.items.add(stone);
        blocks.items.add(dirt);
        defaults.add(blocks);

        AdminShopCategory ores = new AdminShopCategory();
        ores.id = "ores";
        ores.name = "Ores and Minerals";
        ores.icon = "minecraft:diamond";
        
        AdminShopItem diamond = new AdminShopItem();
        diamond.item = "minecraft:diamond";
        diamond.buyPrice = 100.0;
        diamond.sellPrice = 25.0;
        
        ores.items.add(diamond);
        defaults.add(ores);

        try (Writer writer = Files.newBufferedWriter(file)) {
            GSON.toJson(defaults, writer);
        }
        LOGGER.info("[Economy] Created default adminshops.json");
    }
}
