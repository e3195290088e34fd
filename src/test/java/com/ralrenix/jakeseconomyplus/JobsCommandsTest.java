/*
 * Exercises the /jobs player commands: joining and leaving, listing jobs, paging through a job's
 * actions, the limit on active jobs, and how disabled jobs are shown and dropped. Each test gets a
 * fresh server from ServerTest. The op Ad reshapes jobs through /eca before the plain player Jo
 * runs /jobs. Assertions read the tagged chat text and the activeJobs list in the stored record.
 */
package com.ralrenix.jakeseconomyplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class JobsCommandsTest extends ServerTest {
    @Test
    void joinShowAndLeaveAJob() {
        // Job names match without regard to case, so "lumberjack" joins Lumberjack.
        String out = s.text("join Jo", "Jo /jobs join lumberjack", "Jo /jobs current", "Jo /jobs", "Jo /jobs leave Lumberjack", "Jo /jobs current");
        assertTrue(out.contains("[Jo] §aYou have successfully joined the Lumberjack job!"));
        // One view lists each job with its level, and another gives the jobs on a single line.
        assertTrue(out.contains("[Jo] §6§l[Jobs] §r§fYour active jobs:\n[Jo] §8- §aLumberjack §7(Lvl 0)"));
        assertTrue(out.contains("[Jo] §6§l[Jobs] §r§fYour active jobs: §aLumberjack"));
        assertTrue(out.contains("[Jo] §aYou have left the Lumberjack job."));
        assertTrue(out.endsWith("[Jo] §6§l[Jobs] §r§fYour active jobs: §cNone"));
        // Leaving the job empties the stored list.
        assertEquals(List.of(), s.data("Jo").activeJobs);
    }

    @Test
    void listAndInfoShowActiveJobsPageByPage() {
        // Disables Bounty_Hunter and creates Empty, a job with no actions. The loop adds four
        // break actions to Lumberjack that show $0.00, giving it six actions.
        s.run("join Ad op", "join Jo", "Ad /eca _internal edit Bounty_Hunter active false", "Ad /eca jobs create Empty");
        for (String id : List.of("stone", "dirt", "chest", "oak_planks")) s.run("Ad /eca _internal actionsadd Lumberjack break " + id);
        String out = s.text("Jo /jobs list", "Jo /jobs info Bounty_Hunter", "Jo /jobs info Empty", "Jo /jobs info Nope");
        assertTrue(out.contains("[Jo] §6§l[Available Jobs]"));
        assertTrue(out.contains("[Jo] §8- §aLumberjack") && out.contains("[Jo] §8- §aEmpty"));
        assertFalse(out.contains("§aBounty_Hunter"));
        // A disabled job gets the same not-found reply as a job that does not exist.
        assertTrue(out.contains("[Jo] §cJob 'Bounty_Hunter' not found or is disabled."));
        assertTrue(out.contains("[Jo] §cThis job has no actions configured."));
        assertTrue(out.contains("[Jo] §cJob 'Nope' not found or is disabled."));
        out = s.text("Jo /jobs info lumberjack");
        // Page 1 holds the header, the level line, and five of the six actions.
        assertTrue(out.startsWith("[Jo] §6§l[Lumberjack Info] §r§fPage 1/2\n[Jo] §7Max Level: §e100 §7| Base XP Per Action: §e1.0\n"
                + "[Jo] §8- §bBREAK §eminecraft:oak_log §f-> §a$2.50\n[Jo] §8- §bPLACE §eminecraft:oak_sapling §f-> §a$0.50 §7(5s cd)\n"));
        // 1 + 1 + 5 = 7 lines, so oak_planks, the sixth action, moves to page 2.
        assertEquals(7, out.split("\n").length);
        assertFalse(out.contains("oak_planks"));
        String page2 = s.text("Jo /jobs info Lumberjack 2");
        // Page 9 is past the end and shows the last page.
        assertEquals(page2, s.text("Jo /jobs info Lumberjack 9"));
        assertTrue(page2.startsWith("[Jo] §6§l[Lumberjack Info] §r§fPage 2/2"));
        assertTrue(page2.endsWith("[Jo] §8- §bBREAK §eminecraft:oak_planks §f-> §a$0.00"));
        // Page 2 is the header, the level line, and oak_planks.
        assertEquals(3, page2.split("\n").length);
        // Page 0 is refused by the argument's lower bound of 1.
        assertTrue(s.text("Jo /jobs info Lumberjack 0").contains("[Jo] error: Integer must not be less than 1"));
        s.run("Ad /eca _internal edit Lumberjack active false", "Ad /eca _internal edit Empty active false");
        // With every job disabled, the list shows only its heading and the empty notice.
        assertTrue(s.text("Jo /jobs list").endsWith("[Jo] §6§l[Available Jobs]\n[Jo] §cThere are currently no jobs available."));
    }

    @Test
    void joinKeepsToTheJobLimit() {
        // "LUMBERJACK" counts as the job already joined, whatever its case. Under the default
        // limit of 1, Bounty_Hunter is refused.
        String out = s.text("join Ad op", "join Jo", "Jo /jobs join Lumberjack", "Jo /jobs join LUMBERJACK", "Jo /jobs join Bounty_Hunter",
                "Jo /jobs join Nope", "Jo /jobs leave Bounty_Hunter");
        assertTrue(out.contains("[Jo] §cYou are already signed up for the Lumberjack job."));
        assertTrue(out.contains("[Jo] §cYou cannot have more than 1 active job(s)."));
        assertTrue(out.contains("[Jo] §cJob 'Nope' not found or is disabled."));
        assertTrue(out.contains("[Jo] §cYou do not have the 'Bounty_Hunter' job."));
        s.run("Ad /eca jobs create Miner");
        // The maxjobs.2 grant allows a second job but not a third.
        out = s.text("perm Jo jakeseconomyplus.maxjobs.2 true", "Jo /jobs join Bounty_Hunter", "Jo /jobs join Miner");
        assertTrue(out.contains("[Jo] §aYou have successfully joined the Bounty_Hunter job!"));
        assertTrue(out.contains("[Jo] §cYou cannot have more than 2 active job(s)."));
        // setmax gives Jo 3, which is above the grant.
        out = s.text("Ad /eca jobs setmax Jo 3", "Jo /jobs join Miner");
        assertTrue(out.contains("[Jo] §aYou have successfully joined the Miner job!"));
        // Jobs are stored in the order they were joined.
        assertEquals(List.of("Lumberjack", "Bounty_Hunter", "Miner"), s.data("Jo").activeJobs);
    }

    @Test
    void aDisabledJobIsShownAsSuchAndLeftAutomatically() {
        s.run("join Ad op", "join Jo", "Jo /jobs join Lumberjack", "Ad /eca _internal edit Lumberjack active false");
        // "jo" finds Jo regardless of case, and the op Ad can view another player's jobs.
        String out = s.text("Jo /jobs current", "Ad /jobs current jo", "Ad /jobs current Nobody");
        assertTrue(out.contains("[Jo] §6§l[Jobs] §r§fYour active jobs:\n[Jo] §8- §cLumberjack (Disabled)"));
        assertTrue(out.contains("[Ad] §6§l[Jobs] §r§fJo's active jobs:\n[Ad] §8- §cLumberjack (Disabled)"));
        assertTrue(out.contains("[Ad] §cPlayer 'Nobody' not found."));
        out = s.text("Jo /jobs join Bounty_Hunter");
        // The disabled job is dropped first, which frees the single slot for Bounty_Hunter.
        assertTrue(out.contains("[Jo] §eAutomatically left disabled job 'Lumberjack'.\n[Jo] §aYou have successfully joined the Bounty_Hunter job!"));
        assertEquals(List.of("Bounty_Hunter"), s.data("Jo").activeJobs);
    }
}
