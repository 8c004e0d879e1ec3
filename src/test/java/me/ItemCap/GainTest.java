/*
 * Checks ways a limited item enters play. Crafting, pickup, smithing, enchanting, furnace output
 * and the anvil tag the item and raise its global count. Each is refused or cut back once the
 * global limit or the player's per-player limit would be passed. Inventory clicks, number keys and
 * drags that would give a player more tagged items than the per-player limit allows are refused
 * too. Tests build inventories and events by hand, fire them through the test server, and read
 * counts, messages, grids and items left on the ground.
 */
package me.ItemCap;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.inventory.SmithItemEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.SmithingInventory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GainTest {

    @TempDir
    File dir;

    /**
     * A workbench with a diamond sword result and 5 items in each of slots 1, 4 and 7, so each
     * craft shows as one item gone from each slot.
     */
    private static CraftingInventory bench(Player p) {
        CraftingInventory bench = new CraftingInventory(p, InventoryType.WORKBENCH);
        p.openInventory(bench);
        bench.setResult(new ItemStack(DIAMOND_SWORD));
        bench.setItem(1, new ItemStack(DIAMOND, 5));
        bench.setItem(4, new ItemStack(DIAMOND, 5));
        bench.setItem(7, new ItemStack(STICK, 5));
        return bench;
    }

    @Test
    void craftingTagsCountsConsumesAndIsCapped() throws Exception {
        TestServer t = TestServer.start(dir, "  DIAMOND_SWORD: {limit: 3, per-player-limit: 2}\n");
        Player steve = t.player("Steve", false), alex = t.player("Alex", false);
        CraftingInventory bench = bench(steve);
        t.fire(new PrepareItemCraftEvent(steve.getOpenInventory()));
        // Preparing the recipe already tags the result that is shown.
        assertTrue(t.plugin.isItemTagged(bench.getResult()));

        // The plugin cancels the shift-click and crafts by itself. Limit 3 would allow 3, but the
        // per-player limit caps Steve at 2. So 2 tagged swords reach his inventory, slot 4 drops
        // from 5 to 3, and the count becomes 2, broadcast as 3 - 2 = 1 left.
        assertTrue(t.fire(new CraftItemEvent(steve.getOpenInventory(), ClickType.SHIFT_LEFT)).isCancelled());
        assertEquals(2, t.plugin.countPlayerTaggedItems(steve, DIAMOND_SWORD));
        assertTrue(steve.getInventory().getItem(0).isSimilar(t.tagged(DIAMOND_SWORD, 1)));
        assertEquals(3, bench.getItem(4).getAmount());
        assertEquals(2, t.plugin.getCrafted(DIAMOND_SWORD));
        assertTrue(TestServer.got(alex, "Steve crafted 2 DIAMOND_SWORD! 1 left."));
        // A third sword would pass Steve's per-player limit of 2, so the craft is refused and the
        // grid stays at 3.
        t.fire(new CraftItemEvent(steve.getOpenInventory(), ClickType.LEFT));
        assertTrue(TestServer.got(steve, "Per-player limit: 2"));
        assertEquals(3, bench.getItem(4).getAmount());

        // Alex's inventory is full and one sword of global room is left. The shift-craft makes
        // just one, drops it tagged on the ground, and takes one stick, 5 to 4.
        CraftingInventory other = bench(alex);
        for (int i = 0; i < 36; i++) alex.getInventory().setItem(i, new ItemStack(STONE, 64));
        t.fire(new CraftItemEvent(alex.getOpenInventory(), ClickType.SHIFT_LEFT));
        assertEquals(List.of(t.tagged(DIAMOND_SWORD, 1)), alex.getWorld().getEntitiesByClass(Item.class).stream().map(Item::getItemStack).toList());
        assertEquals(4, other.getItem(7).getAmount());
        assertTrue(TestServer.got(steve, "Alex crafted the last DIAMOND_SWORD! None left."));
        // With 3 of 3 counted, the next craft is refused, and preparing the recipe again clears
        // the result.
        t.fire(new CraftItemEvent(alex.getOpenInventory(), ClickType.LEFT));
        assertTrue(TestServer.got(alex, "Alex, the limit for DIAMOND_SWORD has been reached."));
        t.fire(new PrepareItemCraftEvent(alex.getOpenInventory()));
        assertNull(other.getResult());
        assertEquals(3, t.plugin.getCrafted(DIAMOND_SWORD));
    }

    @Test
    void pickupTagsAndCountsTakesOnlyThePlayersShareAndStopsAtTheLimit() throws Exception {
        TestServer t = TestServer.start(dir, "  DIAMOND: {limit: 10, per-player-limit: 2}\n  ELYTRA: {limit: 10, per-player-limit: 2}\n  NETHER_STAR: {limit: 1}\n");
        Player p = t.player("Steve", false);
        World w = p.getWorld();
        Item star = w.dropItemNaturally(p.getLocation(), new ItemStack(NETHER_STAR));
        // The first star is picked up, tagged and counted as 1, which fills its limit, so the
        // second pickup is refused.
        assertFalse(t.fire(new EntityPickupItemEvent(p, star)).isCancelled());
        assertTrue(t.plugin.isItemTagged(star.getItemStack()));
        assertEquals(1, t.plugin.getCrafted(NETHER_STAR));
        Item second = w.dropItemNaturally(p.getLocation(), new ItemStack(NETHER_STAR));
        assertTrue(t.fire(new EntityPickupItemEvent(p, second)).isCancelled());
        assertTrue(TestServer.got(p, "the limit for NETHER_STAR has been reached"));

        Item diamonds = w.dropItemNaturally(p.getLocation(), new ItemStack(DIAMOND, 5));
        // Five diamonds meet a per-player limit of 2. The pickup is cancelled, 2 tagged diamonds
        // go to the player, and 3 stay on the ground.
        assertTrue(t.fire(new EntityPickupItemEvent(p, diamonds)).isCancelled());
        assertEquals(2, t.plugin.countPlayerTaggedItems(p, DIAMOND));
        assertEquals(3, diamonds.getItemStack().getAmount());
        assertEquals(2, t.plugin.getCrafted(DIAMOND));

        // room for one of the two allowed: only that one leaves the ground
        for (int i = 0; i < 35; i++) if (p.getInventory().getItem(i) == null) p.getInventory().setItem(i, new ItemStack(STONE, 64));
        // The fill loop stops before slot 35, and elytra do not stack, so exactly one of the three
        // can be taken: the ground stack drops to 2 and 1 is counted.
        Item wings = w.dropItemNaturally(p.getLocation(), new ItemStack(ELYTRA, 3));
        t.fire(new EntityPickupItemEvent(p, wings));
        assertEquals(2, wings.getItemStack().getAmount());
        assertEquals(1, t.plugin.getCrafted(ELYTRA));
    }

    @Test
    void pickupTakesAnUntaggedStackOnlyUpToTheGlobalRoom() throws Exception {
        TestServer t = TestServer.start(dir, "  EMERALD: {limit: 3}\n");
        Player p = t.player("Alex", false);
        Item emeralds = p.getWorld().dropItemNaturally(p.getLocation(), new ItemStack(EMERALD, 5));
        // With limit 3 and no per-player limit, 3 of the 5 emeralds are tagged and taken, and the
        // 2 left stay untagged. The count is saved to ItemStatus.yml, and only the global limit
        // message is sent.
        assertTrue(t.fire(new EntityPickupItemEvent(p, emeralds)).isCancelled());
        assertEquals(3, t.plugin.countPlayerTaggedItems(p, EMERALD));
        assertEquals(2, emeralds.getItemStack().getAmount());
        assertFalse(t.plugin.isItemTagged(emeralds.getItemStack()));
        assertEquals(3, t.file("ItemStatus.yml").getInt("crafted_counts.EMERALD"));
        assertTrue(TestServer.got(p, "Alex, the limit for EMERALD has been reached."));
        assertFalse(TestServer.got(p, "Per-player limit"));
    }

    @Test
    void perPlayerLimitRefusesClicksDragsAndNumberKeys() throws Exception {
        TestServer t = TestServer.start(dir, "  DIAMOND_SWORD: {limit: 5, per-player-limit: 1}\n");
        Player p = t.player("Steve", false);
        // Steve already holds the one sword his per-player limit allows, and the chest holds
        // another.
        p.getInventory().setItem(0, t.tagged(DIAMOND_SWORD, 1));
        Inventory chest = TestServer.inv(TestServer.block(p, 1, CHEST));
        chest.setItem(0, t.tagged(DIAMOND_SWORD, 1));
        InventoryView v = p.openInventory(chest);

        // Shift-clicking the chest's sword into his inventory is refused, while shift-clicking
        // from slot 27, on his own side, is allowed.
        assertTrue(t.click(p, 0, ClickType.SHIFT_LEFT).isCancelled());
        assertFalse(t.click(p, 27, ClickType.SHIFT_LEFT).isCancelled());
        // A number-key swap of chest slot 0 with hotbar slot 4 is refused as well.
        assertTrue(t.fire(new InventoryClickEvent(v, SlotType.CONTAINER, 0, ClickType.NUMBER_KEY, 4)).isCancelled());
        v.setCursor(t.tagged(DIAMOND_SWORD, 1));
        // Placing the cursor sword at view slot 36 and dragging it there are both refused, while
        // dragging into chest slot 1 is allowed. The refusals at 610, 612, 614 and 615 each send
        // the limit message, so it appears 4 times.
        assertTrue(t.click(p, 27 + 9, ClickType.LEFT).isCancelled());
        assertTrue(t.fire(new InventoryDragEvent(v, v.getCursor(), Map.of(27 + 9, v.getCursor()))).isCancelled());
        assertFalse(t.fire(new InventoryDragEvent(v, v.getCursor(), Map.of(1, v.getCursor()))).isCancelled());
        assertEquals(4, TestServer.count(p, "Per-player limit: 1"));

        // With slot 0 emptied there is room for exactly one, so a single sword can be placed.
        p.getInventory().setItem(0, null);
        assertFalse(t.click(p, 27 + 9, ClickType.LEFT).isCancelled());
        // room for one: a stack of two is refused
        v.setCursor(t.tagged(DIAMOND_SWORD, 2));
        assertTrue(t.click(p, 27 + 9, ClickType.LEFT).isCancelled());
        // A drag that puts one sword into each of two inventory slots adds 2 and is refused.
        assertTrue(t.fire(new InventoryDragEvent(v, v.getCursor(), Map.of(27 + 9, t.tagged(DIAMOND_SWORD, 1), 27 + 10, t.tagged(DIAMOND_SWORD, 1)))).isCancelled());
    }

    @Test
    void smithingEnchantingFurnaceAndAnvilTagCountAndStopAtTheLimit() throws Exception {
        TestServer t = TestServer.start(dir, "  DIAMOND_SWORD: {limit: 3}\n  NETHERITE_SWORD: {limit: 1}\n  IRON_INGOT: {limit: 9}\n");
        Player p = t.player("Steve", false);
        // Starting at 3 of 3 diamond swords counted shows which stations consume counted items and
        // which produce them.
        t.plugin.markCrafted(DIAMOND_SWORD, 3, p);

        SmithingInventory smith = new SmithingInventory(p);
        InventoryView sv = p.openInventory(smith);
        smith.setItem(1, t.tagged(DIAMOND_SWORD, 1));
        smith.setItem(2, new ItemStack(NETHERITE_INGOT));
        smith.setItem(3, new ItemStack(NETHERITE_SWORD));
        // Smithing uses up the tagged diamond sword, 3 to 2, and yields a tagged netherite sword
        // counted as 1 of 1, so a second smith is refused.
        assertFalse(t.fire(new SmithItemEvent(sv, ClickType.LEFT)).isCancelled());
        assertTrue(t.plugin.isItemTagged(smith.getResult()));
        assertEquals(1, t.plugin.getCrafted(NETHERITE_SWORD));
        assertEquals(2, t.plugin.getCrafted(DIAMOND_SWORD));
        assertTrue(t.fire(new SmithItemEvent(sv, ClickType.LEFT)).isCancelled());
        assertTrue(TestServer.got(p, "the limit for NETHERITE_SWORD has been reached"));

        ItemStack enchanted = new ItemStack(DIAMOND_SWORD);
        // Enchanting an untagged sword tags and counts it, 2 to 3, so the next enchant is refused.
        t.fire(new EnchantItemEvent(p, enchanted));
        assertTrue(t.plugin.isItemTagged(enchanted));
        assertEquals(3, t.plugin.getCrafted(DIAMOND_SWORD));
        assertTrue(t.fire(new EnchantItemEvent(p, new ItemStack(DIAMOND_SWORD))).isCancelled());

        Block furnace = p.getWorld().getBlockAt(2, 64, 2);
        furnace.setType(FURNACE);
        ItemStack ingots = new ItemStack(IRON_INGOT, 2);
        // Smelting tags the ingot stack, but the count waits for extraction, which adds its 2.
        t.fire(new FurnaceSmeltEvent(furnace, new ItemStack(RAW_IRON), ingots));
        assertTrue(t.plugin.isItemTagged(ingots));
        t.fire(new FurnaceExtractEvent(p, furnace, IRON_INGOT, 2));
        assertEquals(2, t.plugin.getCrafted(IRON_INGOT));

        Inventory anvil = t.server.createInventory(p, InventoryType.ANVIL);
        InventoryView av = p.openInventory(anvil);
        anvil.setItem(0, t.tagged(DIAMOND_SWORD, 1));
        anvil.setItem(1, t.tagged(DIAMOND_SWORD, 1));
        anvil.setItem(2, new ItemStack(DIAMOND_SWORD));
        // a click that takes nothing (too few levels) consumes nothing
        t.fire(new InventoryClickEvent(av, SlotType.RESULT, 2, ClickType.LEFT));
        // The result is judged a tick after the click. Both inputs are still present, so nothing
        // was used and the count stays 3.
        t.server.tick(1);
        assertEquals(3, t.plugin.getCrafted(DIAMOND_SWORD));
        // This time input slot 1 is emptied before the tick, so one tagged sword is gone: the
        // result is tagged and the count falls to 2.
        t.fire(new InventoryClickEvent(av, SlotType.RESULT, 2, ClickType.LEFT));
        anvil.setItem(1, null);
        t.server.tick(1);
        assertTrue(t.plugin.isItemTagged(anvil.getItem(2)));
        assertEquals(2, t.plugin.getCrafted(DIAMOND_SWORD));
        // With an untagged input and result, the click itself tags the result and counts a new
        // sword, 2 to 3.
        anvil.setItem(0, new ItemStack(DIAMOND_SWORD));
        anvil.setItem(2, new ItemStack(DIAMOND_SWORD));
        t.fire(new InventoryClickEvent(av, SlotType.RESULT, 2, ClickType.LEFT));
        assertTrue(t.plugin.isItemTagged(anvil.getItem(2)));
        assertEquals(3, t.plugin.getCrafted(DIAMOND_SWORD));
    }

    @Test
    void globalAndPerPlayerRoom() throws Exception {
        TestServer t = TestServer.start(dir, "  DIAMOND: {limit: 3, per-player-limit: 2}\n  EMERALD: {limit: -1}\n");
        Player p = t.player("Steve", false);
        // One of 3 diamonds is counted, leaving room for 2. EMERALD with limit -1 has no cap and
        // reports Integer.MAX_VALUE.
        t.plugin.markCrafted(DIAMOND, 1, p);
        assertTrue(t.plugin.isCraftingAllowed(DIAMOND, 2));
        assertFalse(t.plugin.isCraftingAllowed(DIAMOND, 3));
        assertEquals(2, t.plugin.getRemainingGlobalLimit(DIAMOND));
        assertTrue(t.plugin.isCraftingAllowed(EMERALD, 1000));
        assertEquals(Integer.MAX_VALUE, t.plugin.getRemainingGlobalLimit(EMERALD));

        // Only the one tagged diamond counts toward the per-player limit of 2, not the 5 untagged
        // ones. Adding 1 reaches 2 and is allowed, while adding 2 reaches 3 and exceeds it.
        // EMERALD has no per-player limit, so 99 passes.
        p.getInventory().addItem(t.tagged(DIAMOND, 1), new ItemStack(DIAMOND, 5));
        assertFalse(t.plugin.exceedsPerPlayerLimit(p, DIAMOND, 1));
        assertTrue(t.plugin.exceedsPerPlayerLimit(p, DIAMOND, 2));
        assertFalse(t.plugin.exceedsPerPlayerLimit(p, EMERALD, 99));
    }
}
