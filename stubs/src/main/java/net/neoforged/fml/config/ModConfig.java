// Stand-in for NeoForge's config system, written for this project's stand-in server.
package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;

import net.neoforged.fml.ModContainer;

/**
 * One registered config: its type, its spec, the mod that owns it and the file name it is stored
 * under ({@code <modId>-<type>.toml}).
 */
public class ModConfig {

    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP;

        /** Lower-case name, used in file names, e.g. {@code server}. */
        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Type type;
    private final IConfigSpec spec;
    private final ModContainer container;
    private final String fileName;
    private volatile Path fullPath;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container) {
        this(type, spec, container, defaultFileName(container, type));
    }

    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.type = Objects.requireNonNull(type, "type");
        this.spec = Objects.requireNonNull(spec, "spec");
        this.container = Objects.requireNonNull(container, "container");
        this.fileName = Objects.requireNonNull(fileName, "fileName");
    }

    private static String defaultFileName(ModContainer container, Type type) {
        Objects.requireNonNull(container, "container");
        Objects.requireNonNull(type, "type");
        return container.getModId() + "-" + type.extension() + ".toml";
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public ModContainer getContainer() {
        return container;
    }

    public String getModId() {
        return container.getModId();
    }

    public String getFileName() {
        return fileName;
    }

    /** The file this config was last loaded from, or {@code null} if it has not been loaded. */
    public Path getFullPath() {
        return fullPath;
    }

    void setFullPath(Path fullPath) {
        this.fullPath = fullPath;
    }

    @Override
    public String toString() {
        return "ModConfig[" + type + ", " + fileName + "]";
    }
}
