/*
 * Drives ItemCap's inventory menus through TestServer. Each test starts a fresh server, dispatches
 * /ic commands and fires clicks on raw slots of the open view. Where a button waits for typed
 * input, it feeds chat lines. It then checks the top inventory, the plug-in's live state and the
 * YAML files the plug-in saved. Slot numbers are what these tests pin down, so a change to a menu
 * layout means changing the numbers here. Clicks run their listeners at once; a chat answer is
 * followed by one scheduler tick inside TestServer.chat.
 */
package me.ItemCap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import me.ItemCap.Secundary.ComponentUtil;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenusTest {

    /**
     * JUnit makes a new instance and an empty folder for each test method, so files written by one
     * test never reach another.
     */
    @TempDir
    File dir;

    /**
     * A menu is the top inventory of the player's open view. The permission test expects a
     * CRAFTING type there when no menu has been opened.
     */
    private static Inventory top(Player p) {
        return p.getOpenInventory().getTopInventory();
    }

    /**
     * Opens the settings page of the first entry in the item list. Slot 15 of the admin menu opens
     * the list, which pages with an arrow at 53, and slot 0 picks its first item. Callers limit
     * exactly one item first, so slot 0 is that item.
     */
    private static void openSettings(TestServer t, Player p) {
        t.server.dispatchCommand(p, "ic menu");
        t.click(p, 15, ClickType.LEFT);
        t.click(p, 0, ClickType.LEFT);
    }

    @Test
    void adminMenuOpensSystemsWhoseButtonsToggleAndSave() throws Exception {
        TestServer t = new TestServer(dir);
        Player bob = t.player("Bob", false);
        // A non-op must get the refusal text, and the top inventory must stay the player's own
        // crafting grid, proving no menu opened.
        t.server.dispatchCommand(bob, "ic menu");
        assertTrue(TestServer.got(bob, "You do not have permission to open the admin menu."));
        assertEquals(InventoryType.CRAFTING, top(bob).getType());

        Player steve = t.player("Steve", true);
        t.server.dispatchCommand(steve, "ic menu");
        // Slot 13 opens the systems page, where slot 10 must be the redstone button for
        // global-limit-checks.
        t.click(steve, 13, ClickType.LEFT);
        assertEquals(Material.REDSTONE, top(steve).getItem(10).getType());
        t.click(steve, 10, ClickType.LEFT);
        // The toggle has to reach both the live flag and config.yml.
        assertFalse(t.plugin.isSystemEnabled("global-limit-checks"));
        // The default passed to getBoolean is the opposite of the expected value, so a missing key
        // fails instead of passing by accident.
        assertFalse(t.file("config.yml").getBoolean("systems.global-limit-checks", true));
        // The button is redrawn in place, and its lore now reports the new state.
        assertTrue(TestServer.lore(top(steve).getItem(10)).contains("Disabled"));
        t.click(steve, 10, ClickType.LEFT);
        // A second press flips it back; again the default of false makes a missing key fail.
        assertTrue(t.file("config.yml").getBoolean("systems.global-limit-checks", false));
    }

    @Test
    void itemSettingsEditTheItem() throws Exception {
        TestServer t = new TestServer(dir);
        // Limits diamond swords to 3 from the console, so the item list holds just this one entry
        // for openSettings.
        t.console("ic set diamond_sword 3");
        Player steve = t.player("Steve", true);
        Player alex = t.player("Alex", false);
        // Alex holds an untagged sword, which the later "Alex 1" answer is expected to tag.
        alex.getInventory().addItem(new ItemStack(Material.DIAMOND_SWORD));
        openSettings(t, steve);
        // Slot 10 of the settings page must be the emerald button, which toggles block-ender.
        assertEquals(Material.EMERALD, top(steve).getItem(10).getType());

        t.click(steve, 10, ClickType.LEFT);
        assertTrue(t.plugin.getOptions(Material.DIAMOND_SWORD).isBlockEnder());
        assertTrue(t.file("LimitedItems.yml").getBoolean("limited-items.DIAMOND_SWORD.block-ender", false));
        // Each of these buttons asks for a chat answer: slot 12 the total limit (7), slot 4 the
        // per-player limit (2) and slot 14 the chest timer, saved as typed ("1h"). The next click
        // still uses the settings layout, so each answer must leave that page open.
        t.click(steve, 12, ClickType.LEFT);
        t.chat(steve, "7");
        t.click(steve, 4, ClickType.LEFT);
        t.chat(steve, "2");
        t.click(steve, 14, ClickType.LEFT);
        t.chat(steve, "1h");
        // Slot 20 takes a player name and an amount. "Alex 1" must tag the sword in Alex's first
        // slot and raise the crafted count for DIAMOND_SWORD from 0 to 1.
        t.click(steve, 20, ClickType.LEFT);
        t.chat(steve, "Alex 1");
        // Read back from disk, so these checks prove the answers were saved and not only held in
        // memory.
        var item = t.file("LimitedItems.yml").getConfigurationSection("limited-items.DIAMOND_SWORD");
        assertEquals(7, item.getInt("limit"));
        assertEquals(2, item.getInt("per-player-limit"));
        assertEquals("1h", item.getString("chest-timer"));
        assertTrue(t.plugin.isItemTagged(alex.getInventory().getItem(0)));
        assertEquals(1, t.plugin.getCrafted(Material.DIAMOND_SWORD));

        // Typing cancel at the timer prompt aborts the edit: the value saved earlier, 1h, must
        // survive.
        t.click(steve, 14, ClickType.LEFT);
        t.chat(steve, "cancel");
        assertTrue(TestServer.got(steve, "Edit cancelled."));
        assertEquals("1h", t.file("LimitedItems.yml").getString("limited-items.DIAMOND_SWORD.chest-timer"));

        // The page is reopened from the admin menu, so the next step does not depend on the view
        // the cancel left open.
        openSettings(t, steve);
        // Slot 22 removes the limit altogether: the material stops being limited, and its whole
        // section leaves LimitedItems.yml.
        t.click(steve, 22, ClickType.LEFT);
        assertFalse(t.plugin.isItemLimited(Material.DIAMOND_SWORD));
        assertFalse(t.file("LimitedItems.yml").contains("limited-items.DIAMOND_SWORD"));
    }

    @Test
    void effectsMenuAddsAndRemovesEffects() throws Exception {
        TestServer t = new TestServer(dir);
        t.console("ic set diamond_sword 3");
        Player steve = t.player("Steve", true);
        openSettings(t, steve);
        // Slot 16 of the settings page opens the effects list.
        t.click(steve, 16, ClickType.LEFT);
        // Effect icons are found by display name, not by a fixed slot. The loop scans raw slots 0
        // to 48, skips empty ones and keeps the last match for SPEED.
        int speed = -1;
        for (int i = 0; i < 49; i++) {
            ItemStack s = top(steve).getItem(i);
            if (s != null && ComponentUtil.plain(s.getItemMeta().displayName()).equals("SPEED")) speed = i;
        }

        // Clicking an effect that is not applied prompts for its amplifier; answering 2 stores one
        // entry.
        t.click(steve, speed, ClickType.LEFT);
        t.chat(steve, "2");
        // getMapList gives maps parsed from YAML. Map equality compares contents, so
        // Map.of("type", "SPEED", "amplifier", 2) matches when the file holds type SPEED and
        // amplifier 2 as an integer.
        assertEquals(List.of(Map.of("type", "SPEED", "amplifier", 2)),
                t.file("LimitedItems.yml").getMapList("limited-items.DIAMOND_SWORD.effects"));
        // The icon is redrawn at the same slot with lore that starts with Applied.
        assertTrue(TestServer.lore(top(steve).getItem(speed)).startsWith("Applied"));

        // A second click on an applied effect removes it with no prompt. With the last effect
        // gone, the effects key must vanish from the file rather than stay as an empty list.
        t.click(steve, speed, ClickType.LEFT);
        assertTrue(t.plugin.getEffects(Material.DIAMOND_SWORD).isEmpty());
        assertFalse(t.file("LimitedItems.yml").contains("limited-items.DIAMOND_SWORD.effects"));
        assertTrue(TestServer.lore(top(steve).getItem(speed)).startsWith("Not applied"));
    }

    @Test
    void itemIconsInMenusAreNotTakenForUntaggedItems() throws Exception {
        TestServer t = new TestServer(dir);
        t.console("ic set elytra 3");
        Player steve = t.player("Steve", true);
        // /ic check lists limited items as icons. A click on the first icon must be cancelled, so
        // the display elytra cannot be taken out.
        t.server.dispatchCommand(steve, "ic check");
        assertTrue(t.click(steve, 0, ClickType.LEFT).isCancelled());
        // The settings page must still show its emerald at slot 10, and Steve must get no
        // not-tagged warning. Menu icons must therefore not be checked as if they were real items.
        openSettings(t, steve);
        assertEquals(Material.EMERALD, top(steve).getItem(10).getType());
        assertFalse(TestServer.got(steve, "This item is not tagged as limited."));
    }

    @Test
    void adminEditNextArrowTwiceReachesPageThree() throws Exception {
        StringBuilder items = new StringBuilder();
        // Every Material constant except AIR becomes a limited item with limit 1, as flow mappings
        // under limited-items. With the 92 constants here that is 91 entries, enough to reach a
        // third page.
        for (Material m : Material.values()) if (m != Material.AIR) items.append("  ").append(m).append(": {limit: 1}\n");
        TestServer t = TestServer.start(dir, items.toString());
        Player steve = t.player("Steve", true);
        t.server.dispatchCommand(steve, "ic menu");
        t.click(steve, 15, ClickType.LEFT);
        // Slot 53 is the next-page arrow. Two presses must give a title ending in (Page 3), so
        // each press moves exactly one page.
        t.click(steve, 53, ClickType.LEFT);
        t.click(steve, 53, ClickType.LEFT);
        assertTrue(ComponentUtil.plain(top(steve).title()).endsWith("(Page 3)"));
    }

    @Test
    void checkShowsBothItemsThatShareASlot() throws Exception {
        // Both items claim slot 1. /ic check must still show both, in slots 0 and 1, instead of
        // one overwriting the other.
        TestServer t = TestServer.start(dir, "  DIAMOND: {limit: 1, slot: 1}\n  ELYTRA: {limit: 1, slot: 1}\n");
        // A non-op is used, since /ic check has to work without admin rights.
        Player steve = t.player("Steve", false);
        t.server.dispatchCommand(steve, "ic check");
        assertEquals(Material.DIAMOND, top(steve).getItem(0).getType());
        assertEquals(Material.ELYTRA, top(steve).getItem(1).getType());
    }

    @Test
    void clicksOutsideTheMenuPressNoMenuButton() throws Exception {
        TestServer t = new TestServer(dir);
        t.console("ic set elytra 3");
        Player steve = t.player("Steve", true);
        steve.getInventory().setItem(0, new ItemStack(Material.STONE));
        t.server.dispatchCommand(steve, "ic menu");
        t.click(steve, 13, ClickType.LEFT);
        // The click lands past the systems page, which the test takes as 27 slots, at a bottom
        // index of 10, the same number as the toggle. It must be cancelled while the system stays
        // enabled, so the plug-in must tell its own menu apart from the player's inventory by raw
        // slot.
        assertTrue(t.click(steve, 27 + 10, ClickType.LEFT).isCancelled());
        assertTrue(t.plugin.isSystemEnabled("global-limit-checks"));

        t.server.dispatchCommand(steve, "ic menu");
        t.click(steve, 15, ClickType.LEFT);
        // On the 54-slot item list, raw slot 54 is the first slot of the player's inventory. It
        // must not switch the menu, which the size check confirms.
        t.click(steve, 54, ClickType.LEFT);
        assertEquals(54, top(steve).getSize());
        // -999 is the slot Bukkit gives a click outside the window. It is tried on the item list
        // and again on the effects list.
        t.click(steve, -999, ClickType.LEFT);
        openSettings(t, steve);
        t.click(steve, 16, ClickType.LEFT);
        t.click(steve, -999, ClickType.LEFT);
        // A listener that throws is reported with a "Could not pass event" line, so its absence
        // shows none of these stray clicks threw.
        assertFalse(t.logged("Could not pass event"));
    }
}
