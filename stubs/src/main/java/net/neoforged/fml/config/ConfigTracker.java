// Stand-in for NeoForge's config system, written for this project's stand-in server.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The registered configs; loads those of one type from a folder. */
public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new ArrayList<>();

    public void trackConfig(ModConfig config) { configs.add(config); }

    public void loadConfigs(ModConfig.Type type, Path configDir) {
        for (ModConfig config : configs) {
            if (config.getType() != type) continue;
            try {
                ((ModConfigSpec) config.getSpec()).load(configDir.resolve(config.getFileName()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Forgets every config, whose values go back to their defaults; the server may start again in one JVM. */
    public void reset() {
        for (ModConfig config : configs) ((ModConfigSpec) config.getSpec()).unload();
        configs.clear();
    }
}
