// Stand-in for FML's mod container, written for this project's stand-in server.
package net.neoforged.fml;

import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) { this.modId = modId; }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        ConfigTracker.INSTANCE.trackConfig(new ModConfig(type, spec, modId));
    }
}
