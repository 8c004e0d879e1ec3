/*
 * Tracks containers that hold limited, tagged items and, after a delay set per material,
 * broadcasts a randomized area around them to the whole server. Click events, hopper, dropper and
 * dispenser moves, and shulker placements all call startChestTimer. It stores an expiry in
 * chestTimers, schedules one leak task per location and material in activeTasks, and rewrites the
 * chests section of the status file. When a task fires, it re-reads the container and broadcasts
 * only if a limited tagged item is still inside. Timers that have not expired are rebuilt from the
 * file at construction.
 */
package me.ItemCap.Secundary;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import me.ItemCap.ItemCap;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Container;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.ShulkerBox;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;

public class ChestTracker implements Listener {

    private final ItemCap plugin;

    // location -> (material -> expiry time ms)
    private final Map<Location, Map<Material, Long>> chestTimers = new HashMap<>();
    /**
     * Pending leak tasks keyed by getTaskKey, so a new timer for the same location and material
     * can cancel the previous one.
     */
    private final Map<String, BukkitRunnable> activeTasks = new HashMap<>();
    /**
     * Shared with the plugin; saveToFile replaces its chests section from chestTimers each time
     * and writes it to statusFile.
     */
    private final YamlConfiguration statusConfig;
    private final File statusFile;

    private final Random random = new Random();

    /**
     * Loads persisted timers at once, so the plugin's status file and config must already be
     * available when this is constructed.
     */
    public ChestTracker(ItemCap plugin) {
        this.plugin = plugin;
        this.statusFile = plugin.getItemStatusFile();
        this.statusConfig = plugin.getItemStatusConfig();
        loadPersistedData();
    }

    // ================= LOADING =================

    private void loadPersistedData() {

        // With the leak timer system off nothing is restored, and any later saveToFile rewrites
        // the chests section from the empty map, dropping the stored entries.
        if (!plugin.isSystemEnabled("chest-leak-timer")) return;

        if (!statusConfig.contains("chests")) return;

        for (String locKey : statusConfig.getConfigurationSection("chests").getKeys(false)) {

            // Keys have the form world_x_y_z; an unloaded or unknown world gives a null world and
            // the entry is skipped.
            Location loc = parseLocation(locKey);
            if (loc.getWorld() == null) continue;
            ConfigurationSection chestSec = statusConfig.getConfigurationSection("chests." + locKey);

            for (String matName : chestSec.getKeys(false)) {

                try {
                    // Stored names are upper-cased before lookup; an unknown name throws
                    // IllegalArgumentException and only that material is skipped.
                    Material mat = Material.valueOf(matName.toUpperCase());
                    long expiry = chestSec.getLong(matName + ".expiry");

                    // Expired timers are neither restored nor broadcast, and because saving
                    // rewrites from memory they disappear from the file on the next save.
                    if (System.currentTimeMillis() < expiry) {
                        chestTimers.computeIfAbsent(loc, k -> new HashMap<>()).put(mat, expiry);
                        scheduleLeakCheck(loc, mat, expiry);
                    }

                } catch (IllegalArgumentException ex) {
                    plugin.getLogger().warning(() -> "Invalid material in chest: " + matName);
                }
            }
        }
    }

