// Stand-in for FML's mod container, written for this project's stand-in server.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    private final IEventBus modBus;

    public ModContainer(String modId, IEventBus modBus) {
        this.modId = modId;
        this.modBus = modBus;
    }

    public String getModId() { return modId; }

    public IEventBus getEventBus() { return modBus; }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        ConfigTracker.INSTANCE.trackConfig(new ModConfig(type, spec, modId));
    }
}
