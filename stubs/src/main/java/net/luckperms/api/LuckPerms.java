// Stand-in for the LuckPerms API (LuckPerms installed beside the mod), written for this project's stand-in server;
// only what Permissions.hasCategoryPermission reaches by reflection. It reads the grant store of the
// stand-in PermissionAPI, which the console's "perm" line sets.
package net.luckperms.api;

import net.luckperms.api.model.user.UserManager;

public class LuckPerms {
    private final UserManager userManager = new UserManager();

    public UserManager getUserManager() { return userManager; }
}