    private void scheduleLeakCheck(Location loc, Material mat, long expiry) {

        // Cancelling first keeps at most one pending task per location and material, so restarting
        // a timer resets it instead of adding a second broadcast.
        cancelLeakTask(loc, mat);

        // Converts the remaining milliseconds to ticks at 50 ms per tick after adding 999 ms, with
        // a floor of one tick; 10,000 ms left gives 10,999 / 50 = 219 ticks, and an expiry already
        // 5,000 ms past gives -80, raised to 1.
        long delayTicks = Math.max(1L,
                (expiry - System.currentTimeMillis() + 999) / 50L);

        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {

                // The container is re-read when the task runs, so items taken out in the meantime
                // prevent the broadcast even if the timer was never cancelled.
                Inventory inv = getContainerInventory(loc);
                if (inv == null || !hasLimitedItems(inv)) {

                    plugin.debug(() -> "[DEBUG] Leak skipped for " + locToString(loc) + " (no limited items)");

                    // Clears the in-memory expiry so the save that follows drops it from the file.
                    Map<Material, Long> timersAtLoc = chestTimers.get(loc);
                    if (timersAtLoc != null) {
                        timersAtLoc.remove(mat);
                        if (timersAtLoc.isEmpty()) chestTimers.remove(loc);
                    }

                    saveToFile();
                    return;
                }

                // The broadcast happens only when a limited tagged item is still present at the
                // moment the task fires.
                broadcastLeak(loc, mat);

                Map<Material, Long> timersAtLoc = chestTimers.get(loc);
                if (timersAtLoc != null) {
                    timersAtLoc.remove(mat);
                    if (timersAtLoc.isEmpty()) chestTimers.remove(loc);
                }

                // Removes its own entry so a later cancelLeakTask for this pair finds nothing to
                // cancel.
                activeTasks.remove(getTaskKey(loc, mat));
                saveToFile();
            }
        };

        task.runTaskLater(plugin, delayTicks);
        // Registered under the same key that cancelLeakTask and the run method use.
        activeTasks.put(getTaskKey(loc, mat), task);

