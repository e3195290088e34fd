// Stand-in for Minecraft's server level, written for this project's stand-in server.
package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataDir) {
        super(server, dimension);
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    /** One game tick: every entity ticks. */
    public void tick() {
        for (Entity entity : getAllEntities()) {
            if (entity.isAlive()) entity.tick();
        }
    }
}
