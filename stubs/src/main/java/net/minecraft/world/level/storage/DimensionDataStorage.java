// Stand-in for Minecraft's saved data storage, written for this project's stand-in server: each
// entry is <world>/data/<name>.dat, a compressed NBT file {data:{...}}.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataDir;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dataDir) { this.dataDir = dataDir; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData known = cache.get(name);
        if (known != null) return (T) known;
        T data;
        Path file = dataDir.resolve(name + ".dat");
        // Ignores factory.type() and passes empty registries, whereas Minecraft data-fixes old
        // files with that type, uses the server's registries, and on a read error logs and builds
        // a fresh entry instead of throwing.
        try {
            data = Files.exists(file)
                    ? factory.deserializer().apply(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompound("data"), RegistryAccess.EMPTY)
                    : factory.constructor().get();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        cache.put(name, data);
        return data;
    }

    /** Writes every entry marked dirty. */
    public void save() throws IOException {
        Files.createDirectories(dataDir);
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            if (!entry.getValue().isDirty()) continue;
            CompoundTag root = new CompoundTag();
            root.put("data", entry.getValue().save(new CompoundTag(), RegistryAccess.EMPTY));
            NbtIo.writeCompressed(root, dataDir.resolve(entry.getKey() + ".dat"));
            entry.getValue().setDirty(false);
        }
    }
}
