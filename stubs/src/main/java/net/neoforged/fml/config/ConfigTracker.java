// Stand-in for NeoForge's config system, written for this project's stand-in server.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps every registered config and loads the configs of one type from a directory.
 */
public class ConfigTracker {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigTracker.class);

    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new ArrayList<>();

    /**
     * Starts tracking a config. A config with the same type and file name that is already tracked
     * is replaced, so registering again (for example after a restart without {@link #reset()})
     * does not load the file twice.
     */
    public synchronized void trackConfig(ModConfig config) {
        Objects.requireNonNull(config, "config");
        configs.removeIf(c -> c.getType() == config.getType() && c.getFileName().equals(config.getFileName()));
        configs.add(config);
    }

    /** The tracked configs of one type, in registration order. */
    public synchronized List<ModConfig> getConfigs(ModConfig.Type type) {
        List<ModConfig> result = new ArrayList<>();
        for (ModConfig c : configs) {
            if (c.getType() == type) {
                result.add(c);
            }
        }
        return result;
    }

    /**
     * Loads every tracked config of the given type from {@code configDir/<fileName>}. A missing
     * file is written with all defaults; wrong or out-of-range values are replaced by their
     * defaults and the file is rewritten.
     *
     * @throws UncheckedIOException if the directory or a file cannot be read or written
     */
    public synchronized void loadConfigs(ModConfig.Type type, Path configDir) {
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(configDir, "configDir");
        for (ModConfig config : getConfigs(type)) {
            if (!(config.getSpec() instanceof ModConfigSpec spec)) {
                LOGGER.warn("Config {} of mod {} has an unsupported spec type {}; skipped",
                        config.getFileName(), config.getModId(), config.getSpec().getClass().getName());
                continue;
            }
            Path file = configDir.resolve(config.getFileName());
            try {
                Files.createDirectories(configDir);
                List<String> problems = spec.loadFrom(file);
                for (String problem : problems) {
                    LOGGER.warn("Config {} of mod {}: {}", file, config.getModId(), problem);
                }
                config.setFullPath(file);
                LOGGER.debug("Loaded config {} for mod {}", file, config.getModId());
            } catch (IOException e) {
                throw new UncheckedIOException("Failed to load config " + file + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * Forgets all tracked configs. Their specs are unloaded, so their values return the defaults
     * again until they are registered and loaded anew.
     */
    public synchronized void reset() {
        for (ModConfig config : configs) {
            if (config.getSpec() instanceof ModConfigSpec spec) {
                spec.unload();
            }
            config.setFullPath(null);
        }
        configs.clear();
    }
}
