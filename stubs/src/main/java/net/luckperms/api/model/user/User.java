// Stand-in for the LuckPerms API (LuckPerms installed beside the mod), written for this project's stand-in server;
// only what Permissions.hasCategoryPermission reaches by reflection. It reads the grant store of the
// stand-in PermissionAPI, which the console's "perm" line sets.
package net.luckperms.api.model.user;

import java.util.UUID;

import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.query.QueryOptions;

public class User {
    private final UUID uuid;

    User(UUID uuid) { this.uuid = uuid; }

    public CachedDataManager getCachedData() { return new CachedDataManager(uuid); }

    public QueryOptions getQueryOptions() { return new QueryOptions(); }
}
