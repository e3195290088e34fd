/*
 * Checks tab completion by sending console lines "<player> tab <typed text>" and comparing the
 * words printed after "] " with expected lists. The completions must follow which jobs are active,
 * which jobs a player holds, which commands a player may use and which targets each action type
 * takes.
 */
package com.ralrenix.jakeseconomyplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class TabCompletionTest extends ServerTest {
    /**
     * Keeps what follows the first "] " and splits it on single spaces, so a reply ending "] a b"
     * gives [a, b].
     */
    List<String> tab(String who, String typed) {
        String line = s.text(who + " tab " + typed);
        return List.of(line.substring(line.indexOf("] ") + 2).split(" "));
    }

    @Test
    void jobsJoinOffersTheActiveJobs() {
        s.run("join Tom");
        assertEquals(List.of("Bounty_Hunter", "Lumberjack"), tab("Tom", "/jobs join "));
    }

    @Test
    void completionFollowsJobStateAndPlayerJobs() {
        // Tom holds Lumberjack before Ann deactivates it, so join and info drop it while leave
        // still offers it.
        s.run("join Ann op", "join Tom", "Tom /jobs join Lumberjack", "Ann /eca _internal edit Lumberjack active false");
        assertEquals(List.of("Bounty_Hunter"), tab("Tom", "/jobs join "));
        assertEquals(List.of("Bounty_Hunter"), tab("Tom", "/jobs info b"));
        assertEquals(List.of("Lumberjack"), tab("Tom", "/jobs leave "));
        assertEquals(List.of("Ann", "Tom"), tab("Tom", "/jobs current "));
        // Only Ann, joined with op, sees the eca command among the completions for /e.
        assertFalse(tab("Tom", "/e").contains("eca"));
        assertTrue(tab("Ann", "/e").contains("eca"));
    }

    @Test
    void actionTargetsFollowTheActionType() {
        s.run("join Ann op");
        List<String> kill = tab("Ann", "/eca _internal actionsadd Lumberjack kill ");
        assertTrue(kill.containsAll(List.of("minecraft:zombie", "minecraft:cow", "minecraft:player")));
        assertFalse(kill.contains("minecraft:stone"));
        List<String> fish = tab("Ann", "/eca _internal actionsadd Lumberjack fish ");
        assertTrue(fish.containsAll(List.of("minecraft:all", "minecraft:cod", "minecraft:salmon")));
        assertFalse(fish.contains("minecraft:zombie"));
        // Typing "sal" narrows the fish targets to the one that starts with it.
        assertEquals(List.of("minecraft:salmon"), tab("Ann", "/eca _internal actionsadd Lumberjack fish sal"));
        List<String> blocks = tab("Ann", "/eca _internal actionsadd Lumberjack break ");
        assertTrue(blocks.contains("minecraft:oak_log"));
        assertFalse(blocks.contains("minecraft:all") || blocks.contains("minecraft:zombie") || blocks.contains("minecraft:cod"));
        assertEquals(List.of("break", "brew", "fish", "kill", "place"), tab("Ann", "/eca _internal actionsadd Lumberjack "));
    }
}
