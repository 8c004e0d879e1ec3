/*
 * Checks which ways of losing a tagged limited item lower its global count and broadcast the loss.
 * These cover deaths, clear commands, item entity removal, the vanishing curse, explosions, fire,
 * furnaces, and a periodic sweep for items below the world. Every test starts with DIAMOND_BLOCK
 * limited to 20 and 20 already counted, so lost reads each loss as one step down.
 */
package me.ItemCap;

import static org.bukkit.event.entity.EntityRemoveEvent.Cause.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.FurnaceBurnEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DestructionTest {

    private static final Material GEM = Material.DIAMOND_BLOCK;

    @TempDir
    File dir;

    /**
     * With the count equal to the limit, every recorded loss shows at once as 19, 18 and so on.
     */
    private TestServer start() throws Exception {
        TestServer.write(dir, "LimitedItems.yml", "limited-items:\n  DIAMOND_BLOCK:\n    limit: 20\n");
        TestServer.write(dir, "ItemStatus.yml", "crafted_counts:\n  DIAMOND_BLOCK: 20\n");
        return new TestServer(dir);
    }

    // after n losses the count is 20 - n and the last loss was broadcast with n left
    private static void lost(TestServer t, int n) {
        assertEquals(20 - n, t.plugin.getCrafted(GEM));
        assertTrue(t.consoleGot("A DIAMOND_BLOCK was destroyed. " + n + " left."), "loss " + n);
    }

    @Test
    void itemsLostByPlayersAndEntitiesCountAsDestroyed() throws Exception {
        TestServer t = start();
        Player p = t.player("Steve", false);
        ItemStack gem = t.tagged(GEM, 1);
        p.getInventory().addItem(gem);

        // The one tagged block Steve holds is also the one drop, so nothing is lost and the count
        // stays 20.
        t.fire(new PlayerDeathEvent(p, new ArrayList<>(List.of(gem.clone()))));
        assertEquals(20, t.plugin.getCrafted(GEM));
        // two stacks of one, one drop: the other stack was destroyed
        p.getInventory().setItem(1, gem.clone());
        t.fire(new PlayerDeathEvent(p, new ArrayList<>(List.of(gem.clone()))));
        lost(t, 1);
        p.getInventory().setItem(1, null);
        t.player("Alex", false);
        // Neither /clearlag nor /clear without the clear permission counts as a loss.
        for (String cmd : List.of("/clear", "/clearlag")) t.fire(new PlayerCommandPreprocessEvent(p, cmd));
        p.addPermission("minecraft.command.clear");
        // Clearing Alex, who holds no tagged blocks, takes nothing from the count; only Steve
        // clearing himself loses his one block.
        t.fire(new PlayerCommandPreprocessEvent(p, "/clear Alex"));
        assertEquals(19, t.plugin.getCrafted(GEM));
        t.fire(new PlayerCommandPreprocessEvent(p, "/clear"));
        lost(t, 2);

        Item entity = p.getWorld().dropItemNaturally(p.getLocation(), gem);
        // Unloading, pickup, merging and changing dimension keep the item in play, so only
        // despawning counts.
        for (EntityRemoveEvent.Cause kept : List.of(UNLOAD, PICKUP, MERGE, CHANGED_DIMENSION)) t.fire(new EntityRemoveEvent(entity, kept));
        assertEquals(18, t.plugin.getCrafted(GEM));
        t.fire(new EntityRemoveEvent(entity, EntityRemoveEvent.Cause.DESPAWN));
        lost(t, 3);

        ItemStack cursed = gem.clone();
        ItemMeta meta = cursed.getItemMeta();
        meta.addEnchant(Enchantment.VANISHING_CURSE, 1, true);
        cursed.setItemMeta(meta);
        List<ItemStack> drops = new ArrayList<>(List.of(cursed, gem));
        // Of the two drops, the cursed one is taken out of the list and counted, and the plain one
        // stays.
        t.fire(new EntityDeathEvent(new LivingEntity(p.getLocation()), drops));
        lost(t, 4);
        assertEquals(List.of(gem), drops);
    }

    @Test
    void placedBlocksBlownUpOrBurntAndFurnaceUseCountAsDestroyed() throws Exception {
        TestServer t = start();
        Player p = t.player("Steve", false);
        World w = p.getWorld();
        Block a = w.getBlockAt(1, 64, 0), b = w.getBlockAt(2, 64, 0), c = w.getBlockAt(3, 64, 0), plain = w.getBlockAt(4, 64, 0);
        // Tagged blocks are placed at a, b and c and an untagged one at plain, so the explosions
        // below can show that only placed tagged blocks count.
        for (Block x : List.of(a, b, c)) t.fire(new BlockPlaceEvent(x, t.tagged(GEM, 1), p));
        t.fire(new BlockPlaceEvent(plain, new ItemStack(GEM), p));

        // The explosion takes a and plain, but only a counts.
        t.fire(new BlockExplodeEvent(plain, List.of(a, plain)));
        lost(t, 1);
        t.fire(new EntityExplodeEvent(new TNTPrimed(plain.getLocation()), List.of(b)));
        lost(t, 2);
        // Burning c twice counts as one loss.
        t.fire(new BlockBurnEvent(c));
        t.fire(new BlockBurnEvent(c));
        lost(t, 3);

        Block furnace = w.getBlockAt(9, 64, 0);
        // one item of the tagged stack is burnt or smelted at a time
        t.fire(new FurnaceBurnEvent(furnace, t.tagged(GEM, 3)));
        lost(t, 4);
        t.fire(new FurnaceSmeltEvent(furnace, t.tagged(GEM, 3), new ItemStack(Material.IRON_INGOT)));
        lost(t, 5);
    }

    @Test
    void placedTaggedBlockGivesTheItemBackWhenBrokenOrPrimed() throws Exception {
        TestServer t = start();
        Player p = t.player("Steve", false);
        World w = p.getWorld();
        Block block = w.getBlockAt(5, 64, 5), tnt = w.getBlockAt(6, 64, 5);
        t.fire(new BlockPlaceEvent(block, t.tagged(GEM, 2), p));

        // Breaking the placed tagged block suppresses the normal drop and drops one tagged block
        // instead. A second break at the same spot drops normally.
        assertFalse(t.fire(new BlockBreakEvent(block, p)).isDropItems());
        assertTrue(t.fire(new BlockBreakEvent(block, p)).isDropItems());
        assertEquals(List.of(t.tagged(GEM, 1)), w.getEntitiesByClass(Item.class).stream().map(Item::getItemStack).toList());

        // Priming placed tagged TNT drops the tagged TNT item back, and none of these steps
        // changes the DIAMOND_BLOCK count.
        tnt.setType(Material.TNT);
        t.fire(new BlockPlaceEvent(tnt, t.tagged(Material.TNT, 1), p));
        t.fire(new EntitySpawnEvent(w.spawn(tnt.getLocation(), TNTPrimed.class)));
        assertEquals(t.tagged(Material.TNT, 1), w.getEntitiesByClass(Item.class).get(1).getItemStack());
        assertEquals(20, t.plugin.getCrafted(GEM));
    }

    @Test
    void despawnGuardRemovesTaggedItemsFallenOutOfTheWorld() throws Exception {
        TestServer t = start();
        World w = t.server.getWorld("world");
        // One tagged item is dropped below the world and one above ground. After 600 ticks only
        // the fallen one is removed and counted.
        Item fallen = w.dropItemNaturally(new Location(w, 0, -10, 0), t.tagged(GEM, 1));
        Item resting = w.dropItemNaturally(new Location(w, 0, 60, 0), t.tagged(GEM, 1));

        t.server.tick(600);
        assertTrue(fallen.isDead());
        assertFalse(resting.isDead());
        assertEquals(List.of(resting), w.getEntitiesByClass(Item.class));
        lost(t, 1);
    }
}
