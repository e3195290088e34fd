/*
 * Checks how job actions pay: breaking natural logs, placing saplings under a cooldown, killing
 * mobs, fishing, and levelling up from XP. Each test opens its own TestServer on a temporary
 * folder in try-with-resources, so the server is closed even when an assertion fails. Some tests
 * restart it partway to check state that must persist. Payouts are read from the action-bar lines
 * and from the final /bal, starting at 100.00. The _internal edit and actionsedit commands change
 * a job, or one of its actions picked by index, in place.
 */
package com.ralrenix.jakeseconomyplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

class JobPayoutTest {
    /**
     * JUnit creates an empty directory for each test and removes it afterwards. It serves as the
     * server's folder.
     */
    @TempDir
    Path dir;

    /** A natural oak log, as a tree would have grown it. */
    private static String log(TestServer s, int x) {
        // The block is set directly in the overworld instead of being placed by a player, so no
        // placement is ever recorded for it.
        s.server().overworld().setBlock(new BlockPos(x, 64, 0), Blocks.OAK_LOG.defaultBlockState(), 3);
        // Returns the coordinates as text, so callers can append them to a "break" line.
        return x + " 64 0";
    }

    @Test
    void lumberjackIsPaidForBreakingANaturalLog() {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Lumi", "Lumi /jobs join Lumberjack");
            String out = s.text("Lumi break " + log(s, 0), "Lumi /bal");
            // A log pays 2.5, so 100 becomes 102.50.
            assertTrue(out.contains("[Lumi action bar] Earned $2.5 from Lumberjack (+1.0 XP)"));
            assertTrue(out.contains("$102.50"));
        }
    }

    @Test
    void placedLogsPayNothingAlsoAfterARestartUnlessNaturalIsNotRequired() {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Pete op", "Pete /jobs join Lumberjack");
            // Logs 0 and 1 are natural. The log at 2 is placed and then broken. The log placed at
            // 3 is left standing for after the restart.
            String out = s.text("Pete break " + log(s, 0), "Pete break " + log(s, 1), "Pete place minecraft:oak_log 2 64 0", "Pete break 2 64 0",
                    "Pete place minecraft:oak_log 3 64 0");
            // When the same payout repeats, its line is marked x2 instead of being printed plain.
            assertTrue(out.contains("[Pete action bar] Earned $2.5 from Lumberjack (+1.0 XP)\n[Pete action bar] Earned $2.5 from Lumberjack (+1.0 XP) §ex2"));
            // Exactly two action-bar lines appear, so breaking the placed log at 2 paid nothing.
            assertEquals(2, out.split("action bar", -1).length - 1);
            s.restart();
            // The stand-in level keeps no blocks over a restart: the placed log is set back where it stood.
            s.server().overworld().setBlock(new BlockPos(3, 64, 0), Blocks.OAK_LOG.defaultBlockState(), 3);
            s.run("join Pete op");
            // The log that was placed before the restart still pays nothing, so the placed mark
            // must survive a restart.
            assertEquals("", s.text("Pete break 3 64 0"));
            // A natural log at 3 pays. Then reqnatural false on action 0 lets the placed log at 4
            // pay as well.
            out = s.text("Pete break " + log(s, 3), "Pete /eca _internal actionsedit Lumberjack 0 reqnatural false",
                    "Pete place minecraft:oak_log 4 64 0", "Pete break 4 64 0", "Pete /bal");
            // Two more payouts of 2.5 on top of the earlier two: 100 + 4 × 2.5 = 110.00.
            assertEquals(2, out.split("\\[Pete action bar\\] Earned \\$2.5 from Lumberjack", -1).length - 1);
            assertTrue(out.contains("$110.00"));
        }
    }

    @Test
    void saplingPlacementWaitsOutItsCooldown() {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Sam op", "Sam /jobs join Lumberjack");
            String out = s.text("Sam place minecraft:oak_sapling 0 64 0", "Sam place minecraft:oak_sapling 1 64 0");
            // The first sapling pays 0.5, and the second one, placed at once, gets the cooldown
            // message instead.
            assertTrue(out.contains("[Sam action bar] Earned $0.5 from Lumberjack (+1.0 XP)\n[Sam action bar] §cWait "));
            assertTrue(out.endsWith("s to get paid for placing oak sapling again."));
            // Shortens action 1's cooldown to 1 second.
            s.run("Sam /eca _internal actionsedit Lumberjack 1 delay 1");
            // 0.2 s after the first payout, about 0.8 s remain, so the player is told to wait.
            // After 0.9 s more, about 1.1 s have passed, so it pays: 100 + 0.5 + 0.5 = 101.00.
            out = s.text("wait 0.2", "Sam place minecraft:oak_sapling 2 64 0", "wait 0.9", "Sam place minecraft:oak_sapling 3 64 0", "Sam /bal");
            // Only one digit after "0." is left free, because the remaining time depends on how
            // much time really passed.
            assertTrue(Pattern.compile("\\[Sam action bar\\] §cWait 0\\.\\ds to get paid for placing oak sapling again\\.\n\\[Sam action bar\\] Earned \\$0\\.5 ").matcher(out).find());
            assertTrue(out.contains("$101.00"));
        }
    }

    @Test
    void spawnerZombiesPayOnlyOnceTheActionsMenuAllowsThem() {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Hunt op", "Hunt /jobs join Bounty_Hunter");
            // Only the plain zombie pays. The spawner zombie is refused by default and the
            // skeleton earns nothing, so the whole output is a single line.
            String out = s.text("Hunt kill minecraft:zombie", "Hunt kill minecraft:zombie spawner", "Hunt kill minecraft:skeleton");
            assertEquals("[Hunt action bar] Earned $5.0 from Bounty_Hunter (+1.0 XP)", out);
            // The toggle command for the zombie row is taken from the clickable text of the
            // actions menu, so the test does not depend on the action's index.
            Matcher toggle = Pattern.compile("(?s)minecraft:zombie .*?<run: (/eca _internal actionsedit Bounty_Hunter \\d+ allowspawner true)>")
                    .matcher(s.text("Hunt /eca jobs actions Bounty_Hunter"));
            assertTrue(toggle.find());
            s.run("Hunt " + toggle.group(1));
            out = s.text("Hunt kill minecraft:zombie spawner", "Hunt /bal");
            assertTrue(out.contains("[Hunt action bar] Earned $5.0 from Bounty_Hunter"));
            // Two zombie kills at 5.0 each make 110.00.
            assertTrue(out.contains("$110.00"));
        }
    }

    @Test
    void fishRulesPayPerMatchingItemAndTheAllRuleOnlyWhenNoneMatched() {
        try (TestServer s = new TestServer(dir)) {
            // Builds a Fisher job with a cod rule paying 1 at index 0 and a minecraft:all rule
            // paying 0.25 at index 1.
            s.run("join Finn op", "Finn /eca jobs create Fisher", "Finn /eca _internal actionsadd Fisher fish minecraft:cod",
                    "Finn /eca _internal actionsedit Fisher 0 payout 1", "Finn /eca _internal actionsadd Fisher fish minecraft:all",
                    "Finn /eca _internal actionsedit Fisher 1 payout 0.25", "Finn /jobs join Fisher");
            // A catch of two cod pays the cod rule twice.
            assertEquals(2, s.text("Finn fish minecraft:cod minecraft:cod").split("Earned \\$1.0 from Fisher", -1).length - 1);
            // Salmon matches no specific rule, so the all rule pays instead.
            assertEquals("[Finn action bar] Earned $0.25 from Fisher (+1.0 XP)", s.text("Finn fish minecraft:salmon"));
            String out = s.text("Finn fish minecraft:salmon minecraft:cod", "Finn /bal");
            // Because cod matched, the all rule is skipped even for the salmon: 100 + 2 + 0.25 + 1
            // = 103.25.
            assertFalse(out.contains("0.25"));
            assertTrue(out.contains("$103.25"));
        }
    }

    @Test
    void xpRaisesLevelsThatScaleThePayUntilMaxLevel() {
        try (TestServer s = new TestServer(dir)) {
            // Sets 2 XP per level, a max level of 2, and a pay multiplier of 0.1 per level on the
            // log action.
            s.run("join Lev op", "Lev /jobs join Lumberjack", "Lev /eca _internal edit Lumberjack xprequiredperlevel 2",
                    "Lev /eca _internal edit Lumberjack maxlevel 2", "Lev /eca _internal actionsedit Lumberjack 0 paylevelmult 0.1");
            String out = s.text("Lev break " + log(s, 0), "Lev break " + log(s, 1), "Lev break " + log(s, 2), "Lev break " + log(s, 3),
                    "Lev break " + log(s, 4));
            // At level 0 logs pay 2.5, and the second log reaches level 1. At level 1 the pay is
            // 2.5 × 1.1 = 2.75. The fourth log already shows MAX LVL before the level-up line, yet
            // is paid at the level-1 rate. The fifth pays 2.5 × 1.2 = 3.0.
            assertEquals(String.join("\n",
                    "[Lev action bar] Earned $2.5 from Lumberjack (+1.0 XP)",
                    "[Lev action bar] Earned $2.5 from Lumberjack (+1.0 XP) §ex2",
                    "[Lev] §6§l[Jobs] §aYou leveled up in §eLumberjack§a! Now level §e1§a!",
                    "[Lev action bar] Earned $2.75 from Lumberjack (+1.0 XP)",
                    "[Lev action bar] Earned $2.75 from Lumberjack (MAX LVL)",
                    "[Lev] §6§l[Jobs] §aYou leveled up in §eLumberjack§a! Now level §e2§a!",
                    "[Lev action bar] Earned $3.0 from Lumberjack (MAX LVL)"), out);
            s.run("Lev /eca _internal edit Lumberjack active false");
            // Once the job is inactive, a natural log pays nothing and nothing is printed.
            assertEquals("", s.text("Lev break " + log(s, 5)));
        }
    }
}
