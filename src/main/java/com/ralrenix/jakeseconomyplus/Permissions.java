package com.ralrenix.jakeseconomyplus;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContextKey;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

/**
 * Central permission hub for Jakes Economy Plus.
 *
 * <p><b>Design rules:</b>
 * <ul>
 *   <li>Player-level commands default to ALL players at startup.</li>
 *   <li>Admin-level commands default to OPs (permission level 2) until a
 *       permissions mod (e.g. LuckPerms) or a server admin grants access.</li>
 *   <li>Max-jobs named permissions ({@code jakeseconomyplus.maxjobs.<n>}) are
 *       registered for values 1 – {@value MAX_JOBS_PERM_LIMIT}.</li>
 * </ul>
 *
 * <p>{@link #registerNodes} must be subscribed on the
 * <em>NeoForge</em> game event bus ({@code NeoForge.EVENT_BUS}) —
 * {@link PermissionGatherEvent.Nodes} is posted on the game bus, not the mod bus.
 */
public class Permissions {

    // ─────────────────────────────────────────────────────────────────────────
    // Op-level fallback levels used before any permission mod is installed
    // ─────────────────────────────────────────────────────────────────────────
    public static final int LEVEL_PLAYER = 0; // all players
    /**
     * Used both as the op level in admin default resolvers and as the vanilla fallback in check().
     */
    public static final int LEVEL_ADMIN  = 2; // ops

    // ─────────────────────────────────────────────────────────────────────────
    // Player-level nodes  (default: true / all players)
    // ─────────────────────────────────────────────────────────────────────────
    public static final String BALANCE                    = "jakeseconomyplus.balance";
    /**
     * Listed with the player nodes, but its default resolver needs op level 2.
     */
    public static final String BALANCE_OTHERS             = "jakeseconomyplus.balance.others";
    public static final String BALTOP                     = "jakeseconomyplus.baltop";
    public static final String PAY                        = "jakeseconomyplus.pay";
    public static final String SHOP                       = "jakeseconomyplus.shop";

    // ── Jobs ─────────────────────────────────────────────────────────────────
    public static final String JOBS                       = "jakeseconomyplus.jobs";
    public static final String JOBS_LIST                  = "jakeseconomyplus.jobs.list";
    public static final String JOBS_INFO                  = "jakeseconomyplus.jobs.info";
    public static final String JOBS_CURRENT               = "jakeseconomyplus.jobs.current";
    public static final String JOBS_JOIN                  = "jakeseconomyplus.jobs.join";
    public static final String JOBS_LEAVE                 = "jakeseconomyplus.jobs.leave";

    // ── Max-jobs named permissions (jakeseconomyplus.maxjobs.1 … .100) ───────
    public static final String MAX_JOBS_PREFIX            = "jakeseconomyplus.maxjobs.";
    /**
     * Only maxjobs.1 through maxjobs.100 exist as nodes. A grant such as maxjobs.150 matches no
     * node and has no effect.
     */
    public static final int    MAX_JOBS_PERM_LIMIT        = 100;

    // ─────────────────────────────────────────────────────────────────────────
    // Admin-level nodes  (default: OP / level 2)
    // ─────────────────────────────────────────────────────────────────────────
    public static final String ADMIN                      = "jakeseconomyplus.admin";

    // ── Economy admin sub-nodes ───────────────────────────────────────────────
    public static final String ADMIN_ECONOMY              = "jakeseconomyplus.admin.economy";
    public static final String ADMIN_ECONOMY_ADD          = "jakeseconomyplus.admin.economy.add";
    public static final String ADMIN_ECONOMY_REMOVE       = "jakeseconomyplus.admin.economy.remove";
    public static final String ADMIN_ECONOMY_SET          = "jakeseconomyplus.admin.economy.set";
    public static final String ADMIN_ECONOMY_DEBUG_RELOAD = "jakeseconomyplus.admin.economy.debug.reload";

