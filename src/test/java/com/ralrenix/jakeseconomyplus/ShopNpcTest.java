/*
 * Checks shop NPCs end to end: spawning them with /eca npc, what their shop menu opens to,
 * listing, editing, moving and removing them, and how they are protected, brought back and
 * reloaded. Each test opens its own TestServer on a temporary folder. The "interact", "menu" and
 * "click" lines act for a player on an NPC and on its open menu. NpcManager and the overworld are
 * queried directly to inspect the entity itself, and settings are read back from npcs.json under
 * serverconfig.
 */
package com.ralrenix.jakeseconomyplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrenix.jakeseconomyplus.npcs.NpcManager;
import com.ralrenix.jakeseconomyplus.npcs.ShopNpcServerEntity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.Main;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShopNpcTest {
    @TempDir Path dir;

    /**
     * Looks up the NPC's record by id, then fetches the live entity with the stored UUID from the
     * overworld. This gives null when no such entity is loaded there.
     */
    private static Entity entity(TestServer s, String id) {
        return s.server().overworld().getEntity(NpcManager.getNpcById(id).getUuid());
    }

    @Test
    void rightClickingASpawnedNpcOpensTheShop() {
        try (TestServer s = new TestServer(dir)) {
            // Spawning without categories links the main GUI, so Bo gets the full categories menu.
            String out = s.text("join Ann op", "join Bo", "Ann /eca npc spawn shop1", "Bo interact [Shop] shop1", "Bo menu");
            assertTrue(out.contains("Successfully spawned Shop NPC '§eshop1§a' (Linked GUI: §emain"), out);
            assertTrue(out.contains("[Bo menu] Admin Shop - Categories\n"), out);
            assertTrue(out.contains("slot 11: §fOres"), out);
        }
    }

    @Test
    void linkedCategoriesDecideWhatTheNpcOpens() {
        try (TestServer s = new TestServer(dir)) {
            // Ann is op, so she can create categories and spawn NPCs.
            List<String> setup = new ArrayList<>(List.of("join Ann op", "join Bo"));
            StringBuilder ids = new StringBuilder("BLOCKS");
            for (int i = 1; i <= 28; i++) {
                // Zero-padded ids c01 to c28 keep them sorted and easy to match in the output.
                setup.add(String.format("Ann /eca shop category add c%02d", i));
                ids.append(String.format(" c%02d", i));
            }
            // Each NPC is spawned at its own spot by teleporting Ann first. "many" links BLOCKS
            // plus all 28 new categories, "two" links blocks and ores, "one" only ores, and "none"
            // only names that do not exist.
            setup.addAll(List.of("Ann tp 10 64 0", "Ann /eca npc spawn many " + ids, "Ann tp 20 64 0", "Ann /eca npc spawn two blocks,ores",
                    "Ann tp 30 64 0", "Ann /eca npc spawn one ores", "Ann tp 40 64 0", "Ann /eca npc spawn none nothing,gone"));
            s.run(setup.toArray(String[]::new));

            String out = s.text("Bo interact [Shop] two", "Bo menu");
            // With two links, the NPC opens a categories menu filtered to those links.
            assertTrue(out.contains("slot 11: §fOres") && !out.contains("c01"), out);
            out = s.text("Bo click 11", "Bo click 10", "Bo click 22", "Bo click 49", "Bo menu");
            // Going into a category and back through slot 49 returns to the filtered menu, not the
            // full one.
            assertTrue(out.contains("Admin Shop - Categories") && out.contains("slot 11: §fOres") && !out.contains("c01"), out);

            out = s.text("Bo interact [Shop] many", "Bo menu");
            // BLOCKS and the 28 new categories overflow one page, and Ores is left out.
            assertTrue(out.contains("slot 10: §fBuilding Blocks") && out.contains("slot 11: §fc01") && !out.contains("Ores"), out);
            out = s.text("Bo click 53", "Bo menu");
            // Slot 53 turns the page. Page 2 holds c28 alone.
            assertTrue(out.contains("slot 10: §fc28") && !out.contains("slot 11:"), out);
            out = s.text("Bo click 10", "Bo menu");
            // Inside a category opened from the filtered menu, slot 49 offers a way back.
            assertTrue(out.contains("Admin Shop - c28") && out.contains("slot 49: §cGo Back / Main Menu"), out);
            out = s.text("Bo click 49", "Bo menu");
            // Going back from c28 lands on the filtered first page again.
            assertTrue(out.contains("slot 11: §fc01") && !out.contains("Ores"), out);

            out = s.text("Bo interact [Shop] one", "Bo menu");
            // A single linked category opens that category directly, and its slot 49 becomes Close
            // instead of Go Back.
            assertTrue(out.contains("Admin Shop - Ores") && out.contains("slot 10: Diamond") && out.contains("slot 49: §cClose x1 (minecraft:barrier)"), out);
            out = s.text("Bo click 10", "Bo click 22", "Bo menu");
            assertTrue(out.contains("Admin Shop - Ores") && out.contains("slot 49: §cClose"), out);
            // Close leaves the player with no menu open.
            assertTrue(s.text("Bo click 49", "Bo menu").contains("no menu open"));

            out = s.text("Bo interact [Shop] none", "Bo menu");
            // When none of the links exist, the NPC falls back to the full main menu along with a
            // warning.
            assertTrue(out.contains("No valid shop GUI categories found") && out.contains("slot 11: §fOres"), out);

            // Ores is made to require a permission and hidden from players without it, and Bo's
            // open menu is closed.
            s.run("Ann /eca shop _internal editprop ores requires_permission true", "Ann /eca shop _internal editprop ores show_no_perm false", "Bo click 49");
            out = s.text("Bo interact [Shop] one", "Bo menu");
            // Without the grant, Bo gets only the refusal and no menu.
            assertTrue(out.contains("[Bo] §cYou do not have permission to access this shop.") && out.contains("no menu open"), out);
            // The grant for this category opens it again.
            s.run("perm Bo jakeseconomyplus.adminshop.category.ores true");
            assertTrue(s.text("Bo interact [Shop] one", "Bo menu").contains("[Bo menu] Admin Shop - Ores"));
        }
    }

    @Test
    void adminCommandsEditFindMoveAndRemoveNpcs() throws IOException {
        try (TestServer s = new TestServer(dir)) {
            // shop1 stands at 10 64 10 facing yaw 90, far stands just behind it at z 11, and n3 to
            // n6 are spread along x.
            s.run("join Ann op", "join Bo", "Ann tp 10 64 10 90 0", "Ann /eca npc spawn shop1", "Ann tp 10 64 11", "Ann /eca npc spawn far");
            for (int i = 3; i <= 6; i++) s.run("Ann tp " + (i * 10) + " 64 0", "Ann /eca npc spawn n" + i);
            // The id Shop1 clashes with shop1 whatever its case. Bo is not op, so /eca npc is
            // refused for him.
            String out = s.text("Ann tp 9 64 9", "Ann /eca npc spawn Shop1", "Bo /eca npc list");
            assertTrue(out.contains("A Shop NPC with ID 'Shop1' already exists!") && out.contains("[Bo] error:"), out);
            // The duplicate was not added: shop1, far and n3 to n6 make six.
            assertEquals(6, NpcManager.getNpcs().size());

            out = s.text("Ann /eca npc list");
            // Five NPCs fit on a page, so n5 ends page 1 and n6 sits alone on page 2.
            assertTrue(out.contains("(Page 1/2)") && out.contains("§en5 §7(GUI: §emain§7, Mob: §evillager") && !out.contains("n6"), out);
            out = s.text("Ann /eca npc list 9");
            // Page 9 is past the end and shows the last page, where each row offers edit and
            // remove suggestions.
            assertTrue(out.contains("(Page 2/2)") && out.contains("<suggest: /eca npc edit n6> <suggest: /eca npc remove n6>"), out);
            out = s.text("Ann /eca npc remove n6", "Ann /eca npc remove n6", "entities");
            // The second remove reports not found, and the entity of n6 is gone from the world.
            assertTrue(out.contains("Removed Shop NPC") && out.contains("No Shop NPC found with ID 'n6'") && !out.contains("[Shop] §en6"), out);

            // From 10 64 7 at yaw 0, Ann faces +Z toward shop1 at z 10. Turning to yaw 180 faces
            // away, so no NPC is targeted.
            out = s.text("Ann tp 10 64 7 0 0", "Ann /eca npc get", "Ann /eca npc edit", "Ann tp 10 64 7 180 0", "Ann /eca npc get");
            assertTrue(out.contains("Targetted Shop NPC ID: §eshop1") && out.contains("=== Shop NPC Edit: §6shop1")
                    && out.contains("Profession: §flibrarian") && out.contains("No Shop NPC targetted in line of sight."), out);

            out = s.text("Ann /eca npc edit shop1 baby", "Ann /eca npc edit shop1 baby toggle", "Ann /eca npc edit shop1 baby TRUE");
            // The bare form reports true, toggle then reports false, and TRUE is read as true.
            assertTrue(out.contains("to §etrue§a.\n") && out.contains("to §efalse§a.\n") && out.endsWith("to §etrue§a."), out);
            assertTrue(((Villager) entity(s, "shop1")).isBaby());
            s.run("Ann /eca npc edit shop1 profession farmer");
            assertEquals(VillagerProfession.FARMER, ((Villager) entity(s, "shop1")).getVillagerData().getProfession());
            s.run("Ann /eca npc edit shop1 variant desert");
            assertEquals(VillagerType.DESERT, ((Villager) entity(s, "shop1")).getVillagerData().getType());
            String json = Files.readString(dir.resolve("serverconfig/JakesEconomyPlus/npcs.json"));
            // Each edit is written to npcs.json right away.
            assertTrue(json.contains("\"baby\": true") && json.contains("\"variant\": \"desert\"") && json.contains("\"profession\": \"farmer\""), json);
            s.run("Ann /eca npc edit shop1 profession nosuchjob");
            // After an unknown profession name, the entity's profession reads librarian instead of
            // the farmer set before.
            assertEquals(VillagerProfession.LIBRARIAN, ((Villager) entity(s, "shop1")).getVillagerData().getProfession());

            out = s.text("Ann /eca npc edit shop1 name &bGreta", "Ann /eca npc edit shop1 mob pig", "Ann /eca npc edit shop1", "entities");
            // &b in the name becomes §b. Switching the mob to pig keeps the baby flag but drops
            // the villager-only fields from the edit view.
            assertTrue(out.contains("Baby Status: §ftrue") && !out.contains("Villager Variant") && out.contains("minecraft:pig §bGreta 10.00 64.00 10.00"), out);
            s.run("Ann /eca npc edit far type nosuchmob");
            // After an unknown type, far is still a ShopNpcServerEntity.
            assertInstanceOf(ShopNpcServerEntity.class, entity(s, "far"));

            out = s.text("Ann tp 5 70 30", "Ann /eca npc move n3", "Ann /eca npc tp Greta", "Ann /eca npc tp shop1", "entities");
            // move puts n3 where Ann stands. tp looks up ids, so the display name Greta is not
            // found.
            assertTrue(out.contains("§en3 5.00 70.00 30.00") && out.contains("No Shop NPC found with ID 'Greta'"), out);
            // tp shop1 puts Ann at shop1's position with its yaw of 90.
            assertEquals(List.of(10.0, 64.0, 10.0, 90f), List.of(s.player("Ann").getX(), s.player("Ann").getY(), s.player("Ann").getZ(), s.player("Ann").getYRot()));
        }
    }

    @Test
    void npcsAreProtectedRespawnedAndReloaded() throws IOException {
        try (TestServer s = new TestServer(dir)) {
            s.run("join Ann op", "join Bo", "Ann /eca npc spawn guard ores");
            Entity npc = entity(s, "guard");
            Mob mob = assertInstanceOf(Mob.class, npc);
            // The NPC has no AI and cannot be damaged.
            assertTrue(mob.isNoAi() && mob.isInvulnerable());
            // An attack on the NPC is cancelled, while the same attack on an ordinary zombie goes
            // through.
            assertTrue(NeoForge.EVENT_BUS.post(new AttackEntityEvent(s.player("Bo"), npc)).isCanceled());
            Entity zombie = EntityType.ZOMBIE.create(s.server().overworld());
            assertFalse(NeoForge.EVENT_BUS.post(new AttackEntityEvent(s.player("Bo"), zombie)).isCanceled());

            UUID uuid = npc.getUUID();
            npc.discard();
            assertFalse(s.text("entities").contains(uuid.toString()));
            // One tick after the discard, a new entity with the same UUID is back and alive.
            s.run("tick");
            Entity back = s.server().overworld().getEntity(uuid);
            assertNotSame(npc, back);
            assertTrue(back.isAlive());

            s.restart();
            // After a restart, the villager loads under its old UUID and still opens its linked
            // Ores category.
            String out = s.text("entities", "join Bo", "Bo interact " + uuid, "Bo menu");
            assertTrue(out.contains(uuid + " minecraft:villager §6[Shop] §eguard") && out.contains("Admin Shop - Ores"), out);

            s.close();
            Path file = dir.resolve("serverconfig/JakesEconomyPlus/npcs.json");
            // With the server closed, npcs.json is made malformed.
            Files.writeString(file, "[{\"id\" \"guard\"}]");
            // Start must fail with IllegalStateException and must leave the broken file exactly as
            // it was written.
            assertThrows(IllegalStateException.class, () -> Main.start(dir, line -> {}));
            assertEquals("[{\"id\" \"guard\"}]", Files.readString(file));
        }
    }
}
