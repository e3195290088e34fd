// Stand-in for the LuckPerms API (LuckPerms installed beside the mod), written for this project's stand-in server;
// only what Permissions.hasCategoryPermission reaches by reflection. It reads the grant store of the
// stand-in PermissionAPI, which the console's "perm" line sets.
package net.luckperms.api.model.user;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class UserManager {
    /** Users are loaded while they are online; null otherwise. */
    public User getUser(UUID uuid) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server != null && server.getPlayerList().getPlayer(uuid) != null ? new User(uuid) : null;
    }
}
