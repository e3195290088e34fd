// Stand-in for Minecraft's profile cache, written for this project's stand-in server: every player
// who joined, kept in <world>/usercache.json.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;

public class GameProfileCache {
    private static final Gson GSON = new Gson();
    private final Path file;
    /**
     * Only a UUID-to-name map is kept and written here, unlike Minecraft's cache, whose file lists
     * entries with a name, UUID and expiry date.
     */
    private final Map<UUID, String> names = new LinkedHashMap<>();

    public GameProfileCache(Path file) {
        this.file = file;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                Type type = new TypeToken<LinkedHashMap<UUID, String>>() {}.getType();
                Map<UUID, String> loaded = GSON.fromJson(reader, type);
                if (loaded != null) names.putAll(loaded);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public Optional<GameProfile> get(UUID uuid) {
        String name = names.get(uuid);
        return name == null ? Optional.empty() : Optional.of(new GameProfile(uuid, name));
    }

    public void add(GameProfile profile) {
        names.put(profile.getId(), profile.getName());
        try (Writer writer = Files.newBufferedWriter(file)) {
            GSON.toJson(names, writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
