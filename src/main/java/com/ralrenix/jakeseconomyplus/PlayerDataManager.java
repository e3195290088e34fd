/*
 * Stores each player's record as a pretty-printed JSON file named after the player's UUID, in a
 * JakesEconomyPlus/playerdata folder under the world root. loadOrCreate reads a record or creates
 * and saves one, save overwrites the file, and loadByName and getTopBalances scan every JSON file
 * in the folder. All methods are static and share one Gson instance, and nothing is cached, so
 * each call reads the disk again. Write failures are logged, not thrown, while a read failure in
 * loadOrCreate is thrown to the caller.
 */
package com.ralrenix.jakeseconomyplus;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

public class PlayerDataManager {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String DATA_ROOT       = "JakesEconomyPlus";
    private static final String PLAYER_DATA_DIR = "playerdata";

    /**
     * Primitive double fields such as the balance are written through BigDecimal at scale two, so
     * 1.5 is saved as 1.50 and not as 1.5.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .registerTypeAdapter(double.class, (JsonSerializer<Double>) (value, type, ctx) ->
                    new JsonPrimitive(
                            new BigDecimal(value.toString())
                                    .setScale(2, RoundingMode.HALF_UP)
                    )
            )
            .create();

    /**
     * Loads existing data for {@code uuid}, or creates and saves a new record
     * if none exists. Handles player renames automatically.
     */
    public static PlayerData loadOrCreate(MinecraftServer server, UUID uuid, String playerName) {
        Path file = getPlayerFile(server, uuid);

        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                PlayerData data = GSON.fromJson(reader, PlayerData.class);
                // An empty file reads as null and holds no record, so it takes the new-player path.
                if (data != null) {
                    // The stored name is compared with the current one case-sensitively, so any
                    // difference, even in case only, rewrites the file with the new name.
                    if (!playerName.equals(data.playerName)) {
                        LOGGER.info("[Economy] Player {} renamed (was '{}'), updating record.",
                                uuid, data.playerName);
                        data.playerName = playerName;
                        save(server, data);
                    }
                    LOGGER.debug("[Economy] Loaded data for {} ({}): balance=${}",
                            playerName, uuid, data.getBalance());
                    return data;
                }
            } catch (IOException e) {
                // A read failure is raised, so no fresh record is saved over the unreadable file.
                throw new UncheckedIOException("[Economy] Failed to read player data for " + uuid, e);
            }
        }

        // Reached when no file exists or it is empty; the record is saved at once so the next
        // load finds it.
        double startingBalance = EconomyConfig.SERVER.startingBalance.get();
        // The UUID is stored in its string form, and save uses that string for the file name, so
        // the file matches what getPlayerFile builds for the same player.
        PlayerData data = new PlayerData(uuid.toString(), playerName, startingBalance);
        save(server, data);
        LOGGER.info("[Economy] New player {} ({}). Granted starting balance: ${}",
                playerName, uuid, data.getBalance());
        return data;
    }

    /** Case-insensitive lookup of a player file by target name. */
    public static PlayerData loadByName(MinecraftServer server, String playerName) {
        // Reads every JSON file; unreadable or malformed ones are skipped silently. Returns null
        // when the directory is missing, nothing matches or listing fails.
        Path dir = getPlayerDataDir(server);
        if (!Files.exists(dir)) return null;

        try (Stream<Path> files = Files.list(dir)) {
            // Files.list gives no fixed order, so when two records share a name ignoring case, the
            // one returned depends on the listing.
            return files
                    .filter(p -> p.toString().endsWith(".json"))
                    .map(p -> {
                        try (Reader reader = Files.newBufferedReader(p)) {
                            return GSON.fromJson(reader, PlayerData.class);
                        } catch (IOException | JsonParseException e) {
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .filter(d -> d.playerName != null && d.playerName.equalsIgnoreCase(playerName))
                    .findFirst()
                    .orElse(null);
        } catch (IOException e) {
            // Returning null here looks the same to the caller as finding no match.
            LOGGER.error("[Economy] Failed to list playerdata directory: {}", e.getMessage());
            return null;
        }
    }

    // ── Write ────────────────────────────────────────────────────────────────

    /** Saves {@code data} to disk immediately. */
    public static void save(MinecraftServer server, PlayerData data) {
        // Creating the folder first lets the first save succeed on a new world.
        Path dir = getPlayerDataDir(server);
        try {
            Files.createDirectories(dir);
            Path file = dir.resolve(data.uuid + ".json");
            // With default options the writer truncates an existing file, so the whole record is
            // rewritten on each save.
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(data, writer);
            }
            LOGGER.debug("[Economy] Saved data for {} ({}).", data.playerName, data.uuid);
        } catch (IOException e) {
            // The error is only logged, so the caller gets no sign that the record was not
            // written.
            LOGGER.error("[Economy] Failed to save player data for {}: {}", data.uuid, e.getMessage());
        }
    }

    /**
     * Returns up to {@code limit} players ordered by balance descending.
     * Reads every file in the playerdata directory.
     */
    public static List<PlayerData> getTopBalances(MinecraftServer server, int limit) {
        // Every record is parsed and sorted in memory before limit applies, so the cost grows with
        // the number of players and not with limit.
        Path dir = getPlayerDataDir(server);
        if (!Files.exists(dir)) return Collections.emptyList();

        try (Stream<Path> files = Files.list(dir)) {
            // Highest balance first: balances 5, 20 and 12 with limit 2 give the records with 20
            // and 12. A negative limit makes Stream.limit throw.
            return files
                    .filter(p -> p.toString().endsWith(".json"))
                    .map(p -> {
                        try (Reader reader = Files.newBufferedReader(p)) {
                            return GSON.fromJson(reader, PlayerData.class);
                        } catch (IOException | JsonParseException e) {
                            // Unlike loadByName, a bad file here is logged, and the ranking goes
                            // on without it.
                            LOGGER.warn("[Economy] Skipping {} in baltop (read error): {}",
                                    p.getFileName(), e.getMessage());
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .sorted(Comparator.comparingDouble(PlayerData::getBalance).reversed())
                    .limit(limit)
                    .collect(Collectors.toList());
        } catch (IOException e) {
            LOGGER.error("[Economy] Failed to list playerdata directory for baltop: {}", e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * The folder sits inside the world's own directory, so each world keeps separate balances.
     */
    private static Path getPlayerDataDir(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT)
                .resolve(DATA_ROOT)
                .resolve(PLAYER_DATA_DIR);
    }

    private static Path getPlayerFile(MinecraftServer server, UUID uuid) {
        return getPlayerDataDir(server).resolve(uuid.toString() + ".json");
    }
}
