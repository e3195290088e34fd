// Stand-in for the LuckPerms API (LuckPerms installed beside the mod), written for this project's stand-in server;
// only what Permissions.hasCategoryPermission reaches by reflection. It reads the grant store of the
// stand-in PermissionAPI, which the console's "perm" line sets.
package net.luckperms.api.cacheddata;

import java.util.UUID;

import net.luckperms.api.query.QueryOptions;

public class CachedDataManager {
    private final UUID uuid;

    public CachedDataManager(UUID uuid) { this.uuid = uuid; }

    public CachedPermissionData getPermissionData(QueryOptions options) { return new CachedPermissionData(uuid); }
}
