/*
 * Drives the admin job commands and their chat menus from start to finish, then checks the saved
 * job JSON and player data against what the menus showed. Clickable chat lines carry their command
 * as a "<run: ...>" or "<suggest: ...>" marker. action() pulls that command out, so a test can
 * click a button by its label. Suggested commands get their value appended before they are sent.
 * Job files are read back with Gson after each scenario, so each check covers both the printed
 * menu and what was written to disk.
 */
package com.ralrenix.jakeseconomyplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.ralrenix.jakeseconomyplus.jobs.Job;
import com.ralrenix.jakeseconomyplus.jobs.JobActionRule;

class AdminJobsCommandsTest extends ServerTest {
    /**
     * Job files are named in lower case: the job shown as "Miner" is read from miner.json.
     */
    Path file(String name) { return dir.resolve("serverconfig/JakesEconomyPlus/Jobs/files/" + name + ".json"); }

    Job job(String name) throws Exception { return new Gson().fromJson(Files.readString(file(name)), Job.class); }

    /** The command behind the first click action of that kind on the first line showing the label. */
    static String action(String out, String label, String kind) {
        // The label and the marker may sit anywhere in the line, and the first matching line wins,
        // so a label repeated across several rules' rows picks the topmost one. For example, a
        // line ending "<run: /eca _internal actionsremove Lumberjack 5>" with kind "run" yields
        // "/eca _internal actionsremove Lumberjack 5".
        for (String line : out.split("\n")) {
            // The captured group takes everything up to the first '>'.
            Matcher m = Pattern.compile("<" + kind + ": ([^>]*)>").matcher(line);
            if (line.contains(label) && m.find()) return m.group(1);
        }
        // The whole output goes into the failure message, so a missing button can be traced.
        throw new AssertionError("no " + kind + " action by " + label + " in\n" + out);
    }

    @Test
    void createAndSetUpAJobThroughTheMenus() throws Exception {
        // Creating a job opens its setup menu straight away, so the output already holds the
        // buttons clicked next.
        String out = s.text("join Ad op", "Ad /eca jobs create Miner");
        assertTrue(out.contains("[Ad] §aCreated job 'Miner'.\n[Ad] §6§m=====================================\n[Ad] §e§l Setup: §fMiner"));
        // The Active button's label shows the current value, so clicking "Active: §atrue" flips it
        // to false.
        out = s.text("Ad " + action(out, "Active: §atrue", "run"));
        assertTrue(out.contains("[Ad] §7Active: §afalse"));
        out = s.text("Ad " + action(out, "Edit Actions", "run"));
        // The suggested command is sent unchanged with nothing appended, and the resulting rule is
        // read back from the JSON as action "break" on minecraft:stone.
        out = s.text("Ad " + action(out, "Add Action", "suggest"));
        assertTrue(out.contains("[Ad] §aAction added to Miner"));
        assertTrue(out.contains("[Ad] §8- §bBREAK §eminecraft:stone"));
        Job miner = job("miner");
        assertFalse(miner.active);
        assertEquals("break", miner.rules.get(0).action);
        assertEquals("minecraft:stone", miner.rules.get(0).targetId);
    }

