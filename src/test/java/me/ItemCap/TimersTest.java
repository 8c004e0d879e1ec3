/*
 * Tests ItemCap's time-driven and background work through TestServer: chest timers, cleanup of
 * leaked coordinates, held-item effects, language files, the update check and metrics. It also
 * covers the parseDuration, formatDuration and findLimitedInside helpers. Time moves only through
 * server.tick, so each timer test runs 100 ticks, five seconds at Minecraft's 20 per second,
 * against a 2s timer. Several tests build config.yml from the shipped default with one line
 * swapped, so they depend on that line's exact text.
 */
package me.ItemCap;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import me.ItemCap.Secundary.ComponentUtil;

import org.bukkit.Material;
import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TimersTest {

    @TempDir
    File dir;

    private static String config(String from, String to) throws Exception {
        // String.replace changes nothing when from is absent. If the shipped line changes, the
        // setting silently stays at its default.
        return Files.readString(Path.of("src/main/resources/config.yml")).replace(from, to);
    }

    private TestServer startWithChestTimer() throws Exception {
        // Diamonds are limited to 5 with a 2-second chest timer.
        TestServer.write(dir, "LimitedItems.yml", "limited-items:\n  DIAMOND:\n    limit: 5\n    chest-timer: 2s\n");
        return new TestServer(dir);
    }

    // puts a tagged diamond in a chest at x, 64, 0 the way a player does
    private static Inventory putInChest(TestServer t, Player p, int x) {
        Inventory chest = TestServer.inv(TestServer.block(p, x, Material.CHEST));
        ItemStack gem = t.tagged(Material.DIAMOND, 1);
        p.openInventory(chest).setCursor(gem);
        // The click is what the plug-in listens to. The test then places the gem in slot 0 and
        // empties the cursor itself, matching the state a real placement leaves.
        t.click(p, 0, ClickType.LEFT);
        chest.setItem(0, gem);
        p.getOpenInventory().setCursor(null);
        return chest;
    }

    private static long leaks(Player p) {
        // Counts announcements Steve received, one per message.
        return TestServer.count(p, "A chest with DIAMOND is somewhere around");
    }

    @Test
    void chestTimerLeaksCoordsShownInCheckUnlessTakenOut() throws Exception {
        TestServer t = startWithChestTimer();
        Player p = t.player("Steve", false);
        putInChest(t, p, 10);
        t.server.tick(100);
        // Exactly one announcement after 100 ticks, and the console gets it too, so it went out as
        // a broadcast.
        assertEquals(1, leaks(p));
        assertTrue(t.consoleGot("A chest with DIAMOND is somewhere around"));

        t.server.dispatchCommand(p, "ic check");
        ItemStack shown = p.getOpenInventory().getTopInventory().getItem(0);
        // The check icon's lore must carry the stored coordinates after "Last leak: ", so the leak
        // is kept per material.
        assertTrue(ComponentUtil.plainLore(shown.getItemMeta().lore()).contains("Last leak: " + t.plugin.getLeakedCoords(Material.DIAMOND)));

        // A second chest at x 40 gets a gem, which is then taken back out before its timer ends.
        // The count must stay 1, so taking the item out stops that timer and the first chest does
        // not announce again.
        Inventory chest = putInChest(t, p, 40);
        t.click(p, 0, ClickType.LEFT);
        chest.setItem(0, null);
        t.server.tick(100);
        assertEquals(1, leaks(p));
    }

    @Test
    void onlyClicksThatPutAnItemIntoTheChestStartItsTimer() throws Exception {
        // Gold ingots have no timer, and emeralds have a 2s timer.
        TestServer t = TestServer.start(dir, "  GOLD_INGOT: {limit: 5}\n  EMERALD: {limit: 5, chest-timer: 2s}\n");
        Player p = t.player("Steve", false);
        Inventory chest = TestServer.inv(TestServer.block(p, 40, Material.CHEST));
        chest.setItem(0, t.tagged(Material.GOLD_INGOT, 1));
        chest.setItem(1, t.tagged(Material.EMERALD, 1));
        p.getInventory().setItem(9, t.tagged(Material.EMERALD, 1));
        InventoryView v = p.openInventory(chest);
        // Raw slot 27 + 9 is Steve's own slot 9 past the 27-slot chest. Clicking there picks up
        // his emerald without putting anything in the chest.
        t.click(p, 27 + 9, ClickType.LEFT);
        v.setCursor(p.getInventory().getItem(9));
        // Puts the emerald down in Steve's own slot 10, still outside the chest.
        t.click(p, 27 + 10, ClickType.LEFT);
        v.setCursor(null);
        // Shift-clicking chest slot 1 moves the emerald out of the chest, not in.
        t.click(p, 1, ClickType.SHIFT_LEFT);
        t.server.tick(100);
        // None of the clicks above put an item into the chest, so no timer may run, nothing may be
        // announced and no chests section may be saved.
        assertEquals(0, TestServer.count(p, "A chest with EMERALD"));
        assertFalse(t.file("ItemStatus.yml").contains("chests"));

        p.getInventory().setItem(0, t.tagged(Material.EMERALD, 1));
        // A number-key press with hotbar key 0 moves Steve's hotbar emerald into chest slot 2.
        // This click does put an item in, so its timer must start.
        t.fire(new InventoryClickEvent(v, InventoryType.SlotType.CONTAINER, 2, ClickType.NUMBER_KEY, 0));
        t.server.tick(100);
        assertEquals(1, TestServer.count(p, "A chest with EMERALD"));
    }

    @Test
    void itemPutIntoADoubleChestStartsItsTimer() throws Exception {
        TestServer t = startWithChestTimer();
        Player p = t.player("Steve", false);
        // A chest at x 9 stands next to the one putInChest places at x 10, forming a double chest
        // whose timer must still start.
        TestServer.block(p, 9, Material.CHEST);
        putInChest(t, p, 10);
        t.server.tick(100);
        assertEquals(1, leaks(p));
    }

    @Test
    void runningChestTimerSurvivesRestart() throws Exception {
        // a timer in a world that is not loaded does not keep the others from being saved
        TestServer.write(dir, "ItemStatus.yml", "chests:\n  gone_1_2_3:\n    DIAMOND:\n      expiry: 9999999999999\n");
        TestServer t = startWithChestTimer();
        Player p = t.player("Steve", false);
        putInChest(t, p, 10);
        // The timer is saved as soon as it starts, under world name plus block coordinates, here
        // world_10_64_0. In the same way the seeded gone_1_2_3 names a world called gone at 1, 2,
        // 3, which is not loaded.
        assertTrue(t.file("ItemStatus.yml").contains("chests.world_10_64_0.DIAMOND.expiry"));
        t.restart();
        t.server.tick(100);
        // After the restart the timer is rebuilt from ItemStatus.yml and still fires.
        assertEquals(1, leaks(p));
    }

    @Test
    void cleanupDropsLeaksOlderThanCoordLeaksDeletion() throws Exception {
        TestServer.write(dir, "ItemStatus.yml", "leaks:\n  DIAMOND: somewhere\n");
        TestServer t = new TestServer(dir);
        // 1200 ticks are one minute. With the shipped CoordLeaksDeletion of 1d the seeded leak
        // must survive that cleanup.
        t.server.tick(1200);
        assertEquals("somewhere", t.plugin.getLeakedCoords(Material.DIAMOND));

        // Quoted, so YAML reads "0" as a string, like the shipped 1d.
        TestServer.write(dir, "config.yml", config("CoordLeaksDeletion: 1d", "CoordLeaksDeletion: \"0\""));
        t.restart();
        // The restart alone keeps the leak; it must be dropped only by the cleanup during the next
        // 1200 ticks.
        assertEquals("somewhere", t.plugin.getLeakedCoords(Material.DIAMOND));
        t.server.tick(1200);
        assertNull(t.plugin.getLeakedCoords(Material.DIAMOND));
    }

    @Test
    void holdingATaggedItemGivesItsEffects() throws Exception {
        TestServer t = new TestServer(dir);
        // Limits diamonds and attaches Speed at 2 in one command.
        t.console("ic set diamond 5 speed 2");
        Player holder = t.player("Steve", false), other = t.player("Alex", false);
        holder.getInventory().addItem(t.tagged(Material.DIAMOND, 1));
        other.getInventory().addItem(new ItemStack(Material.DIAMOND));
        t.server.tick(20);
        // Minecraft amplifiers count from 0, so the typed 2 must give amplifier 1, that is Speed
        // II.
        assertEquals(1, holder.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
        // An untagged diamond gives no effect, even though the material is limited.
        assertNull(other.getPotionEffect(PotionEffectType.SPEED));
    }

    @Test
    void textsComeFromTheLanguageFileAndMissingKeysShowThemselves() throws Exception {
        TestServer.write(dir, "config.yml", config("language: en", "language: de"));
        // The German file defines only commands.version, so every other key is missing.
        TestServer.write(dir, "lang/de.yml", "commands:\n  version: \"Fassung %version%\"\n");
        TestServer t = new TestServer(dir);
        t.console("ic version");
        t.console("ic");
        // The ItemCap prefix stays outside the translated text and %version% is filled in:
        // "ItemCap version 1.0.0" in English becomes "ItemCap Fassung 1.0.0".
        assertTrue(t.consoleGot("ItemCap Fassung 1.0.0"));
        // commands.help-check is missing from de.yml, so the key itself is shown in its place.
        assertTrue(t.consoleGot("/ic check - commands.help-check"));
    }

    @Test
    void failedUpdateCheckIsLoggedAndAdminsAreNotWarned() throws Exception {
        TestServer t = new TestServer(dir);
        // The update check runs off the main thread, so the test polls the log up to 150 times at
        // 100 ms, about 15 seconds, before asserting.
        for (int i = 0; i < 150 && !t.logged("Update check failed"); i++) Thread.sleep(100);
        assertTrue(t.logged("Update check failed"));
        Player admin = t.player("Admin", true);
        // One tick lets tasks started by the join run before the admin's messages are checked.
        t.server.tick(1);
        assertFalse(TestServer.got(admin, "OUTDATED"));
    }

    @Test
    void metricsAreReadiedAtStartAndShutDownOnDisable() throws Exception {
        // With potion-effects turned off, the enabled-systems metric has two names left.
        TestServer.write(dir, "config.yml", config("potion-effects: true", "potion-effects: false"));
        TestServer.write(dir, "LimitedItems.yml", "limited-items:\n  DIAMOND:\n    limit: 5\n  ELYTRA:\n    limit: 5\n");
        TestServer.write(dir, "ItemStatus.yml", "crafted_counts:\n  DIAMOND: 2\n  ELYTRA: 3\n");
        TestServer t = new TestServer(dir);
        // The metrics show 2 configured items, 2 + 3 = 5 crafted and the enabled systems.
        // Metric.read prints arrays through Arrays.toString, which gives the bracketed list.
        assertTrue(t.logged("FastStats metric limited_items_configured=2"));
        assertTrue(t.logged("FastStats metric crafted_total=5"));
        assertTrue(t.logged("FastStats metric enabled_systems=[despawn-guard, global-limit-checks]"));
        // Metrics must be made ready at start, but shut down only when the plug-in is disabled.
        assertFalse(t.logged("FastStats shut down"));
        t.server.disablePlugins();
        assertTrue(t.logged("FastStats shut down"));
    }

    @Test
    void durationsParseAndFormat() throws Exception {
        ItemCap c = new TestServer(dir).plugin;
        // 1w2d is 9 days. So (9·24 + 3)·60 + 4 = 13 144 minutes, times 60 000 ms, plus 5 000 ms
        // for 5s, gives 788 645 000 ms.
        assertEquals(((9 * 24 + 3) * 60 + 4) * 60_000L + 5000, c.parseDuration("1w2d3h4m5s"));
        // "-1", a blank string and null all give -1, the disabled value, while "0" is a real zero
        // duration.
        assertEquals(-1, c.parseDuration("-1"));
        assertEquals(-1, c.parseDuration(" "));
        assertEquals(-1, c.parseDuration(null));
        assertEquals(0, c.parseDuration("0"));
        assertEquals("Disabled", c.formatDuration(-1));
        assertEquals("0s", c.formatDuration(0));
        // Formatting has no week unit, so the week folds into days: 9d3h4m5s.
        assertEquals("9d3h4m5s", c.formatDuration(c.parseDuration("1w2d3h4m5s")));
    }

    @Test
    void findLimitedInsideLooksIntoShulkerBoxesAndBundles() throws Exception {
        TestServer t = new TestServer(dir);
        t.console("ic set diamond 5");
        // The shulker box holds the gem in slot 3. The bundle holds an untagged diamond first and
        // the gem after it.
        ItemStack gem = t.tagged(Material.DIAMOND, 1), box = new ItemStack(Material.SHULKER_BOX), bundle = new ItemStack(Material.BUNDLE);
        BlockStateMeta bsm = (BlockStateMeta) box.getItemMeta();
        ((ShulkerBox) bsm.getBlockState()).getInventory().setItem(3, gem);
        box.setItemMeta(bsm);
        BundleMeta bm = (BundleMeta) bundle.getItemMeta();
        bm.addItem(new ItemStack(Material.DIAMOND));
        bm.addItem(gem);
        bundle.setItemMeta(bm);

        // A tagged item counts as itself, not only as a container.
        assertEquals(Material.DIAMOND, t.plugin.findLimitedInside(gem));
        // A limited material without the tag is not found.
        assertNull(t.plugin.findLimitedInside(new ItemStack(Material.DIAMOND)));
        // A tagged emerald is not found, because emeralds are not limited.
        assertNull(t.plugin.findLimitedInside(t.tagged(Material.EMERALD, 1)));
        assertNull(t.plugin.findLimitedInside(new ItemStack(Material.SHULKER_BOX)));
        assertEquals(Material.DIAMOND, t.plugin.findLimitedInside(box));
        // The first diamond in the bundle is untagged, so the search has to go on to the tagged
        // one behind it.
        assertEquals(Material.DIAMOND, t.plugin.findLimitedInside(bundle));
        assertNull(t.plugin.findLimitedInside(null));
    }
}
