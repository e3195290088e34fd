// Stand-in for NeoForge's event, written for this project's stand-in server.
package net.neoforged.neoforge.event;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** A chat line; a cancelled one is shown to no one. */
public class ServerChatEvent extends Event implements ICancellableEvent {
    private final ServerPlayer player;
    private final Component message;

    public ServerChatEvent(ServerPlayer player, Component message) {
        this.player = player;
        this.message = message;
    }

    public ServerPlayer getPlayer() { return player; }
    public Component getMessage() { return message; }
}
