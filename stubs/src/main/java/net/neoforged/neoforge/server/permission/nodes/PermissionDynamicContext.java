// Stand-in for NeoForge's permission API, written for this project's stand-in server.
package net.neoforged.neoforge.server.permission.nodes;

public record PermissionDynamicContext<T>(PermissionDynamicContextKey<T> key, T value) {}
