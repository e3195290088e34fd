/*
 * Covers server start and player login: the config file written with defaults and read again on
 * reload, the per-player record created on first join and renamed on later joins, and the auction
 * notice shown at login. Records are JSON files named by each player's offline UUID, which record
 * computes. Some tests rewrite files while the server is stopped and then check whether start
 * recovers or fails with IllegalStateException.
 */
package com.ralrenix.jakeseconomyplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrenix.jakeseconomyplus.auctions.AuctionDeliveryManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.Main;

class StartAndLoginTest extends ServerTest {
    /**
     * The offline UUID is derived from the name alone, so a record's path is known before the
     * player ever joins.
     */
    Path record(String name) { return dir.resolve("JakesEconomyPlus/playerdata/" + Main.offlineUuid(name) + ".json"); }

    @Test
    void configIsWrittenWithDefaultsAndReadAgainOnReload() throws Exception {
        Path toml = dir.resolve("serverconfig/jakeseconomyplus-server.toml");
        String text = Files.readString(toml);
        // The first start writes the TOML with its default values.
        assertTrue(text.contains("startingBalance = 100.0") && text.contains("maxJobs = 1") && text.contains("chatAuctionsMaxTimeSeconds = 180"));
        String out = s.text("join Sam", "Sam /jobs join Lumberjack", "Sam /jobs join Bounty_Hunter");
        assertTrue(out.contains("[Sam] §cYou cannot have more than 1 active job(s)."));
        // Edits the file on disk: maxJobs goes from 1 to 2 and startingBalance from 100 to 250.5.
        Files.writeString(toml, text.replace("maxJobs = 1", "maxJobs = 2").replace("startingBalance = 100.0", "startingBalance = 250.5"));
        out = s.text("/eca debug reload", "Sam /jobs join Bounty_Hunter", "join Tia");
        assertTrue(out.contains("[console] §6[Economy] §aServer config, jobs, and chat games reloaded successfully."));
        assertTrue(out.contains("[Sam] §aYou have successfully joined the Bounty_Hunter job!"));
        assertEquals(250.5, s.data("Tia").getBalance(), 1e-9);
        // After the reload, Sam can take a second job and the new player Tia starts at 250.5,
        // while Sam keeps his 100.
        assertEquals(100.0, s.data("Sam").getBalance(), 1e-9);
    }

    @Test
    void newPlayerGetsARecordWithTheStartingBalance() throws Exception {
        s.run("join Noa");
        JsonObject json = JsonParser.parseString(Files.readString(record("Noa"))).getAsJsonObject();
        assertEquals(Main.offlineUuid("Noa").toString(), json.get("uuid").getAsString());
        assertEquals("Noa", json.get("PlayerName").getAsString());
        assertEquals(100.0, json.get("Balance").getAsDouble(), 1e-9);
        // With its record file emptied, Noa's next join starts over at the starting balance.
        Files.writeString(record("Noa"), "");
        s.run("leave Noa", "join Noa");
        assertEquals(100.0, s.data("Noa").getBalance(), 1e-9);
    }

    @Test
    void loginKeepsTheBalanceAndUpdatesARenamedRecord() throws Exception {
        s.run("join Noa", "/eca set Noa 12.34", "leave Noa", "join Noa");
        // The balance set before leaving is kept after rejoining.
        assertEquals(12.34, s.data("Noa").getBalance(), 1e-9);
        s.restart();
        Path file = record("Noa");
        // While Noa is offline, the stored name is changed to OldNoa, and s.data then finds the
        // record under that name.
        Files.writeString(file, Files.readString(file).replace("\"Noa\"", "\"OldNoa\""));
        assertEquals("OldNoa", s.data("OldNoa").playerName);
        s.run("join Noa");
        // Joining as Noa matches the same UUID file, rewrites PlayerName and keeps 12.34. OldNoa
        // no longer resolves.
        assertTrue(Files.readString(file).contains("\"PlayerName\": \"Noa\""));
        assertEquals(12.34, s.data("Noa").getBalance(), 1e-9);
        assertEquals(null, s.data("OldNoa"));
    }

    @Test
    void pendingDeliveriesAreAnnouncedAtLogin() throws Exception {
        UUID ola = Main.offlineUuid("Ola");
        AuctionDeliveryManager.addMessage(s.server(), ola, "Your item sold");
        // Pim's delivery has a null item, and the test expects no notice for it.
        AuctionDeliveryManager.addDelivery(s.server(), Main.offlineUuid("Pim"), null, "");
        String out = s.text("join Ola", "join Pim");
        assertTrue(out.contains("[Ola] §e[Auction] §aYou have pending items or messages! Use §f/auction claim §ato retrieve them."));
        assertFalse(out.contains("[Pim] §e[Auction]"));
        s.restart();
        // The notice still appears after a restart, so pending deliveries are saved.
        assertTrue(s.text("join Ola").contains("[Ola] §e[Auction] §aYou have pending items"));

        s.close();
        Path file = dir.resolve("JakesEconomyPlus/auction_deliveries.dat");
        CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        CompoundTag players = new CompoundTag();
        players.put("not-a-uuid", new CompoundTag());
        // With the server closed, a Players entry whose key is not a UUID is merged in next to the
        // existing ones.
        root.put("Players", players.merge(root.getCompound("Players")));
        NbtIo.writeCompressed(root, file);
        s = new TestServer(dir);
        // The server still starts and still notifies Ola, so the bad key cannot stop loading.
        assertTrue(s.text("join Ola").contains("[Ola] §e[Auction] §aYou have pending items"));
        s.close();
        // Cutting the compressed file down to 20 bytes corrupts it, and start then fails with
        // IllegalStateException.
        Files.write(file, Arrays.copyOf(Files.readAllBytes(file), 20));
        assertThrows(IllegalStateException.class, () -> Main.start(dir, line -> {}));
    }
}
