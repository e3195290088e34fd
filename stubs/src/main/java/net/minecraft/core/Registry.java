// Stand-in for Minecraft's registry, written for this project's stand-in server.
package net.minecraft.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** Ids to values in registration order; an unknown id gives the default value (null where none). */
public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();
    private final String defaultPath;

    /** defaultPath names the value an unknown id gives, or null for none. */
    public Registry(String defaultPath) { this.defaultPath = defaultPath; }

    public <V extends T> V register(String path, V value) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public T get(ResourceLocation id) {
        T value = byId.get(id);
        return value != null || defaultPath == null ? value : byId.get(ResourceLocation.withDefaultNamespace(defaultPath));
    }

    /** The value registered under the id, with no default. */
    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }

    public ResourceLocation getKey(T value) { return byValue.get(value); }

    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
}
