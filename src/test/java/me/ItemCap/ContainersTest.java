/*
 * Checks that containers let limited items through only when they are tagged. Hoppers, dispensers
 * and chests refuse untagged limited items. The ender chest refuses items whose settings block it,
 * even inside a shulker box or bundle, unless the player has the bypass permission. Each test
 * starts a server with a short item list, fires events or clicks through the test server, and
 * reads isCancelled.
 */
package me.ItemCap;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.bukkit.block.Block;
import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContainersTest {

    @TempDir
    File dir;

    @Test
    void hoppersAndDispensersPassOnlyTaggedLimitedItems() throws Exception {
        TestServer t = TestServer.start(dir, "  DIAMOND: {limit: 5}\n");
        Player p = t.player("Steve", false);
        Inventory hopper = TestServer.inv(TestServer.block(p, 1, HOPPER)), chest = TestServer.inv(TestServer.block(p, 2, CHEST));
        Block dispenser = TestServer.block(p, 3, DISPENSER);
        ItemStack raw = new ItemStack(DIAMOND), tagged = t.tagged(DIAMOND, 1);

        // The untagged diamond is stopped and the tagged one passes, while stone, which is not
        // limited, passes too. Hopper pickups and dispensing follow the same rule.
        assertTrue(t.fire(new InventoryMoveItemEvent(hopper, raw, chest)).isCancelled());
        assertFalse(t.fire(new InventoryMoveItemEvent(hopper, tagged, chest)).isCancelled());
        assertFalse(t.fire(new InventoryMoveItemEvent(hopper, new ItemStack(STONE), chest)).isCancelled());
        assertTrue(t.fire(new InventoryPickupItemEvent(hopper, p.getWorld().dropItemNaturally(p.getLocation(), raw))).isCancelled());
        assertFalse(t.fire(new InventoryPickupItemEvent(hopper, p.getWorld().dropItemNaturally(p.getLocation(), tagged))).isCancelled());
        assertTrue(t.fire(new BlockDispenseEvent(dispenser, raw)).isCancelled());
        assertFalse(t.fire(new BlockDispenseEvent(dispenser, tagged)).isCancelled());
    }

    @Test
    void enderChestRefusesBlockedItemsAlsoInShulkersAndBundlesUnlessBypassed() throws Exception {
        TestServer t = TestServer.start(dir, "  ELYTRA: {limit: 5, block-ender: true}\n  NETHER_STAR: {limit: 5}\n");
        Player p = t.player("Steve", false);
        InventoryView v = p.openInventory(p.getEnderChest());
        ItemStack bundle = new ItemStack(BUNDLE);
        BundleMeta bm = (BundleMeta) bundle.getItemMeta();
        bm.addItem(t.tagged(NETHER_STAR, 1));
        bundle.setItemMeta(bm);
        v.setCursor(bundle);
        // The star is limited but not yet blocked for the ender chest, so a bundle holding a
        // tagged star goes in.
        assertFalse(t.click(p, 0, ClickType.LEFT).isCancelled());

        Player admin = t.player("Admin", true);
        // Clicking slot 10 of the item settings menu turns on ender blocking for the star, as the
        // refused bundle and the later message show.
        t.plugin.getItemSettingsGUI().open(admin, NETHER_STAR);
        t.click(admin, 10, ClickType.LEFT);
        assertTrue(t.click(p, 0, ClickType.LEFT).isCancelled());

        ItemStack box = new ItemStack(SHULKER_BOX);
        BlockStateMeta sm = (BlockStateMeta) box.getItemMeta();
        ((ShulkerBox) sm.getBlockState()).getInventory().setItem(3, t.tagged(ELYTRA, 1));
        box.setItemMeta(sm);
        v.setCursor(box);
        // The tagged elytra in the shulker's slot 3 is found, so the whole box is refused.
        assertTrue(t.click(p, 0, ClickType.LEFT).isCancelled());
        v.setCursor(null);
        p.getInventory().setItem(0, t.tagged(ELYTRA, 1));
        // Shift-clicking the player's own tagged elytra into the ender chest is refused as well,
        // and each refusal names its item.
        assertTrue(t.click(p, 27, ClickType.SHIFT_LEFT).isCancelled());
        assertTrue(TestServer.got(p, "You cannot put NETHER_STAR into an ender chest."));
        assertTrue(TestServer.got(p, "You cannot put ELYTRA into an ender chest."));

        // With ItemCap.bypass.ender, the same shift-click goes through.
        p.addPermission("ItemCap.bypass.ender");
        assertFalse(t.click(p, 27, ClickType.SHIFT_LEFT).isCancelled());
    }

    @Test
    void untaggedLimitedItemsCannotBeMovedInAChest() throws Exception {
        TestServer t = TestServer.start(dir, "  DIAMOND: {limit: 5}\n");
        Player p = t.player("Steve", false);
        Inventory chest = TestServer.inv(TestServer.block(p, 1, CHEST));
        chest.setItem(0, new ItemStack(DIAMOND, 3));
        chest.setItem(1, t.tagged(DIAMOND, 1));
        InventoryView v = p.openInventory(chest);

        // Slot 0 holds untagged diamonds and cannot be picked up, while slot 1 holds a tagged one
        // and can. An untagged diamond on the cursor cannot be placed in slot 2. The two refusals
        // send the message once each.
        assertTrue(t.click(p, 0, ClickType.LEFT).isCancelled());
        assertFalse(t.click(p, 1, ClickType.LEFT).isCancelled());
        v.setCursor(new ItemStack(DIAMOND));
        assertTrue(t.click(p, 2, ClickType.LEFT).isCancelled());
        assertEquals(2, TestServer.count(p, "This item is not tagged as limited."));
    }
}
