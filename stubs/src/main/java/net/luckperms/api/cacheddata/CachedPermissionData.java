// Stand-in for the LuckPerms API (LuckPerms installed beside the mod), written for this project's stand-in server;
// only what Permissions.hasCategoryPermission reaches by reflection. It reads the grant store of the
// stand-in PermissionAPI, which the console's "perm" line sets.
package net.luckperms.api.cacheddata;

import java.util.UUID;

import net.luckperms.api.util.Tristate;
import net.neoforged.neoforge.server.permission.PermissionAPI;

public class CachedPermissionData {
    private final UUID uuid;

    public CachedPermissionData(UUID uuid) { this.uuid = uuid; }

    public Tristate checkPermission(String node) {
        Boolean stored = PermissionAPI.getStored(uuid, node);
        return stored == null ? Tristate.UNDEFINED : stored ? Tristate.TRUE : Tristate.FALSE;
    }
}
