// Stand-in for NeoForge's config system, written for this project's stand-in server.
package net.neoforged.fml.config;

/** One mod's config of one type, kept in the file <modId>-<type>.toml. */
public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }

    private final Type type;
    private final IConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase() + ".toml";
    }

    public Type getType() { return type; }
    public IConfigSpec getSpec() { return spec; }
    public String getFileName() { return fileName; }
}
