// Stand-in for NeoForge's permission API, written for this project's stand-in server.
package net.neoforged.neoforge.server.permission.nodes;

public record PermissionType<T>(Class<T> typeToken, String typeName) {}
