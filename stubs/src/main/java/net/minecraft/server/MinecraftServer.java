// Stand-in for Minecraft's server, written for this project's stand-in server: one level, the
// player list, the profile cache, the command dispatcher and a queue of tasks for the console thread.
// What players and the console would see is handed to the output as lines.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    private final Consumer<String> output;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache;
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /**
     * Always empty here, unlike Minecraft's server, whose registry access holds every registry it
     * has loaded.
     */
    private final RegistryAccess registryAccess = RegistryAccess.EMPTY;

    public MinecraftServer(Path worldDir, Consumer<String> output) {
        this.worldDir = worldDir;
        this.output = output;
        this.overworld = new ServerLevel(this, Level.OVERWORLD, worldDir.resolve("data"));
        this.profileCache = new GameProfileCache(worldDir.resolve("usercache.json"));
    }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()).normalize(); }

    public PlayerList getPlayerList() { return playerList; }
    public GameProfileCache getProfileCache() { return profileCache; }
    public Commands getCommands() { return commands; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public ServerLevel overworld() { return overworld; }
    /**
     * Only the overworld is listed here, where Minecraft's server also lists the Nether, the End
     * and any other loaded dimension.
     */
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }

    /**
     * Any dimension but the overworld gives null here, even one Minecraft's server would have
     * loaded.
     */
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return overworld.dimension().equals(dimension) ? overworld : null; }

    public String[] getPlayerNames() {
        return playerList.getPlayers().stream().map(p -> p.getGameProfile().getName()).toArray(String[]::new);
    }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, 4, "console"); }

    /** Queues a task for the console thread; safe from any thread. */
    public void execute(Runnable task) { tasks.add(task); }

    public void runQueuedTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** Prints "[who] text", followed by the message's click actions and shown items. */
    public void print(String who, Component message) {
        StringBuilder line = new StringBuilder("[").append(who).append("] ").append(message.getString());
        appendActions(message, line);
        output.accept(line.toString());
    }

    public void print(String line) { output.accept(line); }

    private static void appendActions(Component component, StringBuilder line) {
        ClickEvent click = component.getStyle().getClickEvent();
        if (click != null) {
            String kind = switch (click.getAction()) {
                case RUN_COMMAND -> "run";
                case SUGGEST_COMMAND -> "suggest";
                case OPEN_URL -> "url";
            };
            line.append(" <").append(kind).append(": ").append(click.getValue()).append('>');
        }
        HoverEvent hover = component.getStyle().getHoverEvent();
        if (hover != null && hover.getValue() instanceof HoverEvent.ItemStackInfo info) {
            line.append(" <item: ").append(info.getItemStack()).append('>');
        }
        for (Component sibling : component.getSiblings()) appendActions(sibling, line);
    }
}
