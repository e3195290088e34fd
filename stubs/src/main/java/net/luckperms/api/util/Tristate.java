// Stand-in for the LuckPerms API (LuckPerms installed beside the mod), written for this project's stand-in server;
// only what Permissions.hasCategoryPermission reaches by reflection. It reads the grant store of the
// stand-in PermissionAPI, which the console's "perm" line sets.
package net.luckperms.api.util;

public enum Tristate {
    TRUE, FALSE, UNDEFINED;

    /** Only TRUE is true. */
    public boolean asBoolean() { return this == TRUE; }
}