    // ── Jobs admin sub-nodes ──────────────────────────────────────────────────
    public static final String ADMIN_JOBS                 = "jakeseconomyplus.admin.jobs";
    public static final String ADMIN_JOBS_SETMAX          = "jakeseconomyplus.admin.jobs.setmax";
    public static final String ADMIN_JOBS_LIST            = "jakeseconomyplus.admin.jobs.list";
    public static final String ADMIN_JOBS_FORCE_LEAVE     = "jakeseconomyplus.admin.jobs.forceleave";
    public static final String ADMIN_JOBS_FORCE_JOIN      = "jakeseconomyplus.admin.jobs.forcejoin";
    public static final String ADMIN_JOBS_CREATE     = "jakeseconomyplus.admin.jobs.create";
    public static final String ADMIN_JOBS_SETUP      = "jakeseconomyplus.admin.jobs.setup";

    // ── Chat Games admin sub-nodes ───────────────────────────────────────────
    public static final String ADMIN_CHATGAMES            = "jakeseconomyplus.admin.chatgames";
    public static final String ADMIN_CHATGAMES_CONFIG     = "jakeseconomyplus.admin.chatgames.config";
    public static final String ADMIN_CHATGAMES_LIST       = "jakeseconomyplus.admin.chatgames.list";
    public static final String ADMIN_CHATGAMES_CREATE     = "jakeseconomyplus.admin.chatgames.create";
    public static final String ADMIN_CHATGAMES_SETUP      = "jakeseconomyplus.admin.chatgames.setup";
    public static final String ADMIN_CHATGAMES_TRIGGER    = "jakeseconomyplus.admin.chatgames.trigger";
    public static final String ADMIN_CHATGAMES_RELOAD     = "jakeseconomyplus.admin.chatgames.reload";

    // ─────────────────────────────────────────────────────────────────────────
    // Registered nodes, looked up by full node string or max-jobs value
    // ─────────────────────────────────────────────────────────────────────────
    private static final Map<String, PermissionNode<Boolean>> REGISTERED_NODES = new HashMap<>();
    private static final Map<Integer, PermissionNode<Boolean>> MAX_JOBS_NODES   = new HashMap<>();