    @Test
    void everyMenuButtonEditsAndSaves() throws Exception {
        String out = s.text("join Ad op", "Ad /eca jobs setup Lumberjack");
        // Each suggested edit command is followed directly by its value, e.g. the XpPerAction
        // suggestion plus "2.5".
        s.run("Ad " + action(out, "XpPerAction", "suggest") + "2.5", "Ad " + action(out, "MaxLevel", "suggest") + "7");
        out = s.text("Ad " + action(out, "XpRequiredPerLevel", "suggest") + "50");
        // XpRequiredPerLevel prints as 50.0 although 50 was typed, so that field is held as a
        // double.
        assertTrue(out.contains("[Ad] §7XpPerAction: §a2.5") && out.contains("[Ad] §7MaxLevel: §a7") && out.contains("[Ad] §7XpRequiredPerLevel: §a50.0"));
        // The bare target "zombie" is stored with the minecraft: namespace.
        out = s.text("Ad /eca _internal actionsadd Lumberjack kill zombie");
        assertTrue(out.contains("(Page 1/1)") && out.contains("[Ad] §8- §bKILL §eminecraft:zombie"));
        // Both toggles are clicked by their current-value labels. AllowSpawner false turns true on
        // the kill rule, and ReqNatural true turns false on rule 0, as the JSON checks below
        // confirm.
        out = s.text("Ad " + action(out, "AllowSpawner: §afalse", "run"));
        out = s.text("Ad " + action(out, "ReqNatural: §atrue", "run"));
        // Cutting the output at "KILL" makes action() find the kill rule's buttons rather than the
        // same labels on the earlier rules.
        String tail = out.substring(out.indexOf("KILL"));
        // All four edits use buttons from one captured output, because their commands carry the
        // rule index and stay valid across edits.
        for (String edit : List.of("Payout|4.25", "DelaySec|3", "XpMult|2", "PayLevelMult|0.1")) {
            String[] p = edit.split("\\|");
            s.run("Ad " + action(tail, p[0], "suggest") + p[1]);
        }
        Job lj = job("lumberjack");
        assertEquals(2.5, lj.xpPerAction);
        assertEquals(7, lj.maxLevel);
        assertEquals(50.0, lj.xpRequiredPerLevel);
        assertFalse(lj.rules.get(0).requireNaturalBlock);
        // The kill rule sits at index 2 because Lumberjack already holds two rules before it.
        JobActionRule kill = lj.rules.get(2);
        assertTrue(kill.allowSpawnerMobs);
        // delaySeconds is cast because it holds a whole number, while the other three fields are
        // doubles.
        assertEquals(List.of(4.25, 3.0, 2.0, 0.1), List.of(kill.moneyPerAction, (double) kill.delaySeconds, kill.xpMultiplier, kill.payoutMultiplierPerLevel));

        // Three more rules bring the count to six (indices 0 to 5). With five rules per page, the
        // chest at index 5 lands alone on page 2, and no "Next >" button appears there.
        for (String id : List.of("stone", "dirt", "chest")) out = s.text("Ad /eca _internal actionsadd Lumberjack place " + id);
        assertTrue(out.contains("(Page 2/2)") && out.contains("[Ad] §8- §bPLACE §eminecraft:chest §8[§cRemove§8] <run: /eca _internal actionsremove Lumberjack 5>"));
        assertFalse(out.contains("Next >"));
        // Page 1 holds indices 0 to 4, so it shows the dirt rule at index 4 but not the chest.
        out = s.text("Ad " + action(out, "< Prev", "run"));
        assertTrue(out.contains("(Page 1/2)") && out.contains("minecraft:dirt") && !out.contains("minecraft:chest"));
        out = s.text("Ad " + action(out, "Next >", "run"));
        // The only run action on the chest line is its Remove button, so clicking it leaves five
        // rules on one page.
        out = s.text("Ad " + action(out, "minecraft:chest", "run"));
        assertTrue(out.contains("(Page 1/1)") && !out.contains("minecraft:chest"));
        assertEquals(5, job("lumberjack").rules.size());
        // Both buttons are taken from the same output before either runs. The first "Remove"
        // deletes index 0, so oak_sapling, formerly second, becomes rule 0.
        out = s.text("Ad " + action(out, "Remove", "run"), "Ad " + action(out, "Back to Setup", "run"));
        assertTrue(out.contains("[Ad] §e§l Setup: §fLumberjack"));
        assertEquals("minecraft:oak_sapling", job("lumberjack").rules.get(0).targetId);
    }

    @Test
    void badValuesAreRefusedAndNothingIsSaved() throws Exception {
        // The file is read before any command runs and compared at the end, showing that none of
        // the refused commands rewrote it.
        String before = Files.readString(file("lumberjack"));
        // Lumberjack holds two rules here (indices 0 and 1), so index 2 is out of range for both
        // actionsedit and actionsremove. The argument parser itself rejects -1.
        String out = s.text("join Ad op", "Ad /eca jobs create lumberJACK", "Ad /eca _internal edit Lumberjack maxlevel 2.5",
                "Ad /eca _internal edit Lumberjack colour red", "Ad /eca _internal actionsedit Lumberjack 2 payout 1",
                "Ad /eca _internal actionsedit Lumberjack 0 delay 1.5", "Ad /eca _internal actionsedit Lumberjack 0 colour red",
                "Ad /eca _internal actionsremove Lumberjack 2", "Ad /eca _internal actionsremove Lumberjack -1",
                "Ad /eca jobs setup Nope", "Ad /eca jobs actions Nope", "Ad /eca _internal edit Nope maxlevel 3",
                "Ad /eca _internal actionsadd Nope break stone", "/eca jobs create Console");
        // Job names match case-insensitively, so "lumberJACK" collides with the existing
        // Lumberjack.
        assertTrue(out.contains("[Ad] §cJob 'lumberJACK' already exists."));
        assertTrue(out.contains("[Ad] §cInvalid value format for maxlevel."));
        assertTrue(out.contains("[Ad] §cUnknown property: colour"));
        // Splitting with limit -1 keeps trailing empty parts, so length minus one counts every
        // occurrence, including one at the very end of the output.
        assertEquals(2, out.split("§cInvalid action index\\.", -1).length - 1);
        assertTrue(out.contains("[Ad] §cInvalid value format."));
        assertTrue(out.contains("[Ad] §cUnknown property."));
        assertTrue(out.contains("[Ad] error: Integer must not be less than 0"));
        // Four commands name Nope, but only three of them produce this exact message.
        assertEquals(3, out.split("§cJob 'Nope' not found\\.", -1).length - 1);
        // A line without a player prefix runs from the console, which cannot run /eca jobs create.
        assertTrue(out.contains("[console] error: A player is required to run this command here"));
        assertFalse(out.contains("Setup: ") || out.contains("Actions: ") || out.contains("Action added"));
        assertEquals(before, Files.readString(file("lumberjack")));
        assertFalse(Files.exists(file("nope")) || Files.exists(file("console")));
    }

