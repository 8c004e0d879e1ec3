/*
 * Checks that enabling ItemCap writes its default files and fills in a hand-written item entry. It
 * also checks that crafted counts survive a disable and reload, and that /ic and /ic version
 * answer on the console.
 */
package me.ItemCap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartAndCommandsTest {

    @TempDir
    File dir;

    @Test
    void startWritesDefaultsHealsItemsAndRestartKeepsCounts() throws Exception {
        File data = new File(dir, "plugins/ItemCap");
        // The entry uses lower-case elytra and gives only a limit. After start it must count as
        // limited and gain a per-player-limit of -1 under the same lower-case key.
        TestServer.write(dir, "LimitedItems.yml", "limited-items:\n  elytra:\n    limit: 3\n");
        TestServer t = new TestServer(dir);

        for (String f : new String[] {"config.yml", "ItemStatus.yml", "lang/en.yml"}) assertTrue(new File(data, f).exists(), f);
        assertTrue(t.plugin.isItemLimited(Material.ELYTRA));
        assertEquals(-1, t.file("LimitedItems.yml").getInt("limited-items.elytra.per-player-limit"));
        assertTrue(t.logged("Plugin was fully enabled."));

        t.plugin.markCrafted(Material.ELYTRA, 2, t.player("Steve", false));
        // restart disables the plug-in and loads it again on the same folder. The count can only
        // come back through ItemStatus.yml, where it is stored under the upper-case name ELYTRA.
        t.restart();
        assertEquals(2, t.plugin.getCrafted(Material.ELYTRA));
        assertEquals(2, t.file("ItemStatus.yml").getInt("crafted_counts.ELYTRA"));
    }

    @Test
    void helpAndVersion() throws Exception {
        TestServer t = new TestServer(dir);
        t.console("ic");
        assertTrue(t.consoleGot("/ic tag <player> <item> [amount]"));
        t.console("ic version");
        assertTrue(t.consoleGot("ItemCap version 1.0.0"));
        // Guards that "ic" with no arguments reached the plug-in's help and was not taken for an
        // unknown command.
        assertFalse(t.consoleGot("Unknown command"));
    }
}
