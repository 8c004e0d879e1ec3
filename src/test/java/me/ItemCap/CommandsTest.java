/*
 * Drives the ic command through a test server and checks its effects on the plugin's in-memory
 * state and on LimitedItems.yml and ItemStatus.yml. Each test writes YAML into a fresh temp
 * folder, either before the server starts or afterwards followed by a reload. It then sends
 * commands from the console or from players and matches the replies by text. The tests cover set,
 * reset, tag, reload with its confirm menu, the paged check menu, tab completion, and how effect
 * entries are read.
 */
package me.ItemCap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import me.ItemCap.Secundary.PotionEffectSpec;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {

    @TempDir
    File dir;

    @Test
    void setSavesLimitAndEffectAndRefusesBadInput() throws Exception {
        TestServer t = new TestServer(dir);
        // The material is typed in lower case and stored in upper case, and the effect is saved as
        // a map of type and amplifier in the item's effects list.
        t.console("ic set diamond_sword 2 speed 2");
        assertEquals(2, t.plugin.getLimit(Material.DIAMOND_SWORD));
        Map<?, ?> effect = t.file("LimitedItems.yml").getMapList("limited-items.DIAMOND_SWORD.effects").get(0);
        assertEquals(Map.of("type", "SPEED", "amplifier", 2), effect);
        assertEquals(2, t.file("LimitedItems.yml").getInt("limited-items.DIAMOND_SWORD.limit"));

        // Three refusals in turn: a non-numeric amount, an item the command will not accept, and
        // an unknown effect name, each with its own message.
        t.console("ic set elytra x");
        assertTrue(t.consoleGot("The amount must be a number."));
        t.console("ic set dirt 2");
        assertTrue(t.consoleGot("Invalid item or amount."));
        t.console("ic set elytra 1 flying 1");
        assertTrue(t.consoleGot("Invalid effect: flying"));

        // A player without ItemCap.set is refused and the limit stays 2; once the permission is
        // added, the same command sets 9.
        Player steve = t.player("Steve", false);
        t.server.dispatchCommand(steve, "ic set diamond_sword 9");
        assertTrue(TestServer.got(steve, "You do not have permission"));
        steve.addPermission("ItemCap.set");
        t.server.dispatchCommand(steve, "ic set diamond_sword 9");
        assertEquals(9, t.plugin.getLimit(Material.DIAMOND_SWORD));
    }

    @Test
    void resetZeroesCountsAndClearsLeaks() throws Exception {
        // Both items start limited at 5, with 2 and 3 counted, and elytra has a recorded leak, so
        // a reset of one item can be seen to leave trident alone.
        TestServer.write(dir, "LimitedItems.yml", "limited-items:\n  elytra: {limit: 5}\n  trident: {limit: 5}\n");
        TestServer.write(dir, "ItemStatus.yml", "crafted_counts: {ELYTRA: 2, TRIDENT: 3}\nleaks: {ELYTRA: '1, 2, 3'}\n");
        TestServer t = new TestServer(dir);
        // Resetting one item zeroes its count and removes its leak coordinates from memory and
        // from the file, while trident keeps 3.
        t.console("ic reset elytra");
        assertEquals(0, t.plugin.getCrafted(Material.ELYTRA));
        assertEquals(3, t.plugin.getCrafted(Material.TRIDENT));
        assertNull(t.plugin.getLeakedCoords(Material.ELYTRA));
        assertFalse(t.file("ItemStatus.yml").contains("leaks.ELYTRA"));
        t.console("ic reset all");
        // The -1 default separates a missing key from a stored zero, so reset all must write
        // TRIDENT: 0.
        assertEquals(0, t.file("ItemStatus.yml").getInt("crafted_counts.TRIDENT", -1));
        t.console("ic reset stone");
        assertTrue(t.consoleGot("Invalid item."));
    }

    @Test
    void tagTagsWithinGlobalAndPerPlayerRoom() throws Exception {
        // Global limit 5 and per-player limit 3, with ten untagged diamonds each, so each request
        // for 4 is cut to whichever room is smaller.
        TestServer.write(dir, "LimitedItems.yml", "limited-items:\n  diamond: {limit: 5, per-player-limit: 3}\n");
        TestServer t = new TestServer(dir);
        Player alex = t.player("Alex", false);
        Player bob = t.player("Bob", false);
        alex.getInventory().addItem(new ItemStack(Material.DIAMOND, 10));
        bob.getInventory().addItem(new ItemStack(Material.DIAMOND, 10));

        // Alex asks for 4 but may hold only 3, so 3 are tagged and the global count goes to 3.
        t.console("ic tag Alex diamond 4");
        assertEquals(3, t.plugin.countPlayerTaggedItems(alex, Material.DIAMOND));
        assertTrue(t.consoleGot("Tagged 3x DIAMOND for Alex."));
        assertTrue(TestServer.got(alex, "An admin manually tagged 3x DIAMOND"));
        // Bob may hold 3, but only 5 - 3 = 2 remain globally, so 2 are tagged and the count
        // reaches 5. Slot 0 keeps the other 8 untagged diamonds.
        t.console("ic tag Bob diamond 4");
        assertEquals(2, t.plugin.countPlayerTaggedItems(bob, Material.DIAMOND));
        assertEquals(5, t.plugin.getCrafted(Material.DIAMOND));
        assertEquals(8, bob.getInventory().getItem(0).getAmount());

        // An unknown player is reported even when the amount is left out.
        t.console("ic tag Nobody diamond");
        assertTrue(t.consoleGot("Player not found or offline."));
        t.console("ic tag Alex stone");
        assertTrue(t.consoleGot("That item is not limited."));
    }

    @Test
    void reloadFromConsoleAndThroughConfirmMenu() throws Exception {
        TestServer t = new TestServer(dir);
        File config = new File(dir, "plugins/ItemCap/config.yml");
        // Turning potion-effects off in config.yml shows that reload rereads config.yml as well as
        // LimitedItems.yml.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("potion-effects: true", "potion-effects: false"));
        TestServer.write(dir, "LimitedItems.yml", "limited-items:\n  trident: {limit: 2}\n");
        t.console("ic reload");
        assertTrue(t.plugin.isItemLimited(Material.TRIDENT));
        assertFalse(t.plugin.isSystemEnabled("potion-effects"));
        assertTrue(t.consoleGot("ItemCap reloaded."));

        // A player's reload opens a confirm menu instead of reloading at once. Slot 11 holds green
        // wool; clicking slot 15 leaves the new elytra entry unloaded, and clicking slot 11 loads
        // it.
        Player steve = t.player("Steve", true);
        TestServer.write(dir, "LimitedItems.yml", "limited-items:\n  elytra: {limit: 2}\n");
        t.server.dispatchCommand(steve, "ic reload");
        assertEquals(Material.GREEN_WOOL, steve.getOpenInventory().getTopInventory().getItem(11).getType());
        t.click(steve, 15, ClickType.LEFT);
        assertFalse(t.plugin.isItemLimited(Material.ELYTRA));
        t.server.dispatchCommand(steve, "ic reload");
        t.click(steve, 11, ClickType.LEFT);
        assertTrue(t.plugin.isItemLimited(Material.ELYTRA));
        assertTrue(TestServer.got(steve, "ItemCap reloaded."));
    }

    @Test
    void checkListsItemsAndPages() throws Exception {
        StringBuilder items = new StringBuilder("limited-items:\n");
        // Material.values()[1] to [46] each get limit 3 and per-player limit 2; 46 entries are
        // more than one page shows, so a second page exists.
        for (int i = 1; i <= 46; i++) items.append("  ").append(Material.values()[i]).append(": {limit: 3, per-player-limit: 2}\n");
        TestServer.write(dir, "LimitedItems.yml", items.toString());
        TestServer.write(dir, "ItemStatus.yml", "crafted_counts: {DIAMOND_SWORD: 1, ANVIL: 4}\nleaks: {DIAMOND_SWORD: '10, 64, 20'}\n");
        TestServer t = new TestServer(dir);
        Player steve = t.player("Steve", false);

        t.server.dispatchCommand(steve, "ic check");
        Inventory top = steve.getOpenInventory().getTopInventory();
        ItemStack sword = null;
        for (ItemStack s : top) if (s != null && s.getType() == Material.DIAMOND_SWORD) sword = s;
        // Lore lines are joined with |. The sword shows 3 - 1 = 2 available and its leak
        // coordinates exactly as stored.
        assertEquals("Collected: 1|Available: 2|Per-player limit: 2|Last leak: 10, 64, 20", TestServer.lore(sword));
        // With 4 counted against a limit of 3, the item in slot 0 must show 0 available rather
        // than a negative number.
        assertTrue(TestServer.lore(top.getItem(0)).contains("Available: 0"), "over-collected item shows none left");
        assertEquals(Material.ARROW, top.getItem(53).getType());

        // The arrow in slot 53 moves forward. On page two, slot 45 holds the back arrow and slot 1
        // is filler, because only one of the 46 items is left for that page. Going back shows the
        // forward arrow again.
        t.click(steve, 53, ClickType.LEFT);
        top = steve.getOpenInventory().getTopInventory();
        assertEquals(Material.ARROW, top.getItem(45).getType());
        assertEquals(Material.LIGHT_GRAY_STAINED_GLASS_PANE, top.getItem(1).getType());
        t.click(steve, 45, ClickType.LEFT);
        assertEquals(Material.ARROW, steve.getOpenInventory().getTopInventory().getItem(53).getType());

        // The check menu needs a player, so the console is refused.
        t.console("ic check");
        assertTrue(t.consoleGot("Only players can use this command."));
    }

    @Test
    void setKeepsTheItemsMenuSlot() throws Exception {
        // BEACON has a slot entry of 1 and is expected at menu index 0, so set must rewrite the
        // limit without dropping that entry.
        TestServer t = TestServer.start(dir, "  BEACON: {limit: 2, slot: 1}\n  ELYTRA: {limit: 2}\n");
        t.console("ic set beacon 3");
        Player steve = t.player("Steve", false);
        t.server.dispatchCommand(steve, "ic check");
        assertEquals(Material.BEACON, steve.getOpenInventory().getTopInventory().getItem(0).getType());
    }

    @Test
    void tabCompletesEachArgument() throws Exception {
        TestServer t = new TestServer(dir);
        t.console("ic set elytra 2");
        t.player("Alex", false);
        var cmd = t.server.getPluginCommand("ic");
        var console = t.server.getConsoleSender();
        // Completion filters on the typed prefix, so "re" matches only reload and reset.
        assertEquals(List.of("reload", "reset"), cmd.tabComplete(console, "ic", new String[] {"re"}));
        assertTrue(cmd.tabComplete(console, "ic", new String[] {"reset", ""}).containsAll(List.of("all", "diamond_sword")));
        // The word after tag lists online players, here only Alex.
        assertEquals(List.of("Alex"), cmd.tabComplete(console, "ic", new String[] {"tag", ""}));
        // Amount suggestions for set are the fixed 1, 3 and 10. After an amount come effect names,
        // and after an effect come amplifiers 0 to 3.
        assertEquals(List.of("1", "3", "10"), cmd.tabComplete(console, "ic", new String[] {"set", "elytra", ""}));
        // The item word after tag offers only limited items, and only elytra was set here.
        assertEquals(List.of("elytra"), cmd.tabComplete(console, "ic", new String[] {"tag", "Alex", ""}));
        assertTrue(cmd.tabComplete(console, "ic", new String[] {"set", "elytra", "1", ""}).contains("speed"));
        assertTrue(cmd.tabComplete(console, "ic", new String[] {"tag", "Alex", "elytra", ""}).contains("5"));
        assertEquals(List.of("0", "1", "2", "3"), cmd.tabComplete(console, "ic", new String[] {"set", "elytra", "1", "speed", ""}));
        // check takes no further words, so nothing is suggested.
        assertTrue(cmd.tabComplete(console, "ic", new String[] {"check", ""}).isEmpty());
    }

    @Test
    void loadConfigSkipsUnknownAndZeroEffectsAndMapsMinusOneToInfinite() throws Exception {
        // The server starts before the file is written, so the reload is what reads the three
        // effects.
        TestServer t = new TestServer(dir);
        TestServer.write(dir, "LimitedItems.yml", "limited-items:\n  elytra:\n    effects:\n"
                + "    - {type: FLYING, amplifier: 1}\n    - {type: SPEED, amplifier: 0}\n    - {type: HASTE, amplifier: -1}\n");
        t.console("ic reload");
        List<PotionEffectSpec> effects = t.plugin.getEffects(Material.ELYTRA);
        assertEquals(1, effects.size());
        assertEquals(PotionEffectType.HASTE, effects.get(0).getType());
        assertEquals(Integer.MAX_VALUE, effects.get(0).getAmplifier());
        assertTrue(t.logged("Unknown effect type 'FLYING' for item ELYTRA"));
    }
}
