// Stand-in for Minecraft's command source, written for this project's stand-in server.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Who runs a command: a player, or the console (player null, level 4). */
public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER = new SimpleCommandExceptionType(
            new LiteralMessage("A player is required to run this command here"));

    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final String name;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel, String name) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.name = name;
    }

    public MinecraftServer getServer() { return server; }
    /**
     * The player running the command, or null for the console. Typed by inference so that both
     * {@code ServerPlayer p = getPlayer()} and {@code getPlayer() instanceof ServerPlayer p}
     * compile on Java 17.
     */
    @SuppressWarnings("unchecked")
    public <T extends Player> T getPlayer() { return (T) player; }
    public Entity getEntity() { return player; }
    public boolean isPlayer() { return player != null; }
    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw NOT_PLAYER.create();
        return player;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { server.print(name, message.get()); }

    public void sendFailure(Component message) { server.print(name, message); }

    /** A command error: "[NAME] error: text". */
    public void sendError(String text) { server.print("[" + name + "] error: " + text); }
}
