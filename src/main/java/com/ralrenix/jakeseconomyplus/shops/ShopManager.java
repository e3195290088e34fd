/*
 * Keeps all shops in one static list and saves it as pretty-printed JSON in shops.json. load must
 * run first: it sets the save file and fills the list, and until then save does nothing. addShop
 * and removeShop rewrite the whole file after each change, and the two lookups scan the list in
 * order.
 */
package com.ralrenix.jakeseconomyplus.shops;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralrenix.jakeseconomyplus.JakesEconomyPlus;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public class ShopManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static List<Shop> shops = new ArrayList<>();
    private static File saveFile;

    public static void load(File dataFolder) {
        saveFile = new File(dataFolder, "shops.json");
        if (saveFile.exists()) {
            try (FileReader reader = new FileReader(saveFile)) {
                Type listType = new TypeToken<ArrayList<Shop>>(){}.getType();
                // Gson returns null for an empty file, and the next line turns that into an empty
                // list.
                shops = GSON.fromJson(reader, listType);
                if (shops == null) shops = new ArrayList<>();
            } catch (Exception e) {
                // A read error stops the start, so the unreadable file is never saved over.
                throw new IllegalStateException("Failed to load shops.json", e);
            }
        }
    }

    public static void save() {
        if (saveFile == null) return;
        // FileWriter truncates and rewrites the file; a write error is only logged, so the file
        // can lag behind the in-memory list until a later save succeeds.
        try (FileWriter writer = new FileWriter(saveFile)) {
            GSON.toJson(shops, writer);
        } catch (Exception e) {
            JakesEconomyPlus.LOGGER.error("Failed to save shops.json", e);
        }
    }

    /**
     * Returns the live list, so changes made through it reach disk only when save runs.
     */
    public static List<Shop> getShops() {
        return shops;
    }

    public static void addShop(Shop shop) {
        shops.add(shop);
        save();
    }

    public static void removeShop(Shop shop) {
        // Shop does not override equals, so this removes only that exact instance.
        shops.remove(shop);
        save();
    }

    public static Shop getShopByChest(BlockPos pos, String dimension) {
        // Returns the first match or null; addShop does not reject duplicates, so a later shop on
        // the same chest is never returned.
        for (Shop shop : shops) {
            if (shop.getChestPos().equals(pos) && shop.getDimension().equals(dimension)) {
                return shop;
            }
        }
        return null;
    }

    public static Shop getShopBySign(BlockPos pos, String dimension) {
        for (Shop shop : shops) {
            if (shop.getSignPos().equals(pos) && shop.getDimension().equals(dimension)) {
                return shop;
            }
        }
        return null;
    }
}