    @Test
    void setmaxListAndForcedJoinAndLeave() {
        // setmax raises Jo's limit to 2, so joining both Lumberjack and Bounty_Hunter succeeds.
        String out = s.text("join Ad op", "join Jo", "/eca jobs setmax Jo 2", "Jo /jobs join Lumberjack", "Jo /jobs join Bounty_Hunter", "/eca jobs list jo");
        assertTrue(out.contains("[Jo] §6[Economy] §aYour max jobs has been set to: §e2"));
        assertTrue(out.contains("[console] §6[Economy] §aSet §eJo§a's max jobs to §e2§a."));
        assertTrue(out.contains("[console] §6[Economy] §eJo §aactive jobs:\n[console] §8- §aLumberjack\n[console] §8- §aBounty_Hunter"));
        // -1 resets both online players to the default, and 101 exceeds the argument's maximum of
        // 100. With the default limit of one and Bounty_Hunter still held, Jo cannot rejoin
        // Lumberjack after leaving it.
        out = s.text("/eca jobs setmax @a -1", "/eca jobs setmax Jo 101", "Jo /jobs leave Lumberjack", "Jo /jobs join Lumberjack");
        assertTrue(out.contains("[console] §6[Economy] §aSet §e2 players§a's max jobs to §eDefault§a."));
        assertTrue(out.contains("[console] error: Integer must not be more than 100"));
        assertTrue(out.contains("[Jo] §cYou cannot have more than 1 active job(s)."));
        // A disabled job still appears in Jo's list, tagged "(Disabled)".
        out = s.text("Ad /eca _internal edit Bounty_Hunter active false", "/eca jobs list Jo", "/eca jobs list Ad", "/eca jobs list Nobody");
        assertTrue(out.contains("[console] §8- §cBounty_Hunter (Disabled)"));
        assertTrue(out.contains("[console] §6[Economy] §eAd §ahas no active jobs."));
        assertTrue(out.contains("[console] §cPlayer 'Nobody' not found."));
        // force-join finds the job case-insensitively and adds both players, even though Jo
        // already holds Bounty_Hunter under a limit of one. force-leave @a removes only Jo, the
        // sole holder, and its messages echo the job name as typed.
        out = s.text("/eca jobs force-join @a lumberjack", "/eca jobs force-join Jo Nope", "/eca jobs force-leave @a bounty_hunter");
        assertTrue(out.contains("[Jo] §6[Economy] §aAn admin forcefully added you to the §eLumberjack §ajob."));
        assertTrue(out.contains("[console] §6[Economy] §aForcefully added §e2 §aplayer(s) to the §eLumberjack §ajob."));
        assertTrue(out.contains("[console] §cJob 'Nope' not found."));
        assertTrue(out.contains("[Jo] §6[Economy] §cAn admin forcefully removed you from the §ebounty_hunter §cjob."));
        assertTrue(out.contains("[console] §6[Economy] §aForcefully removed §e1 §aplayer(s) from the §ebounty_hunter §ajob."));
        assertEquals(List.of("Lumberjack"), s.data("Jo").activeJobs);
        assertEquals(List.of("Lumberjack"), s.data("Ad").activeJobs);
        // Both players already hold Lumberjack, so a repeated force-join adds nobody.
        assertTrue(s.text("/eca jobs force-join @a Lumberjack").contains("Forcefully added §e0 §aplayer(s)"));
    }
}