    // ─────────────────────────────────────────────────────────────────────────
    // Registration — fired by NeoForge on the GAME event bus via addListener
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Registers all permission nodes.
     *
     * <p>Subscribe this on {@code NeoForge.EVENT_BUS} (the game bus), <em>not</em>
     * the mod-specific bus — {@link PermissionGatherEvent.Nodes} is posted there.
     */
    public static void registerNodes(PermissionGatherEvent.Nodes event) {

        // ── Player-level defaults (all true) ─────────────────────────────────
        addNode(event, BALANCE,        (player, uuid, ctx) -> true);
        addNode(event, BALANCE_OTHERS, (player, uuid, ctx) -> player.hasPermissions(LEVEL_ADMIN)); // staff only
        addNode(event, BALTOP,         (player, uuid, ctx) -> true);
        addNode(event, PAY,            (player, uuid, ctx) -> true);
        addNode(event, SHOP,           (player, uuid, ctx) -> true);
        addNode(event, JOBS,           (player, uuid, ctx) -> true);
        addNode(event, JOBS_LIST,      (player, uuid, ctx) -> true);
        addNode(event, JOBS_INFO,      (player, uuid, ctx) -> true);
        addNode(event, JOBS_CURRENT,   (player, uuid, ctx) -> true);
        addNode(event, JOBS_JOIN,      (player, uuid, ctx) -> true);
        addNode(event, JOBS_LEAVE,     (player, uuid, ctx) -> true);

        // ── Admin-level defaults (OP / level 2) ──────────────────────────────
        addNode(event, ADMIN,                  (player, uuid, ctx) -> player.hasPermissions(LEVEL_ADMIN));
        addNode(event, ADMIN_ECONOMY,          (player, uuid, ctx) -> player.hasPermissions(LEVEL_ADMIN));
        addNode(event, ADMIN_ECONOMY_ADD,      (player, uuid, ctx) -> player.hasPermissions(LEVEL_ADMIN));
        addNode(event, ADMIN_ECONOMY_REMOVE,   (player, uuid, ctx) -> player.hasPermissions(LEVEL_ADMIN));
        addNode(event, ADMIN_ECONOMY_SET,      (player, uuid, ctx) -> player.hasPermissions(LEVEL_ADMIN));
        addNode(event, ADMIN_ECONOMY_DEBUG_RELOAD,   (player, uuid, ctx) -> player.hasPermissions(LEVEL_ADMIN));
        addNode(event, ADMIN_JOBS,             (player, uuid, ctx) -> player.hasPermissions(LEVEL_ADMIN));
        addNode(event, ADMIN_JOBS_SETMAX,      (player, uuid, ctx) -> player.hasPermissions(LEVEL_ADMIN));
        addNode(event, ADMIN_JOBS_LIST,        (player, uuid, ctx) -> player.hasPermissions(LEVEL_ADMIN));
        addNode(event, ADMIN_JOBS_FORCE_LEAVE, (player, uuid, ctx) -> player.hasPermissions(LEVEL_ADMIN));
        addNode(event, ADMIN_JOBS_FORCE_JOIN,  (player, uuid, ctx) -> player.hasPermissions(LEVEL_ADMIN));
        addNode(event, ADMIN_JOBS_CREATE,      (player, uuid, ctx) -> player.hasPermissions(LEVEL_ADMIN));
        addNode(event, ADMIN_JOBS_SETUP,       (player, uuid, ctx) -> player.hasPermissions(LEVEL_ADMIN));

        addNode(event, ADMIN_CHATGAMES,        (player, uuid, ctx) -> player.hasPermissions(LEVEL_ADMIN));
        addNode(event, ADMIN_CHATGAMES_CONFIG, (player, uuid, ctx) -> player.hasPermissions(LEVEL_ADMIN));
        addNode(event, ADMIN_CHATGAMES_LIST,   (player, uuid, ctx) -> player.hasPermissions(LEVEL_ADMIN));
        addNode(event, ADMIN_CHATGAMES_CREATE, (player, uuid, ctx) -> player.hasPermissions(LEVEL_ADMIN));
        addNode(event, ADMIN_CHATGAMES_SETUP,  (player, uuid, ctx) -> player.hasPermissions(LEVEL_ADMIN));
        addNode(event, ADMIN_CHATGAMES_TRIGGER,(player, uuid, ctx) -> player.hasPermissions(LEVEL_ADMIN));
        addNode(event, ADMIN_CHATGAMES_RELOAD, (player, uuid, ctx) -> player.hasPermissions(LEVEL_ADMIN));

        // ── maxjobs.1 … maxjobs.100 — default: false (all) ───────────────────
        // A permissions mod or admin must explicitly allow these.
        for (int x = 1; x <= MAX_JOBS_PERM_LIMIT; x++) {
            // Built directly rather than through addNode so the numeric value can also be kept in
            // MAX_JOBS_NODES. The node path is "maxjobs.<x>" under the mod namespace.
            PermissionNode<Boolean> node = new PermissionNode<>(
                    JakesEconomyPlus.MODID,
                    "maxjobs." + x,
                    PermissionTypes.BOOLEAN,
                    (player, uuid, ctx) -> false,
                    new PermissionDynamicContextKey[0]
            );
            MAX_JOBS_NODES.put(x, node);
            // Also keyed by its full string, so check() works with "jakeseconomyplus.maxjobs.5" as
            // well.
            REGISTERED_NODES.put(MAX_JOBS_PREFIX + x, node);
            event.addNodes(node);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Internal helpers
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Registers a single permission node under the mod's own namespace.
     *
     * <p>If the {@code fullNode} string starts with
     * {@code "jakeseconomyplus."}, the namespace prefix is stripped before
     * calling the {@link PermissionNode} constructor, which expects a
     * namespace-relative path (e.g. {@code "balance"} not
     * {@code "jakeseconomyplus.balance"}).
     */
    private static void addNode(
            PermissionGatherEvent.Nodes event,
            String fullNode,
            PermissionNode.PermissionResolver<Boolean> defaultResolver) {

        // "jakeseconomyplus.balance" becomes "balance". A string without the prefix is used
        // unchanged as the path, while the map key stays the string that was passed in.
        String name = fullNode.startsWith(JakesEconomyPlus.MODID + ".")
                ? fullNode.substring(JakesEconomyPlus.MODID.length() + 1)
                : fullNode;

        PermissionNode<Boolean> node = new PermissionNode<>(
                JakesEconomyPlus.MODID,
                name,
                PermissionTypes.BOOLEAN,
                defaultResolver,
                new PermissionDynamicContextKey[0]);

        // Keyed by the exact string given, so check() must be passed the same constant to find
        // this node.
        REGISTERED_NODES.put(fullNode, node);
        event.addNodes(node);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Public check API — use these in command execute() / suggest()
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Central permission gate used by every command.
     *
     * <ul>
     *   <li><b>Player context:</b> queries
     *       {@link net.neoforged.neoforge.server.permission.PermissionAPI} with the
     *       registered node.</li>
     *   <li><b>Console / non-player source, unknown node or no result:</b> falls back
     *       to vanilla op-level.</li>
     * </ul>
     *
     * @param src           command source being checked
     * @param node          one of the {@code jakeseconomyplus.*} string constants
     * @param fallbackLevel vanilla permission level used for console / when no
     *                      override exists (0 = all players, 2 = ops)
     */
    public static boolean check(CommandSourceStack src, String node, int fallbackLevel) {
        // getPlayer() is null for the console and command blocks, so they skip the node lookup and
        // use the vanilla level.
        if (src.getPlayer() instanceof ServerPlayer player) {
            var permNode = REGISTERED_NODES.get(node);
            if (permNode != null) {
                Boolean result = PermissionAPI.getPermission(
                        player, permNode, new PermissionDynamicContext<?>[0]);
                // A non-null result is final, even when false. For example, a non-op asking for
                // BALANCE_OTHERS is denied, whatever fallbackLevel is.
                if (result != null) return result;
            }
        }
        // Reached for non-player sources, for strings that were never registered, and when the API
        // returns null.
        return src.hasPermission(fallbackLevel);
    }

    /**
     * Convenience for player-facing commands (default: allow all players).
     * If no mod overrides the node, all players may use the command.
     */
    public static boolean player(CommandSourceStack src, String node) {
        return check(src, node, LEVEL_PLAYER);
    }

    /**
     * Convenience for admin-facing commands.
     * Accepts the specific sub-node <em>or</em> the broader section node
     * <em>or</em> the root {@link #ADMIN} node.
     */
    public static boolean admin(CommandSourceStack src, String node, String section) {
        // Evaluated left to right and stops at the first true: specific node, then section node,
        // then the root ADMIN node.
        return check(src, node, LEVEL_ADMIN)
                || check(src, section, LEVEL_ADMIN)
                || check(src, ADMIN, LEVEL_ADMIN);
    }

    /**
     * Checks if a player has a specific AdminShop category permission using LuckPerms.
     * Format: {@code jakeseconomyplus.adminshop.category.weapons}
     * Ops always pass; if LuckPerms is not installed or the lookup fails, returns false.
     */
    public static boolean hasCategoryPermission(ServerPlayer player, String categoryId) {
        // Ops at level 2 or above pass before any lookup, so LuckPerms is never consulted for
        // them.
        if (player.hasPermissions(LEVEL_ADMIN)) return true; // Ops override

        // The category is lower-cased, so "Weapons" checks
        // "jakeseconomyplus.adminshop.category.weapons".
        String nodeString = "jakeseconomyplus.adminshop.category." + categoryId.toLowerCase();

        try {
            // Loaded by name so the mod runs without LuckPerms present. A missing class throws and
            // ends in the catch below, which returns false.
            Class<?> lpClass = Class.forName("net.luckperms.api.LuckPermsProvider");
            Object lp = lpClass.getMethod("get").invoke(null);
            
            Object userManager = lp.getClass().getMethod("getUserManager").invoke(lp);
            // LuckPerms returns null for a user not currently loaded. That case drops through to
            // the final return false.
            Object user = userManager.getClass().getMethod("getUser", UUID.class).invoke(userManager, player.getUUID());
            
            if (user != null) {
                Object cachedData = user.getClass().getMethod("getCachedData").invoke(user);
                Object queryOptions = user.getClass().getMethod("getQueryOptions").invoke(user);
                
                // Find the single-argument getPermissionData method
                Method getPermDataMethod = null;
                // Matched by name and parameter count because the parameter type is a LuckPerms
                // class that cannot be named here.
                for (Method m : cachedData.getClass().getMethods()) {
                    if (m.getName().equals("getPermissionData") && m.getParameterCount() == 1) {
                        getPermDataMethod = m;
                        break;
                    }
                }
                
                if (getPermDataMethod != null) {
                    Object permData = getPermDataMethod.invoke(cachedData, queryOptions);
                    Object queryResult = permData.getClass().getMethod("checkPermission", String.class).invoke(permData, nodeString);
                    // asBoolean treats an undefined Tristate as false, so only an explicit grant
                    // passes.
                    return (boolean) queryResult.getClass().getMethod("asBoolean").invoke(queryResult);
                }
            }
        } catch (Throwable t) {
            // LuckPerms not installed or reflection failed — deny
            return false;
        }
        
        // Reached when the user is not loaded or no matching getPermissionData method exists.
        return false;
    }

    /**
     * Resolves the effective maximum number of jobs for a player, consulting:
     * <ol>
     *   <li>Server default ({@link EconomyConfig.Server#maxJobs})</li>
     *   <li>Per-player override stored in their {@link com.ralrenix.jakeseconomyplus.PlayerData}</li>
     *   <li>Named permission nodes {@code jakeseconomyplus.maxjobs.1} … {@code .100}
     *       — the highest granted value wins</li>
     * </ol>
     */
    public static int resolveMaxJobs(CommandSourceStack src, com.ralrenix.jakeseconomyplus.PlayerData data) {
        int serverDefault = EconomyConfig.SERVER.maxJobs.get();
        int effective = serverDefault;

        // Per-player admin override from storage (negative = unset)
        if (data.maxJobs >= 0) {
            // The override replaces the server default. With a server default of 3 and an
            // override of 1, the result is 1.
            effective = data.maxJobs;
        }

        // Named permission nodes — only checked for player sources
        if (src.getPlayer() instanceof ServerPlayer) {
            // Makes up to 100 permission lookups per call, and the highest granted value wins.
            // With maxjobs.2 and maxjobs.5 granted, the result is 5.
            for (int x = 1; x <= MAX_JOBS_PERM_LIMIT; x++) {
                if (hasNamedPermission(src, MAX_JOBS_PREFIX + x)) {
                    effective = Math.max(effective, x);
                }
            }
        }

        // Guards against a negative result. Both the default and the override that is applied are
        // already 0 or more.
        return Math.max(0, effective);
    }

    /**
     * Checks whether a named permission node (e.g. {@code jakeseconomyplus.maxjobs.5})
     * has been granted to the source player.
     *
     * <p>These nodes use a default resolver of {@code false}, so they are ONLY
     * true when explicitly allowed by a permissions mod or an admin.
     */
    private static boolean hasNamedPermission(CommandSourceStack src, String node) {
        // Parses the numeric suffix, e.g. "jakeseconomyplus.maxjobs.7" gives 7. A number outside
        // 1..100 has no node, so the answer is false.
        if (!node.startsWith(MAX_JOBS_PREFIX)) return false;
        try {
            int x = Integer.parseInt(node.substring(MAX_JOBS_PREFIX.length()));
            var permNode = MAX_JOBS_NODES.get(x);
            if (permNode == null) return false;
            if (!(src.getPlayer() instanceof ServerPlayer player)) return false;
            Boolean result = PermissionAPI.getPermission(player, permNode, new PermissionDynamicContext<?>[0]);
            // A null result counts as denied. Unlike check(), there is no op-level fallback, so
            // ops get no extra jobs from these nodes unless explicitly granted.
            return Boolean.TRUE.equals(result);
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * @deprecated Use {@link #player(CommandSourceStack, String)} or
     *             {@link #admin(CommandSourceStack, String, String)} instead.
     */
    @Deprecated
    public static boolean check(CommandSourceStack src, int level) {
        // Looks only at the vanilla level and ignores every registered node.
        return src.hasPermission(level);
    }
}
