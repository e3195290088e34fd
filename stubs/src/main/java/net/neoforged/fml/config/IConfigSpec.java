// Stand-in for NeoForge's config system, written for this project's stand-in server.
package net.neoforged.fml.config;

/**
 * Marker for a config specification that can be registered with a mod container.
 * The only implementation in this stand-in is {@code net.neoforged.neoforge.common.ModConfigSpec}.
 */
public interface IConfigSpec {
}
