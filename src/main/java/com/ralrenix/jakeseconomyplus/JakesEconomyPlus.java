/*
 * Entry point that connects the economy to NeoForge. The constructor registers the server config,
 * subscribes this object's handlers on the game event bus, and adds the permission-node listener.
 * When commands are registered, it passes the dispatcher to each command class. On login, it loads
 * or creates the player's data and tells the player if auction deliveries are waiting. Stored
 * state is loaded when the server starts and written back when it stops.
 */
package com.ralrenix.jakeseconomyplus;

import com.mojang.logging.LogUtils;
import com.ralrenix.jakeseconomyplus.auctions.AuctionDeliveryManager;
import com.ralrenix.jakeseconomyplus.auctions.AuctionManager;
import com.ralrenix.jakeseconomyplus.commands.AuctionCommands;
import com.ralrenix.jakeseconomyplus.commands.BalanceCommand;
import com.ralrenix.jakeseconomyplus.commands.BalanceTopCommand;
import com.ralrenix.jakeseconomyplus.commands.PayCommand;
import com.ralrenix.jakeseconomyplus.commands.ShopCommand;
import com.ralrenix.jakeseconomyplus.commands.WithdrawCommand;
import com.ralrenix.jakeseconomyplus.commands.admin.AdminCommands;
import com.ralrenix.jakeseconomyplus.commands.jobs.JobsCommand;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.slf4j.Logger;

/**
 * Jakes Economy Plus — entry point.
 *
 * <p><b>This is a server-side-only mod.</b>
 * All economy logic executes on the server.
 *
 * <p>All player data is stored as individual JSON files inside the world folder:
 * {@code <world>/JakesEconomyPlus/playerdata/<uuid>.json}
 */
@Mod(JakesEconomyPlus.MODID)
public class JakesEconomyPlus {

    public static final String MODID = "jakeseconomyplus";
    public static final Logger LOGGER = LogUtils.getLogger();

    public JakesEconomyPlus(IEventBus modEventBus, ModContainer container) {
        // ── Register config so NeoForge reads/writes the .toml file ───────────
        EconomyConfig.register(container);

        // ── Register runtime event listeners ──────────────────────────────────
        NeoForge.EVENT_BUS.register(this);
        // Permissions.check looks nodes up in a map that only registerNodes fills. Without this
        // listener, every check falls back to the vanilla op level.
        NeoForge.EVENT_BUS.addListener(Permissions::registerNodes);

        LOGGER.info("Jakes Economy Plus initialized! (Server-side only)");
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Command registration
    // ─────────────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Each register call adds its own command tree to the dispatcher supplied by this event.
        BalanceCommand.register(event.getDispatcher());
        BalanceTopCommand.register(event.getDispatcher());
        PayCommand.register(event.getDispatcher());
        ShopCommand.register(event.getDispatcher());
        AdminCommands.register(event.getDispatcher());
        JobsCommand.register(event.getDispatcher());
        AuctionCommands.register(event.getDispatcher());
        WithdrawCommand.register(event.getDispatcher());
        LOGGER.info("Jakes Economy Plus: Commands registered.");
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Player lifecycle — server events only
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Fired on the server when any player logs in.
     * Loads or creates the player's data and logs their balance,
     * then tells the player if auction deliveries are waiting.
     */
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        var server = event.getEntity().getServer();
        // Without a server there is nowhere to load player data from, so the login is ignored.
        if (server == null) return;

        var uuid       = event.getEntity().getUUID();
        var playerName = event.getEntity().getName().getString();

        // The returned data supplies the balance that is logged below.
        PlayerData data = PlayerDataManager.loadOrCreate(server, uuid, playerName);

        LOGGER.info("[Economy] {} logged in. Balance: ${}", playerName, data.getBalance());

        // Check for pending deliveries
        var delivery = AuctionDeliveryManager.getDeliveries(uuid);
        // Null means the player has no delivery record. A record whose item and message lists are
        // both empty is not reported either.
        if (delivery != null && (!delivery.items.isEmpty() || !delivery.messages.isEmpty())) {
            event.getEntity().sendSystemMessage(Component.literal("§e[Auction] §aYou have pending items or messages! Use §f/auction claim §ato retrieve them."));
        }
    }

    @SubscribeEvent
    public void onServerStarting(net.neoforged.neoforge.event.server.ServerStartingEvent event) {
        // Deliveries load before bank notes. If the bank-note file cannot be read,
        // BankNoteManager.load throws, and the exception leaves this handler.
        AuctionDeliveryManager.load(event.getServer());
        BankNoteManager.load(event.getServer());
    }

    @SubscribeEvent
    public void onServerStopping(net.neoforged.neoforge.event.server.ServerStoppingEvent event) {
        // This runs before AuctionDeliveryManager.save, so anything it passes to the delivery
        // manager is included in that save.
        AuctionManager.onServerStop(event.getServer());
        AuctionDeliveryManager.save(event.getServer());
        // markRedeemed already saves after every change, so this final save writes the same set
        // again.
        BankNoteManager.save(event.getServer());
    }

}