        plugin.debug(() -> "[DEBUG] Chest timer started for " + mat + " at " + locToString(loc));
    }

    private void cancelLeakTask(Location loc, Material mat) {
        BukkitRunnable task = activeTasks.remove(getTaskKey(loc, mat));
        if (task != null) {
            task.cancel();
            plugin.debug(() -> "[DEBUG] Timer cancelled for " + mat + " at " + locToString(loc));
        }
    }

    /**
     * Location.toString includes the world and coordinates, so each location and material pair
     * gets its own key.
     */
    private String getTaskKey(Location loc, Material mat) {
        return loc.toString() + "|" + mat.name();
    }

    private Inventory getContainerInventory(Location loc) {

        // Returns null for an unloaded world or when the block is no longer a container, which the
        // leak task treats as having no limited items.
        if (loc.getWorld() == null) return null;

        var state = loc.getBlock().getState();
        if (state instanceof Container c) return c.getInventory();

        return null;
    }

    private boolean hasLimitedItems(Inventory inv) {
        // Only stacks that are both limited and tagged count; one match is enough.
        for (ItemStack item : inv.getContents()) {
            if (item != null && plugin.isItemLimited(item.getType()) && plugin.isItemTagged(item))
                return true;
        }
        return false;
    }

    private void broadcastLeak(Location loc, Material mat) {

        // Picks one chunk from the 3x3 grid centred on the container's chunk, then a random block
        // column inside it, and reports a 48-block square around that point; for chunk X 10,
        // nextInt(3) = 2 gives chunk 11, blocks 176 to 191, and a block X of 180 gives the range
        // 156 to 204.
        int gridSize = 3;
        int chunkX = loc.getChunk().getX() + (random.nextInt(gridSize) - 1);
        int chunkZ = loc.getChunk().getZ() + (random.nextInt(gridSize) - 1);

        int blockX = chunkX * 16 + random.nextInt(16);
        int blockZ = chunkZ * 16 + random.nextInt(16);

        String coords = String.format("%d(x) %d(z) to %d(x) %d(z)",
                blockX - 24, blockZ - 24, blockX + 24, blockZ + 24);

        // The %item_name% and %coords% placeholders become the material's enum name and the
        // coordinate range, and & colour codes are translated before the message goes to the whole
        // server.
        String msgTemplate = plugin.getConfig().getString("messages.chest-leak");
        msgTemplate = msgTemplate
                .replace("%item_name%", mat.name())
                .replace("%coords%", coords);

        Bukkit.getServer().sendMessage(
                ComponentUtil.comp(
                        ChatColor.translateAlternateColorCodes('&', msgTemplate)
                )
        );

        // The plugin keeps the broadcast range per material; a click that empties the container of
        // limited items clears it again.
        plugin.setLeakedCoords(mat, coords);

        plugin.debug(() -> "[DEBUG] Leak broadcasted for " + mat + " at " + locToString(loc));
    }

    private String locToString(Location loc) {
        return loc.getWorld().getName() + " (" + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ() + ")";
    }

    /**
     * Double chests report a DoubleChest holder rather than a Container, so both are accepted.
     */
    private boolean isContainerInventory(Inventory inventory) {
        return inventory.getHolder() instanceof Container
                || inventory.getHolder() instanceof DoubleChest;
    }

    // A double chest is tracked at its left side
    private Location getContainerLocation(Inventory inventory) {
        // Both halves of a double chest map to the left half's location, so they share one set of
        // timers.
        if (inventory.getHolder() instanceof DoubleChest dc)
            return ((Container) dc.getLeftSide()).getLocation();
        return ((Container) inventory.getHolder()).getLocation();
    }

    // ================= INVENTORY CLICK =================

    @EventHandler(ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent e) {

        // Only clicks made by players are handled.
        if (!(e.getWhoClicked() instanceof Player player)) return;

        // ===== HOTBAR SWAP (number keys) =====
        if (e.getClick().isKeyboardClick()) {

            // A keyboard click that is not a number key reports -1, which returns from the whole
            // handler, so the container checks below are skipped too.
            int hotbar = e.getHotbarButton();
            if (hotbar < 0) return;

            ItemStack swapItem = player.getInventory().getItem(hotbar);
            ItemStack current = e.getCurrentItem();

            // Inventory -> Hotbar
            if (current != null && plugin.isItemLimited(current.getType()) && plugin.isItemTagged(current)) {

                int limit = plugin.getOptions(current.getType()).getPerPlayerLimit();

                // Both swap directions use the same check: the click is cancelled with the
                // per-player limit message when the plugin reports that this stack's amount would
                // exceed the limit.
                if (plugin.exceedsPerPlayerLimit(player, current.getType(), current.getAmount())) {

                    e.setCancelled(true);

                    player.sendMessage(
                            ChatColor.RED +
                                    plugin.tr("gui.limiter.per-player-limit") +
                                    limit
                    );
                    return;
                }
            }

            // Hotbar -> Inventory
            if (swapItem != null && plugin.isItemLimited(swapItem.getType()) && plugin.isItemTagged(swapItem)) {

                int limit = plugin.getOptions(swapItem.getType()).getPerPlayerLimit();

                if (plugin.exceedsPerPlayerLimit(player, swapItem.getType(), swapItem.getAmount())) {

                    e.setCancelled(true);

                    player.sendMessage(
                            ChatColor.RED +
                                    plugin.tr("gui.limiter.per-player-limit") +
                                    limit
                    );
                    return;
                }
            }
        }

        // ===== ITEMCAP GUI ITEMS =====
        if (e.getCurrentItem() != null && e.getCurrentItem().getItemMeta() != null) {

            // Items carrying the plugin's GUI marker byte are ignored here.
            NamespacedKey guiKey = plugin.getGuiItemKey();

            if (guiKey != null &&
                    e.getCurrentItem().getItemMeta()
                            .getPersistentDataContainer()
                            .has(guiKey, PersistentDataType.BYTE)) {

                return;
            }
        }

        if (e.getInventory() == null) return;

        InventoryType type = e.getInventory().getType();

        // Only chest-like inventories are tracked; ender chests are only checked for blocked items
        // and never get leak timers.
        if (type != InventoryType.CHEST &&
                type != InventoryType.BARREL &&
                type != InventoryType.SHULKER_BOX &&
                type != InventoryType.ENDER_CHEST)
            return;

        if (type == InventoryType.ENDER_CHEST) {

            if (plugin.isSystemEnabled("ender-chest-block")) {
                handleEnderChestProtection(e, player);
            }

            return;
        }

        // Container-type inventories whose holder is neither a container nor a double chest are
        // ignored.
        if (!isContainerInventory(e.getInventory())) return;

        Inventory inv = e.getInventory();
        Location loc = getContainerLocation(inv);

        ItemStack cursor = e.getCursor();
        ItemStack current = e.getCurrentItem();
        ItemStack hotbarItem = null;

        if (e.getClick().isKeyboardClick()) {
            int hb = e.getHotbarButton();
            // The bound check keeps the hotbar lookup inside the player's inventory.
            if (hb >= 0 && hb < player.getInventory().getSize()) {
                hotbarItem = player.getInventory().getItem(hb);
            }
        }

        // ITEM PLACED
        if (cursor != null && e.getClickedInventory() == inv &&
                plugin.isItemLimited(cursor.getType()) &&
                plugin.isItemTagged(cursor)) {

            // Placing a tagged limited cursor stack into the container starts or restarts that
            // material's timer.
            startChestTimer(loc, cursor.getType());
            return;
        }

        if (e.isShiftClick() && e.getClickedInventory() != inv &&
                current != null &&
                plugin.isItemLimited(current.getType()) &&
                plugin.isItemTagged(current)) {

            // Shift-clicking from the player's side moves the item into the container.
            startChestTimer(loc, current.getType());
            return;
        }

        if (e.getClick().isKeyboardClick() && e.getClickedInventory() == inv &&
                hotbarItem != null &&
                plugin.isItemLimited(hotbarItem.getType()) &&
                plugin.isItemTagged(hotbarItem)) {

            // A number key over a container slot moves the hotbar item into it.
            startChestTimer(loc, hotbarItem.getType());
            return;
        }

        if (current != null &&
                plugin.isItemLimited(current.getType()) &&
                plugin.isItemTagged(current)) {

            Material mat = current.getType();

            // The click takes the item out only after this event, so the chest is looked at one tick later
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (!hasLimitedItems(inv)) {

                    // Reached only once the container holds no limited tagged item at all; this
                    // material's broadcast coordinates, expiry and task are then cleared and the
                    // file rewritten.
                    plugin.clearLeakedCoords(mat);

                    Map<Material, Long> timers = chestTimers.get(loc);
                    if (timers != null) {
                        timers.remove(mat);
                        if (timers.isEmpty()) chestTimers.remove(loc);
                    }

                    cancelLeakTask(loc, mat);
                    saveToFile();
                }
            });
        }
    }

    /**
     * Checks the cursor, the clicked item and, for number keys, the hotbar item. The first stack
     * for which plugin.findLimitedInside names a material set to block ender chests cancels the
     * click, unless the player has ItemCap.bypass.ender.
     */
    private void handleEnderChestProtection(InventoryClickEvent e, Player player) {

        ItemStack[] items = {
                e.getCursor(),
                e.getCurrentItem(),
                e.getClick().isKeyboardClick()
                        ? player.getInventory().getItem(e.getHotbarButton())
                        : null
        };

        for (ItemStack i : items) {

            Material limited = plugin.findLimitedInside(i);

            if (limited != null &&
                    plugin.getOptions(limited).isBlockEnder() &&
                    !player.hasPermission("ItemCap.bypass.ender")) {

                e.setCancelled(true);

                // The message is optional; with no messages.ender-blocked set, the click is still
                // cancelled, just without a message.
                String msg = plugin.getConfig().getString("messages.ender-blocked");

                if (msg != null) {
                    player.sendMessage(
                            ChatColor.translateAlternateColorCodes(
                                    '&',
                                    msg.replace("%item_name%", limited.name())
                            )
                    );
                }

                return;
            }
        }
    }

    // ================= START CHEST TIMER =================

    private void startChestTimer(Location loc, Material material) {

        if (!plugin.isSystemEnabled("chest-leak-timer")) return;

        long timerMs = plugin.getOptions(material).getChestTimerMillis();

        // A negative timer means no leak is scheduled and nothing is recorded; zero still
        // schedules one, which fires about 19 ticks later because of the 999 ms added in
        // scheduleLeakCheck.
        if (timerMs < 0) {
            plugin.debug(() -> "[DEBUG] Timer is infinite for " + material + ", not scheduling leak.");
            return;
        }

        long leakTimestamp = System.currentTimeMillis() + timerMs;

        // Overwrites any earlier expiry for this material, so each new insertion pushes the leak
        // further out.
        chestTimers.computeIfAbsent(loc, k -> new HashMap<>()).put(material, leakTimestamp);

        scheduleLeakCheck(loc, material, leakTimestamp);

        // Saved on every start so that loadPersistedData can restore it after a restart.
        saveToFile();

    }

    @EventHandler
    public void onInventoryMove(InventoryMoveItemEvent e) {

        if (!plugin.isSystemEnabled("chest-leak-timer")) return;
        // Only moves into a container or double chest count.
        if (!isContainerInventory(e.getDestination())) return;

        // Only hoppers, droppers and dispensers count as automatic sources
        if (e.getSource().getType() != InventoryType.HOPPER
                && e.getSource().getType() != InventoryType.DROPPER
                && e.getSource().getType() != InventoryType.DISPENSER) {
            return;
        }

        ItemStack item = e.getItem();

        if (!plugin.isItemLimited(item.getType()) || !plugin.isItemTagged(item)) return;

        Location loc = getContainerLocation(e.getDestination());

        startChestTimer(loc, item.getType());
    }

    @EventHandler
    public void onShulkerPlace(BlockPlaceEvent e) {

        if (!plugin.isSystemEnabled("chest-leak-timer")) return;

        // Only a placed shulker box whose state already holds items is checked; the first limited
        // tagged stack starts a single timer and the remaining stacks are not looked at.
        if (!(e.getBlockPlaced().getState() instanceof ShulkerBox shulker)) return;

        for (ItemStack item : shulker.getInventory()) {
            if (item != null && plugin.isItemLimited(item.getType()) && plugin.isItemTagged(item)) {
                startChestTimer(shulker.getLocation(), item.getType());
                break;
            }
        }
    }

    // ================= RESUME TIMERS =================

    public void resumeTimer(Location loc, Material material, long leakTimestamp) {
        // Unlike startChestTimer, this neither checks whether the system is enabled nor saves; the
        // caller supplies the expiry.
        chestTimers.computeIfAbsent(loc, k -> new HashMap<>()).put(material, leakTimestamp);
        scheduleLeakCheck(loc, material, leakTimestamp);
    }

    // ================= SAVE TO FILE =================

    public void saveToFile() {

        // Clear old chest data
        statusConfig.set("chests", null);

        // Writes each location and material as chests.<world_x_y_z>.<MATERIAL>.expiry, the layout
        // loadPersistedData reads back.
        for (Map.Entry<Location, Map<Material, Long>> entry : chestTimers.entrySet()) {

            Location loc = entry.getKey();
            String locKey = locationToString(loc);

            for (var matEntry : entry.getValue().entrySet()) {
                statusConfig.set("chests." + locKey + "." + matEntry.getKey().name() + ".expiry",
                        matEntry.getValue());
            }
        }

        try {
            statusConfig.save(statusFile);
        } catch (IOException e) {
            // A failed write is only logged; the in-memory timers stay as they are.
            plugin.getLogger().severe("Failed to save ItemStatus.yml");
        }
    }

    private String locationToString(Location loc) {
        // Inverse of parseLocation; the world name comes first, so it may itself contain
        // underscores.
        return loc.getWorld().getName() + "_" + loc.getBlockX() + "_" + loc.getBlockY() + "_" + loc.getBlockZ();
    }

    public Location parseLocation(String key) {
        // For world_nether_10_64_-5 the parts are world, nether, 10, 64 and -5, giving world
        // world_nether at 10, 64, -5.
        String[] parts = key.split("_");
        int n = parts.length;
        // World names may contain underscores; the last three parts are the coordinates
        String worldName = String.join("_", Arrays.copyOf(parts, n - 3));
        return new Location(
                Bukkit.getWorld(worldName),
                Integer.parseInt(parts[n - 3]),
                Integer.parseInt(parts[n - 2]),
                Integer.parseInt(parts[n - 1])
        );
    }
}
