package com.ralrenix.jakeseconomyplus;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The stand-in server with the mod, started in-process on a world folder; console lines go in and
 * what they print comes back.
 */
final class TestServer implements AutoCloseable {
    final Path world;
    private final List<String> out = new CopyOnWriteArrayList<>();
    private Main main;

    TestServer(Path world) {
        this.world = world;
        this.main = Main.start(world, out::add);
    }

    /** Runs the console lines and returns the lines they printed. */
    List<String> run(String... lines) {
        out.clear();
        for (String line : lines) main.line(line);
        return List.copyOf(out);
    }

    /** What the console lines printed, one line each. */
    String text(String... lines) {
        return String.join("\n", run(lines));
    }

    /** Stops the server and starts it again on the same world. */
    void restart() {
        main.stop();
        main = Main.start(world, out::add);
    }

    MinecraftServer server() {
        return main.server();
    }

    ServerPlayer player(String name) {
        return server().getPlayerList().getPlayerByName(name);
    }

    PlayerData data(String name) {
        return PlayerDataManager.loadByName(server(), name);
    }

    @Override
    public void close() {
        main.stop();
    }
}
