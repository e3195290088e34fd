// Stand-in for NeoForge's server hooks, written for this project's stand-in server.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    /** The running server, or null when none runs. */
    public static MinecraftServer getCurrentServer() { return currentServer; }

    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
