// Stand-in for NeoForge's config system, written for this project's stand-in server.
package net.neoforged.fml;

import java.util.Objects;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

/** A loaded mod: its id and its mod event bus. Configs are registered through it. */
public class ModContainer {

    private final String modId;
    private final IEventBus modBus;

    public ModContainer(String modId, IEventBus modBus) {
        this.modId = Objects.requireNonNull(modId, "modId");
        this.modBus = modBus;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return modBus;
    }

    /** Registers a config of the given type for this mod, stored as {@code <modId>-<type>.toml}. */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        ConfigTracker.INSTANCE.trackConfig(new ModConfig(type, spec, this));
    }

    /** Registers a config of the given type for this mod under an explicit file name. */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        ConfigTracker.INSTANCE.trackConfig(new ModConfig(type, spec, this, fileName));
    }
}
