// Stand-in for NeoForge's permission API, written for this project's stand-in server.
package net.neoforged.neoforge.server.permission.nodes;

public class PermissionTypes {
    public static final PermissionType<Boolean> BOOLEAN = new PermissionType<>(Boolean.class, "boolean");
}
