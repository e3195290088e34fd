// Stand-in for NeoForge's permission API, written for this project's stand-in server.
// Grants and denials come from a store that the console's "perm" line sets; a node nothing grants
// or denies answers with its default resolver.
package net.neoforged.neoforge.server.permission;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public class PermissionAPI {
    private static final Map<UUID, Map<String, Boolean>> GRANTS = new HashMap<>();
    private static final Set<PermissionNode<?>> NODES = new HashSet<>();

    /** The nodes gathered at start; only these can be asked for. */
    public static synchronized void setNodes(Collection<PermissionNode<?>> nodes) {
        NODES.clear();
        NODES.addAll(nodes);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        if (!NODES.contains(node)) throw new IllegalStateException("Permission node " + node.getNodeName() + " was not registered");
        Boolean stored = getStored(player.getUUID(), node.getNodeName());
        if (stored != null && node.getType().typeToken() == Boolean.class) return (T) stored;
        return node.getDefaultResolver().resolve(player, player.getUUID(), context);
    }

    /** The stored answer for the node, or null when none is stored. */
    public static synchronized Boolean getStored(UUID player, String node) {
        return GRANTS.getOrDefault(player, Map.of()).get(node);
    }

    public static synchronized void setStored(UUID player, String node, boolean value) {
        GRANTS.computeIfAbsent(player, k -> new HashMap<>()).put(node, value);
    }

    public static synchronized void clearStored() { GRANTS.clear(); }
}
