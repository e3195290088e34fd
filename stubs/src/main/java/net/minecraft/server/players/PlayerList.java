// Stand-in for Minecraft's player list, written for this project's stand-in server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) if (player.getUUID().equals(uuid)) return player;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    /** Sends the message to every player online. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        // Nothing reaches the console here, unlike Minecraft's player list, which also sends the
        // message to the server itself.
        for (ServerPlayer player : new ArrayList<>(players)) player.displayClientMessage(message, overlay);
    }
}
