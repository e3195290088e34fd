/*
 * Covers chat games: default config files written on startup, a forced variant won by typing the
 * answer, a timeout that reveals the answer, a scheduled game after the configured interval,
 * refusals when triggering, reloading edited JSON, and editing commands whose changes must survive
 * a restart. Operator Gus issues the commands and Hal answers in chat. Prizes are read back
 * through Hal's balance, which starts at 100.
 */
package com.ralrenix.jakeseconomyplus;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ChatGamesTest extends ServerTest {
    @Test void answeredGamePaysTheWinner() {
        // Both default games and the main config must exist under serverconfig right after the
        // server starts.
        Path root = dir.resolve("serverconfig/JakesEconomyPlus/Chat-Games");
        assertTrue(Files.exists(root.resolve("chat_games_config.json")) && Files.exists(root.resolve("Games/math_quiz.json"))
                && Files.exists(root.resolve("Games/trivia.json")));
        String start = s.text("join Gus op", "join Hal", "Gus /eca games trigger trivia capital_france");
        assertTrue(start.contains("[Hal] §r§e    §d[Trivia] §eWhat is the capital of France?") && start.contains("[Hal] §r§7    ⏱ Type in chat! §e45"));
        // The answer matches regardless of case, and the winning message is not echoed as chat.
        // The 25 prize lifts Hal from 100 to 125.
        String win = s.text("Hal say PARIS");
        assertTrue(win.contains("[Gus] §r§e         Winner: §fHal") && win.contains("[Gus] §r§a          Prize: §f$25.0"));
        assertFalse(win.contains("<Hal>"));
        assertTrue(s.text("Hal /bal").contains("$125.00"));
    }

    @Test void unansweredGameRevealsTheAnswer() {
        // Answer time is cut to 1 second so the later wait of 2 outlasts it. A wrong guess before
        // then passes through as ordinary chat.
        s.run("join Gus op", "join Hal", "Gus /eca _gcinternal edit trivia timetoanswer 1", "Gus /eca games trigger trivia planet_largest");
        assertTrue(s.text("Hal say Saturn").contains("[Gus] <Hal> Saturn"));
        String timeout = s.text("wait 2");
        assertTrue(timeout.contains("[Hal] §r§c    No one answered in time!") && timeout.contains("[Gus] §r§7         Answer: §fJupiter"));
        // Once the game has timed out, the right answer is ordinary chat and pays nothing, so the
        // balance stays 100.
        assertTrue(s.text("Hal say jupiter").contains("[Gus] <Hal> jupiter"));
        assertTrue(s.text("Hal /bal").contains("$100.00"));
    }

    @Test void scheduledGameIsAnnouncedAfterTheInterval() {
        s.run("join Gus op", "join Hal", "Gus /eca games config interval 10", "Gus /eca games reload");
        assertFalse(s.text("wait 4.5").contains("Chat Game"));
        String out = "";
        // Polls in half-second steps, at most 22 of them (11 seconds), so the announcement is
        // accepted anywhere from 4.5 to 15.5 seconds after the reload. The check before the loop
        // shows it did not come before 4.5.
        for (int i = 0; i < 22 && !out.contains("Type in chat!"); i++) out = s.text("wait 0.5");
        assertTrue(out.contains("[Hal] §r§7    ⏱ Type in chat!") && out.contains("[Gus] §r§7    ⏱ Type in chat!"));
    }

    @Test void triggerRulesAndReload() throws IOException {
        s.run("join Gus op", "join Hal", "Gus /eca games create blank");
        // A game created by name starts with no variants, so triggering it is refused.
        assertTrue(s.text("Gus /eca games trigger blank").contains("§cGame 'blank' has no variants defined."));
        assertTrue(s.text("Gus /eca games trigger nosuch").contains("§cGame 'nosuch' not found."));
        assertTrue(s.text("Gus /eca games trigger trivia nosuch").contains("Could not start — variant '§enosuch§c' not found"));
        // With trivia and math_quiz inactive and blank lacking variants, a random trigger has
        // nothing it can start.
        s.run("Gus /eca _gcinternal edit trivia active false", "Gus /eca _gcinternal edit math_quiz active false");
        assertTrue(s.text("Gus /eca games trigger").contains("§c[Chat Games] Could not trigger a game"));
        s.run("Gus /eca _gcinternal edit trivia active true");
        // Trivia is then the only active game with variants, so the random pick must be trivia.
        String random = s.text("Gus /eca games trigger");
        assertTrue(random.contains("§aTriggered a random chat game.") && random.contains("[Hal] §r§e    §d[Trivia]"));
        // While that game runs, a random trigger, a named trigger and a forced known variant are
        // all refused. The last uses the same wording as an unknown variant.
        assertTrue(s.text("Gus /eca games trigger").contains("Could not trigger a game"));
        assertTrue(s.text("Gus /eca games trigger trivia").contains("Could not start '§etrivia§c' — a game may already be running."));
        assertTrue(s.text("Gus /eca games trigger trivia capital_france").contains("Could not start — variant"));
        Path trivia = dir.resolve("serverconfig/JakesEconomyPlus/Chat-Games/Games/trivia.json");
        // Raises trivia's reward from 25 to 40 in the file. The reload also ends the game still
        // running, since the forced start right after it succeeds.
        Files.writeString(trivia, Files.readString(trivia).replace("\"Reward\": 25.0", "\"Reward\": 40.0"));
        assertTrue(s.text("Gus /eca games reload").contains("All chat game configs reloaded."));
        assertTrue(s.text("Gus /eca games trigger trivia capital_france").contains("Forced game '§etrivia§a' variant '§ecapital_france§a'."));
        assertTrue(s.text("Hal say paris").contains("Prize: §f$40.0"));
        // The first paris won, so this repeat is ordinary chat.
        assertTrue(s.text("Hal say paris").contains("[Gus] <Hal> paris"));
        s.run("Gus /eca _gcinternal varadd blank only yes");
        assertTrue(s.text("Gus /eca games trigger blank").contains("§6[Chat Games] §aForced game '§eblank§a'."));
        // The variant added to blank pays blank's reward of 10, so Hal ends at 100 + 40 + 10 =
        // 150.
        assertTrue(s.text("Hal say yes").contains("Prize: §f$10.0"));
        assertTrue(s.text("Hal /bal").contains("$150.00"));
    }

    @Test void editingCommandsAreKeptInTheGameFiles() {
        s.run("join Gus op");
        assertTrue(s.text("Gus /eca games config enabled false").contains("§7Enabled: §afalse §8[§eToggle§8] <run: /eca games config enabled true>"));
        assertTrue(s.text("Gus /eca games config interval 600").contains("§7IntervalSeconds: §a600"));
        // The default math_quiz has seven variants, which the paging checks below rely on.
        assertTrue(s.text("Gus /eca games list").contains("§8- §amath_quiz §7(Math Quiz) Rarity:1 Vars:7 §8[§eSetup§8] <run: /eca games setup math_quiz>"));
        // The id is lower-cased, so creating riddle afterwards counts as a duplicate.
        assertTrue(s.text("Gus /eca games create Riddle").contains("§e§l Chat Game Setup: §friddle"));
        assertTrue(s.text("Gus /eca games create riddle").contains("§cChat game 'riddle' already exists."));
        assertTrue(s.text("Gus /eca games setup nosuch").contains("§cChat game 'nosuch' not found."));
        assertTrue(s.text("Gus /eca _gcinternal edit riddle name Big Riddle").contains("§7Name: §aBig Riddle"));
        assertTrue(s.text("Gus /eca _gcinternal edit riddle rarity many").contains("§cInvalid value for rarity."));
        assertTrue(s.text("Gus /eca _gcinternal edit riddle colour red").contains("§cUnknown property: colour"));
        s.run("Gus /eca _gcinternal edit riddle reward 7.5", "Gus /eca _gcinternal edit riddle gamemessage Solve {var1} and {Var2}");
        // The message's placeholders {var1} and {Var2} yield two expected values, suggested in
        // lower case.
        assertTrue(s.text("Gus /eca _gcinternal varadd riddle first 3").contains("<suggest: /eca _gcinternal varsetvars riddle 0 <var1>||<var2>>"));
        // Any count other than the two placeholders is refused. In the next call the spaces around
        // || are trimmed before substitution.
        assertTrue(s.text("Gus /eca _gcinternal varsetvars riddle 0 1||2||3").contains("§cExpected §e2 §cvalue(s)"));
        assertTrue(s.text("Gus /eca _gcinternal varsetvars riddle 0 1 || 2").contains("§aVars saved! Preview: §rSolve 1 and 2"));
        assertTrue(s.text("Gus /eca _gcinternal varedit riddle 0 answer three").contains("§8[0] §bfirst §7→ §athree"));
        s.run("Gus /eca _gcinternal varadd riddle second 4");
        // Variants are indexed from 0, so with two of them index 2 is out of range and index 1
        // removes second.
        assertTrue(s.text("Gus /eca _gcinternal varremove riddle 2").contains("§cInvalid variant index."));
        assertFalse(s.text("Gus /eca _gcinternal varremove riddle 1").contains("second"));
        String page1 = s.text("Gus /eca _gcinternal varlist math_quiz");
        // Five variants fit on a page, so page 1 ends at [4] and links to page 2. Asking for page
        // 9 of 7 variants is clamped to page 2, which lists [5] and [6] and has no Next link.
        assertTrue(page1.contains("§8[4] §b3x4") && !page1.contains("[5]") && page1.contains("<run: /eca _gcinternal varlist math_quiz 2>"));
        String page2 = s.text("Gus /eca _gcinternal varlist math_quiz 9");
        assertTrue(page2.contains("(Page 2/2)") && page2.contains("§8[6] §b20/4") && !page2.contains("[4]")
                && page2.contains("<run: /eca _gcinternal varlist math_quiz 1>") && !page2.contains("Next"));
        // After the restart, the global config, riddle's properties and its single remaining
        // variant must all be read back from the game files.
        s.restart();
        s.run("join Gus op", "join Hal");
        String config = s.text("Gus /eca games config");
        assertTrue(config.contains("§7Enabled: §afalse") && config.contains("§7IntervalSeconds: §a600"));
        String setup = s.text("Gus /eca games setup riddle");
        assertTrue(setup.contains("§7Name: §aBig Riddle") && setup.contains("§7Reward: §a7.5") && setup.contains("§7GameMessage: §aSolve {var1} and {Var2}"));
        String vars = s.text("Gus /eca _gcinternal varlist riddle");
        assertTrue(vars.contains("§8[0] §bfirst §7→ §athree") && vars.contains("§evar1§7=§f1§7, §evar2§7=§f2") && !vars.contains("[1]"));
        // The stored values 1 and 2 fill both placeholders, and the stored answer three pays the
        // 7.5 reward.
        assertTrue(s.text("Gus /eca games trigger riddle first").contains("[Hal] §r§e    Solve 1 and 2"));
        assertTrue(s.text("Hal say three").contains("Prize: §f$7.5"));
    }
}
