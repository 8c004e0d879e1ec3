/*
 * Runs a Paper plugin that caps how many tagged copies of chosen materials may exist, both
 * server-wide and per player. loadConfig reads LimitedItems.yml into in-memory maps of caps,
 * per-item options and GUI placement, while ItemStatus.yml holds crafted counts and leaked
 * coordinates. markCrafted and markDestroyed move the counts and broadcast configured messages.
 * GUIs call startChatEdit, and the player's next chat line is passed to handleChatEdit on the
 * server thread, which writes the YAML and rebuilds the maps. Repeating tasks run the despawn
 * guard, item potion effects and leak cleanup, and onEnable must set up the data files before
 * anything reads them.
 */
package me.ItemCap;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.ItemCap.Commands.ItemCapCommand;
import me.ItemCap.Commands.ItemCapTabCompleter;
import me.ItemCap.GUIs.AdminGUI.AdminEditGUI;
import me.ItemCap.GUIs.AdminGUI.AdminMenuGUI;
import me.ItemCap.GUIs.AdminGUI.EffectMenuGUI;
import me.ItemCap.GUIs.AdminGUI.ItemSettingsGUI;
import me.ItemCap.GUIs.AdminGUI.SystemsGUI;
import me.ItemCap.GUIs.ConfirmGUI;
import me.ItemCap.GUIs.GUIManager;
import me.ItemCap.GUIs.LimiterGUI;
import me.ItemCap.GUIs.SlotPlacement;
import me.ItemCap.Secundary.ChestTracker;
import me.ItemCap.Secundary.ComponentUtil;
import me.ItemCap.Secundary.ItemOptions;
import me.ItemCap.Secundary.LeakRecord;
import me.ItemCap.Secundary.PotionEffectSpec;
import me.ItemCap.Secundary.UpdateChecker;
import me.ItemCap.lang.Translations;
import me.ItemCap.libs.faststats.ErrorTracker;
import me.ItemCap.libs.faststats.metric.MetricFactory;
import me.ItemCap.libs.faststats.bukkit.FastStatsContext;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.block.ShulkerBox;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class ItemCap extends JavaPlugin {

    /**
     * Shared static tracker that every catch block in this class reports to; it is also handed to
     * the FastStats context so those errors are submitted with the metrics.
     */
    public static final ErrorTracker ERROR_TRACKER = ErrorTracker.contextAware();
    /**
     * Global cap per material, taken from each entry's limit field; -1 means unlimited. Holding a
     * key is what makes a material limited for isItemLimited.
     */
    private final Map<Material, Integer> limitedItems = new HashMap<>();
    /**
     * Running count per material of tagged copies in circulation. markCrafted raises it,
     * markDestroyed lowers it (never below 0), and saveCraftCounts writes it under crafted_counts
     * in ItemStatus.yml after each change.
     */
    private final Map<Material, Integer> craftedCounts = new HashMap<>();
    /**
     * Parsed per-material settings (ender block, chest timer in ms, slot, page, per-player cap,
     * effects). Rebuilt from scratch by loadConfig and replaced entry by entry by setItemLimit and
     * setOptions.
     */
    private final Map<Material, ItemOptions> itemOptions = new HashMap<>();
    public LimiterGUI getLimiterGUI() { return limiterGUI; }

    /**
     * Key of the integer marker that isItemTagged checks and tagAsLimited writes into an item's
     * persistent data container. It is built in the field initializer, so it exists before
     * onEnable runs.
     */
    private final NamespacedKey limitedItemKey = new NamespacedKey(this, "limited-item");
    /**
     * Last reported coordinates per material, each stamped with the time it was recorded so
     * cleanupExpiredLeaks can age it out. Mirrored under leaks.<MATERIAL> in ItemStatus.yml.
     */
    private final Map<Material, LeakRecord> leakedCoordsMap = new HashMap<>();
    /**
     * GUI slot and page per material, filled alongside itemOptions by loadConfig and read through
     * getGuiItemInfo.
     */
    private final Map<Material, SlotPlacement> guiItemInfos = new HashMap<>();

    /**
     * One open chat-driven edit: the material it targets, which field the next chat line sets,
     * and, for add-effect, an effect already chosen in a menu. When that effect is null, the
     * effect name is read from the chat line itself.
     */
    private static class PendingEdit {
        final Material material;
        final String actionType; // e.g. "limit", "chest-timer", "add-effect", "per-player-limit", "tag-player"
        final String effectName; // for "add-effect", null to ask via chat

        PendingEdit(Material material, String actionType, String effectName) {
            this.material = material;
            this.actionType = actionType;
            this.effectName = effectName;
        }
    }

    /**
     * Keyed by player UUID, so each player has at most one open edit and a new startChatEdit
     * replaces the old one. It is concurrent because the async chat thread reads and removes
     * entries while the server thread adds them.
     */
    private final Map<UUID, PendingEdit> pendingEdits = new ConcurrentHashMap<>();


    /**
     * LimitedItems.yml, the per-item settings file; loadConfig, setItemLimit, setChestTimerRaw,
     * setBlockEnder and removeItemLimit all save through this pair.
     */
    private File limitedItemsFile;
    private YamlConfiguration limitedItemsConfig;

    /**
     * ItemStatus.yml, holding crafted_counts and leaks; its config object is shared with other
     * classes through the getters below.
     */
    private File itemStatusFile;
    private YamlConfiguration itemStatusConfig;

    /**
     * Read from options.debug in LimitedItems.yml on every loadConfig; debug() logs nothing while
     * it is false.
     */
    private boolean debugEnabled = false;
    private LimiterGUI limiterGUI;
    private AdminEditGUI adminEditGUI;
    private ItemSettingsGUI itemSettingsGUI;
    private EffectMenuGUI effectMenu;
    private AdminMenuGUI adminMenuGUI;
    private SystemsGUI systemsGUI;

    private ConfirmGUI confirmGUI;

    private GUIManager guiManager;

    private Translations translations;

    private NamespacedKey guiItemKey;
    /**
     * Built in onEnable under the name limited_item and returned by getLimitedItemKey;
     * isItemTagged and tagAsLimited use limitedItemKey, which has a different name.
     */
    private NamespacedKey LIMITED_ITEM_KEY;

    private UpdateChecker updateChecker;

    /**
     * Age in milliseconds after which a leak record is dropped, parsed from CoordLeaksDeletion
     * (default 1d, i.e. 86,400,000 ms); a negative value turns cleanup off.
     */
    private long leakDeletionTime;


    // FastStats
    private FastStatsContext faststatsContext;

    // getters
    public NamespacedKey getGuiItemKey() {
        return guiItemKey;
    }
    public NamespacedKey getLimitedItemKey() {
        return LIMITED_ITEM_KEY;
    }


    /**
     * Startup order matters: the default config.yml is written first, then both data files are
     * opened, and only then can loadConfig and loadLeakedCoords read them. The listeners, command,
     * timers and metrics that depend on those maps are registered afterwards.
     */
    @Override
    public void onEnable() {

        checkServerCompatibility();

        saveDefaultConfig();

        setupDataFiles();
        loadConfig();
        loadLeakedCoords();

        // Parsed after the data files load so the hourly cleanup task scheduled below has a value;
        // a missing key falls back to one day.
        this.leakDeletionTime = parseDuration(getConfig().getString("CoordLeaksDeletion", "1d"));

        // Translations init
        String lang = getConfig().getString("language", "en");
        // Translations must be loaded before any prompt is sent, since tr() delegates to this
        // object for every chat-edit message.
        this.translations = new Translations(this, lang);
        this.translations.load();

        // Checks for updates in the background; the join listener below only notifies players if
        // the checker exists.
        this.updateChecker = new UpdateChecker(this);
        this.updateChecker.checkAsync();

        // start GUI objects
        limiterGUI = new LimiterGUI(this);
        // Each GUI gets this plugin instance so it can read the caps and options maps and start
        // chat edits; reloadPlugin recreates these same objects.
        adminEditGUI = new AdminEditGUI(this);
        itemSettingsGUI = new ItemSettingsGUI(this);
        effectMenu = new EffectMenuGUI(this);
        adminMenuGUI = new AdminMenuGUI(this);
        systemsGUI = new SystemsGUI(this);
        confirmGUI = new ConfirmGUI(this);

        // Created after the GUIs above and registered as a listener below.
        guiManager = new GUIManager(this);

        // Namespaced keys
        this.LIMITED_ITEM_KEY = new NamespacedKey(this, "limited_item");
        // Marks stacks that belong to a GUI rather than to a player, exposed through
        // getGuiItemKey.
        this.guiItemKey = new NamespacedKey(this, "gui-item");

        // Initialize ChestTracker
        ChestTracker chestTracker = new ChestTracker(this);

        // Register listeners
        getServer().getPluginManager().registerEvents(new ItemListener(this), this);
        // The chest tracker and the GUI manager each listen for their own events; of the GUIs,
        // only the limiter is registered here directly.
        getServer().getPluginManager().registerEvents(chestTracker, this);
        getServer().getPluginManager().registerEvents(guiManager, this);
        getServer().getPluginManager().registerEvents(limiterGUI, this);
        // Sends the update notice to each joining player when a newer version was found.
        getServer().getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onPlayerJoin(PlayerJoinEvent event) {
                if (updateChecker != null) updateChecker.notifyIfOutdated(event.getPlayer());
            }
        }, this);

        // Captures the chat reply that completes a pending edit. It fires on the async chat
        // thread, so it only touches the concurrent map and defers all Bukkit and YAML work to the
        // server thread.
        getServer().getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onAsyncChat(AsyncChatEvent ev) {
                UUID id = ev.getPlayer().getUniqueId();
                // Players without an open edit chat normally; only the edit owner's message is
                // swallowed.
                if (!pendingEdits.containsKey(id)) return;
                // Cancelling keeps the reply (for example a number or an effect name) out of
                // public chat.
                ev.setCancelled(true);

                // Removed before scheduling, so exactly one message completes the edit and a
                // second message goes to chat as usual.
                PendingEdit edit = pendingEdits.remove(id);
                final Player pl = ev.getPlayer();
                // The chat component is flattened to plain text so handleChatEdit can parse
                // numbers and names without formatting.
                final String msg = PlainTextComponentSerializer.plainText().serialize(ev.message());

                // run on server thread
                Bukkit.getScheduler().runTask(ItemCap.this, () -> {
                    // parse and apply
                    handleChatEdit(pl, edit, msg);
                });
            }
        }, this);

        // Register command
        getCommand("ItemCap").setExecutor(new ItemCapCommand(this));
        // Both executor and completer are bound to the ItemCap command entry; getCommand returns
        // null if that command is not declared in the plugin descriptor.
        getCommand("ItemCap").setTabCompleter(new ItemCapTabCompleter(this));

        // Despawn guard
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            // Despawn guard, first run after 600 ticks and then every 600 ticks (30 seconds at 20
            // ticks per second). It does nothing when systems.despawn-guard is false, and
            // isSystemEnabled defaults to true when the key is absent.
            if (!isSystemEnabled("despawn-guard")) return;
            for (World world : Bukkit.getWorlds()) {
                for (Item itemEntity : world.getEntitiesByClass(Item.class)) {
                    ItemStack stack = itemEntity.getItemStack();
                    if (itemEntity.isDead()) continue;
                    // Items alive longer than 6000 ticks (five minutes at 20 ticks per second) are
                    // skipped by this pass.
                    if (itemEntity.getTicksLived() > 6000) continue;
                    if (stack == null) continue;
                    // Only tagged stacks of a limited material count, so untagged copies of the
                    // same material are left alone.
                    if (!isItemLimited(stack.getType()) || !isItemTagged(stack)) continue;
                    // A tagged item below Y -5 is treated as lost: its amount is taken off the
                    // crafted count (which may broadcast a destroyed message) and the entity is
                    // removed so it cannot be counted twice.
                    if (itemEntity.getLocation().getY() < -5) {
                        markDestroyed(stack);
                        itemEntity.remove();
                    }
                }
            }
        }, 600L, 600L);

        // Automatic cleanup CoordLeaks
        Bukkit.getScheduler().runTaskTimer(this, () -> cleanupExpiredLeaks(), 20L * 60, 20L * 60 * 60);

        // effects
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            // Every 20 ticks (once a second), each online player gets the effects configured for
            // every tagged limited item in their inventory; systems.potion-effects set to false
            // stops this.
            if (!isSystemEnabled("potion-effects")) return;

            for (Player player : Bukkit.getOnlinePlayers()) {
                for (ItemStack item : player.getInventory().getContents()) {
                    if (item == null) continue;
                    Material type = item.getType();
                    if (!isItemLimited(type) || !isItemTagged(item)) continue;

                    ItemOptions options = getOptions(type);
                    // getOptions never returns null, since it supplies a default with an empty
                    // effect list, so in practice items without options simply loop over nothing.
                    if (options == null) continue;

                    for (PotionEffectSpec spec : options.getEffects()) {
                        // Each application lasts 400 ticks (20 seconds), well beyond the
                        // one-second repeat, so the effect never lapses while the item is held.
                        int durationTicks = 400; // 20s
                        PotionEffect current = player.getPotionEffect(spec.getType());

                        // Effects with more than 240 ticks (12 seconds) left are not reapplied.
                        // For example a 400-tick effect gets refreshed only after about eight
                        // runs, when 240 or fewer ticks remain, which keeps the icon from
                        // flickering every second.
                        boolean hasLongEffect = (current != null &&
                                current.getDuration() > 0 &&
                                current.getDuration() > 240);

                        if (!hasLongEffect) {
                            // Config amplifiers start at 1 while Bukkit amplifiers start at 0, so
                            // a configured 2 becomes Bukkit amplifier 1 (level II); Math.max keeps
                            // it at 0 or above. The effect is ambient and has particles hidden.
                            player.addPotionEffect(new PotionEffect(
                                    spec.getType(),
                                    durationTicks,
                                    Math.max(0, spec.getAmplifier() - 1),
                                    true,
                                    false
                            ));
                        }
                    }
                }
            }
        }, 20L, 20L);



        // FastStats integration (metrics)
        this.faststatsContext = new FastStatsContext.MetricsContextBuilder(
                this,
                "YOUR_FASTSTATS_TOKEN"
        )
                .errorTrackerService(ERROR_TRACKER)
                .metrics(builder -> builder
                        .addMetric(MetricFactory.number("limited_items_configured", limitedItems::size))
                        .addMetric(MetricFactory.number("crafted_total", () -> craftedCounts.values().stream().mapToInt(Integer::intValue).sum()))
                        .addMetric(MetricFactory.stringArray("enabled_systems", this::getEnabledSystems))
                        .create()
                )
                .create();

        // Metrics start only after the maps are loaded, since the configured-items count, crafted
        // total and enabled-systems suppliers read them whenever a report is collected.
        faststatsContext.ready();

        getLogger().info("[ItemCap] Plugin was fully enabled.");
    }

    @Override
    public void onDisable() {
        // Tasks are cancelled first so no timer changes the counts while they are written.
        Bukkit.getScheduler().cancelTasks(this);
        // Counts are written on every change already; this final save covers the current state at
        // shutdown.
        saveCraftCounts();

        // shutdown faststats context
        if (faststatsContext != null) faststatsContext.shutdown();
    }

    /**
     * Drops the leak record from memory only; the leaks entry in ItemStatus.yml is not touched
     * here.
     */
    public void clearLeakedCoords(Material item) {
        leakedCoordsMap.remove(item);
    }

    // === Data init ===
    private void setupDataFiles() {
        // LimitedItems.yml is copied from the plugin jar on first run, so it starts with the
        // bundled contents, while ItemStatus.yml below is created empty.
        limitedItemsFile = new File(getDataFolder(), "LimitedItems.yml");
        if (!limitedItemsFile.exists()) {
            saveResource("LimitedItems.yml", false);
        }
        limitedItemsConfig = YamlConfiguration.loadConfiguration(limitedItemsFile);

        itemStatusFile = new File(getDataFolder(), "ItemStatus.yml");
        if (!itemStatusFile.exists()) {
            try {
                // If creation fails, the error is logged and tracked, and loadConfiguration below
                // still yields an empty config object.
                itemStatusFile.createNewFile();
            } catch (IOException e) {
                getLogger().severe(() -> "Failed to create ItemStatus.yml: " + e.getMessage());
                ERROR_TRACKER.trackError(e);
            }
        }
        itemStatusConfig = YamlConfiguration.loadConfiguration(itemStatusFile);
    }

    /**
     * Exposes the status file and config together so other classes can write to the same YAML
     * object and save it.
     */
    public File getItemStatusFile() {
        return itemStatusFile;
    }

    public YamlConfiguration getItemStatusConfig() {
        return itemStatusConfig;
    }



    /**
     * An item counts as tagged only if its meta holds an INTEGER under limitedItemKey; the stored
     * value itself is not checked, and null or meta-less items are never tagged.
     */
    public boolean isItemTagged(ItemStack item) {
        return item != null
                && item.hasItemMeta()
                && item.getItemMeta().getPersistentDataContainer()
                .has(limitedItemKey, PersistentDataType.INTEGER);
    }

    /**
     * Returns early for null, AIR and already tagged items, so the lore marker is added only once.
     * Items whose meta is null are also left unchanged.
     */
    public void tagAsLimited(ItemStack item) {
        if (item == null || item.getType() == Material.AIR || isItemTagged(item)) return;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;

        // The value 1 is just a presence marker; isItemTagged checks only that the key exists with
        // INTEGER type.
        meta.getPersistentDataContainer().set(limitedItemKey, PersistentDataType.INTEGER, 1);

        List<String> lore;
        if (meta.hasLore()) {
            // Existing lore is turned into strings through ComponentUtil so the marker can be
            // compared as text, then turned back into components below.
            lore = ComponentUtil.plainLore(meta.lore());
        } else {
            lore = new ArrayList<>();
        }
        String tag = ChatColor.LIGHT_PURPLE + "[LIMITED]";
        // This check avoids a second marker when an item already carries the lore line but not the
        // data key.
        if (!lore.contains(tag)) {
            lore.add(tag);
        }
        meta.lore(ComponentUtil.compLore(lore));
        // The edited meta must be set back on the stack, or neither the key nor the lore would
        // stick.
        item.setItemMeta(meta);

        if (debugEnabled) debug(() -> "Tagged item: " + item.getType());
    }



    // === Coord Leaks ===
    private void loadLeakedCoords() {
        // Reads leaks.<MATERIAL> entries into memory. Every loaded record is stamped with the
        // current time, so a leak read from disk ages from server start, not from when it was
        // first recorded.
        if (!itemStatusConfig.contains("leaks")) return;
        ConfigurationSection section = itemStatusConfig.getConfigurationSection("leaks");
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            try {
                // Unknown material names throw IllegalArgumentException and are skipped silently.
                Material mat = Material.valueOf(key);
                String coords = section.getString(key);
                if (coords != null) {
                    leakedCoordsMap.put(mat, new LeakRecord(coords, System.currentTimeMillis()));
                }
            } catch (IllegalArgumentException ignored) {}
        }
    }



    // === Config ===
    public void loadConfig() {
        // Rereads LimitedItems.yml from disk and rebuilds all three item maps from empty, so
        // entries removed from the file also disappear from memory. It ends by reloading crafted
        // counts, and every edit method that saves the file then calls this to refresh its state.
        limitedItemsConfig = YamlConfiguration.loadConfiguration(limitedItemsFile);
        limitedItems.clear();
        guiItemInfos.clear();
        itemOptions.clear();

        debugEnabled = limitedItemsConfig.getBoolean("options.debug", false);

        ConfigurationSection itemsSection = limitedItemsConfig.getConfigurationSection("limited-items");
        if (itemsSection != null) {
            for (String key : itemsSection.getKeys(false)) {
                try {
                    // Keys are uppercased before lookup, so "diamond_sword" and "DIAMOND_SWORD"
                    // resolve to the same material; unknown names land in the catch at the end of
                    // the loop.
                    Material mat = Material.valueOf(key.toUpperCase());

                    ConfigurationSection itemSection = itemsSection.getConfigurationSection(key);
                    // A key whose value is not a section, such as a bare scalar, is replaced by an
                    // empty section that the defaults below then fill.
                    if (itemSection == null) itemSection = itemsSection.createSection(key);
                    boolean needSave = false;
                    // Missing fields are filled with defaults (limit 1, per-player -1, block-ender
                    // false, chest-timer -1, slot and page auto), and needSave triggers one file
                    // save per repaired item.
                    if (!itemSection.contains("limit"))            { itemSection.set("limit", 1); needSave = true; }
                    if (!itemSection.contains("per-player-limit"))   { itemSection.set("per-player-limit", -1); needSave = true; }
                    if (!itemSection.contains("block-ender"))    { itemSection.set("block-ender", false); needSave = true; }
                    if (!itemSection.contains("chest-timer"))    { itemSection.set("chest-timer", -1); needSave = true; }
                    if (!itemSection.contains("slot"))           { itemSection.set("slot", "auto");   needSave = true; }
                    if (!itemSection.contains("page"))           { itemSection.set("page", "auto");   needSave = true; }
                    int limit = itemSection.getInt("limit", 1);
                    limitedItems.put(mat, limit);
                    boolean blockEnder = itemSection.getBoolean("block-ender", false);
                    // Read as a string so both numbers like -1 and forms like "2h30m" reach
                    // parseDuration.
                    String chestTimer = itemSection.getString("chest-timer", "-1");

                    // === Effects parsing ===
                    List<PotionEffectSpec> effects = new ArrayList<>();
                    // Each effect entry is a map with type and amplifier. Non-map entries and
                    // those without a type are skipped, and unknown type names are logged and
                    // skipped.
                    if (itemSection.isList("effects")) {
                        try {
                            List<?> raw = itemSection.getMapList("effects");
                            for (Object o : raw) {
                                if (!(o instanceof Map<?, ?> m)) continue;

                                Object typeObj = m.get("type");
                                Object ampObj  = m.get("amplifier");

                                if (typeObj == null) continue;

                                String typeName = String.valueOf(typeObj).toUpperCase(Locale.ROOT);

                                // Effect names are looked up in the minecraft namespace in
                                // lowercase, so "SPEED" resolves through the key minecraft:speed.
                                NamespacedKey eKey = NamespacedKey.minecraft(typeName.toLowerCase(Locale.ROOT));
                                PotionEffectType pot = Registry.EFFECT.get(eKey);
                                if (pot == null) {
                                    getLogger().warning(() -> "[ItemCap] Unknown effect type '" + typeName + "' for item " + mat.name());
                                    continue;
                                }

                                int amplifier = 0;
                                if (ampObj != null) {
                                    try {
                                        // A non-numeric amplifier falls back to 0, which the check
                                        // below then drops.
                                        amplifier = Integer.parseInt(String.valueOf(ampObj));
                                    } catch (NumberFormatException ignored) {
                                        amplifier = 0;
                                    }
                                }

                                // -1 = infinite, mapped to Integer.MAX_VALUE
                                if (amplifier == -1) amplifier = Integer.MAX_VALUE;
                                // 0 = invalid, skipped
                                else if (amplifier == 0) continue;

                                // The amplifier kept here uses config numbering (1 = level I); the
                                // effects task subtracts 1 when applying it.
                                effects.add(new PotionEffectSpec(pot, amplifier));
                            }
                        } catch (Exception ex) {
                            getLogger().warning(() -> "[ItemCap] Failed to parse effects for " + mat.name() + ": " + ex.getMessage());
                            ERROR_TRACKER.trackError(ex);
                        }
                    }

                    // GUI slot & page
                    int slotIndex;
                    if (itemSection.isInt("slot")) {
                        // The config slot is 1-based: slot 1 becomes index 0 and 45 becomes 44.
                        // Anything outside 1 to 45, or a non-integer such as "auto", gives -1,
                        // meaning automatic placement.
                        slotIndex = itemSection.getInt("slot") - 1;
                        if (slotIndex < 0 || slotIndex >= 45) slotIndex = -1;
                    } else {
                        slotIndex = -1;
                    }
                    // Also 1-based: page 3 becomes index 2, page 0 or negative clamps to 0, and
                    // "auto" maps to the first page.
                    int pageIndex = itemSection.isInt("page") ? Math.max(0, itemSection.getInt("page", 1) - 1) : 0;
                    int perPlayerLimit = itemSection.getInt("per-player-limit", -1);

                    itemOptions.put(mat, new ItemOptions(
                            blockEnder,
                            parseDuration(chestTimer),
                            slotIndex,
                            pageIndex,
                            perPlayerLimit,
                            effects
                    ));

                    guiItemInfos.put(mat, new SlotPlacement(mat, slotIndex, pageIndex));
                    if (needSave) {
                        try {
                            // The whole file is saved each time an item needed repair, so several
                            // repaired items cause several saves in one load.
                            limitedItemsConfig.save(limitedItemsFile);
                            getLogger().info(() -> "[ItemCap] Repaired missing fields for item: " + mat.name());
                        } catch (IOException ioe) {
                            getLogger().severe(() -> "Failed to save LimitedItems.yml while healing: " + ioe.getMessage());
                            ERROR_TRACKER.trackError(ioe);
                        }
                    }


                } catch (IllegalArgumentException e) {
                    getLogger().warning(() -> "Invalid material in config: " + key);
                }
            }
        }

        // Reloading the item config also resets crafted counts to what ItemStatus.yml holds.
        loadCraftCounts();
    }



    // === Utils ===
    public long parseDuration(String input) {
        if (input == null || input.trim().isEmpty() || input.equalsIgnoreCase("-1")) return -1;
        if (input.equalsIgnoreCase("0")) return 0;

        long total = 0;
        // Units are matched case-insensitively and in any order; text between pairs is ignored,
        // and a bare number without a unit contributes nothing.
        Matcher matcher = Pattern.compile("(\\d+)([wdhms])").matcher(input.toLowerCase(Locale.ROOT));

        while (matcher.find()) {
            long value = Long.parseLong(matcher.group(1));
            switch (matcher.group(2)) {
                // value is a long, so each product is computed in long arithmetic and large counts
                // of weeks do not overflow int.
                case "w" -> total += value * 7 * 24 * 60 * 60 * 1000;
                case "d" -> total += value * 24 * 60 * 60 * 1000;
                case "h" -> total += value * 60 * 60 * 1000;
                case "m" -> total += value * 60 * 1000;
                case "s" -> total += value * 1000;
            }
        }

        // Input with no valid pair, for example "abc" or "10", sums to 0 and logs this warning
        // before returning 0.
        if (total == 0) getLogger().warning(() -> "Parsed duration '" + input + "' is 0 ms. Did you mistype the format?");
        return total;
    }

    /**
     * Formats milliseconds as compact text, the reverse of parseDuration except that weeks come
     * out as days. For example 93,600,000 gives 93,600 seconds, which is 1 day and 7,200 seconds,
     * so "1d2h". Zero-valued parts are omitted, and anything under one second yields an empty
     * string.
     */
    public String formatDuration(long millis) {
        if (millis < 0) return "Disabled";
        if (millis == 0) return "0s";
        long seconds = millis / 1000;
        long days = seconds / 86400;
        seconds %= 86400;
        long hours = seconds / 3600;
        seconds %= 3600;
        long minutes = seconds / 60;
        seconds %= 60;

        StringBuilder sb = new StringBuilder();
        if (days > 0) sb.append(days).append("d");
        if (hours > 0) sb.append(hours).append("h");
        if (minutes > 0) sb.append(minutes).append("m");
        if (seconds > 0) sb.append(seconds).append("s");
        return sb.toString();
    }

    public boolean isItemLimited(Material mat) {
        return limitedItems.containsKey(mat);
    }

    /**
     * Returns the map's live key view, so it reflects later caps added or removed.
     */
    public Set<Material> getLimitedItems() {
        return limitedItems.keySet();
    }

    /**
     * Materials without stored placement get automatic slot -1 on page 0; that fallback object is
     * not stored.
     */
    public SlotPlacement getGuiItemInfo(Material mat) {
        return guiItemInfos.getOrDefault(mat, new SlotPlacement(mat, -1, 0));
    }

    /**
     * Unlimited or unconfigured materials always pass. Otherwise, with limit 3 and 2 crafted, an
     * amount of 1 gives 3 <= 3 and passes, while an amount of 2 gives 4 and is refused.
     */
    public boolean isCraftingAllowed(Material mat, int amount) {
        if (!limitedItems.containsKey(mat)) return true;
        int limit = limitedItems.get(mat);
        if (limit == -1) return true;
        int crafted = craftedCounts.getOrDefault(mat, 0);
        return (crafted + amount) <= limit;
    }

    /**
     * The default built for unknown materials (no ender block, no timer, auto slot, page 0, no
     * per-player cap, empty effects) is not stored, so changes to it are lost unless passed to
     * setOptions.
     */
    public ItemOptions getOptions(Material mat) {
        return itemOptions.getOrDefault(mat, new ItemOptions(false, -1L, -1, 0, -1, new ArrayList<>()));
    }

    public void setOptions(Material mat, ItemOptions options) {
        itemOptions.put(mat, options);
    }

    public List<PotionEffectSpec> getEffects(Material mat) {
        return getOptions(mat).getEffects();
    }

    /**
     * Appends to the options' own effect list and stores the options, which keeps a freshly built
     * default; this updates memory only, and handleChatEdit persists through setItemLimit
     * afterwards.
     */
    public void addEffectToItem(Material mat, PotionEffectSpec spec) {
        ItemOptions opt = getOptions(mat);
        opt.getEffects().add(spec);
        setOptions(mat, opt);
        String effectName = spec.getType().getKey().getKey().toUpperCase(Locale.ROOT);
        getLogger().info(() -> "Effect " + effectName + " added to " + mat.name());
    }

    /**
     * Matches by the effect key's name, ignoring case, so "speed" removes every SPEED entry;
     * nothing is written to disk here.
     */
    public void removeEffect(Material mat, String effectName) {
        ItemOptions opt = getOptions(mat);
        opt.getEffects().removeIf(e -> e.getType().getKey().getKey().equalsIgnoreCase(effectName));
        setOptions(mat, getOptions(mat));
    }

    /**
     * Writes the flag straight into LimitedItems.yml, creating the section if needed, then reloads
     * so itemOptions picks up the new value.
     */
    public void setBlockEnder(Material item, boolean value) {
        String path = "limited-items." + item.name();
        ConfigurationSection section = limitedItemsConfig.getConfigurationSection(path);
        if (section == null) section = limitedItemsConfig.createSection(path);

        section.set("block-ender", value);
        try {
            limitedItemsConfig.save(limitedItemsFile);
        } catch (IOException e) {
            getLogger().severe(() -> "Failed to save LimitedItems.yml: " + e.getMessage());
            ERROR_TRACKER.trackError(e);
        }

        loadConfig();
    }

    /**
     * Returns null when the limit-reached message is missing or disabled, so callers must handle
     * null; otherwise the player and item placeholders are filled in.
     */
    public String getMessageLimitReached(Material item, Player player) {
        String raw = getOptionalMessage("messages.errors.limit-reached");
        if (raw == null) return null; // disabled or missing -> return null
        return formatMessage(raw, player, item, null, null);
    }

    /**
     * Takes a supplier so the message string is built only when debug output is on.
     */
    public void debug(Supplier<String> msg) {
        if (debugEnabled) {
            getLogger().info(() -> "[DEBUG] " + msg.get());
        }
    }

    /**
     * Lists online players by name to help the admin type a target for a tag-player edit.
     */
    private void sendOnlinePlayerHelper(Player p) {
        List<String> names = new ArrayList<>();
        for (Player pl : Bukkit.getOnlinePlayers()) {
            names.add(pl.getName());
        }

        if (names.isEmpty()) {
            p.sendMessage(ChatColor.GRAY + "No players are currently online.");
            return;
        }

        p.sendMessage(ChatColor.GRAY + "Online: " + String.join(", ", names));
    }

    /**
     * reloadConfig rereads config.yml (systems, messages, language), and loadConfig rereads
     * LimitedItems.yml and the counts. Old GUI listeners are unregistered before new instances
     * replace them; of the recreated GUIs, only the limiter is registered again, and the GUI
     * manager and confirm GUI are kept as they are.
     */
    public void reloadPlugin() {
        reloadConfig();
        loadConfig();

        // Unregister previous GUI listeners
        try {
            if (limiterGUI != null) HandlerList.unregisterAll(limiterGUI);
            if (adminEditGUI != null) HandlerList.unregisterAll(adminEditGUI);
            if (adminMenuGUI != null) HandlerList.unregisterAll(adminMenuGUI);
        } catch (Exception ignored) {}

        // Recreate GUIs
        limiterGUI = new LimiterGUI(this);
        adminEditGUI = new AdminEditGUI(this);
        itemSettingsGUI = new ItemSettingsGUI(this);
        effectMenu = new EffectMenuGUI(this);
        adminMenuGUI = new AdminMenuGUI(this);
        systemsGUI = new SystemsGUI(this);

        getServer().getPluginManager().registerEvents(limiterGUI, this);
        getLogger().info("[ItemCap] Plugin reloaded (config and GUIs).");
    }

    /**
     * Same reload, with a translated confirmation sent to whoever ran it.
     */
    public void reloadPlugin(CommandSender sender) {
        reloadPlugin();
        sender.sendMessage(ChatColor.GREEN + tr("system.reloaded"));
    }

    public void startChatEdit(Player player, Material item, String actionType) {
        startChatEdit(player, item, actionType, null);
    }

    /**
     * Records the pending edit first, then closes the inventory so the player can type in chat and
     * prompts for the expected input. The async chat listener picks up the next message and
     * handleChatEdit applies it; "cancel" aborts any edit type.
     */
    public void startChatEdit(Player player, Material item, String actionType, String effectName) {
        pendingEdits.put(player.getUniqueId(), new PendingEdit(item, actionType, effectName));

        // Lowercasing makes the action names case-insensitive; unknown types still stay pending
        // and get a generic prompt, and handleChatEdit later reports them as unknown.
        switch (actionType.toLowerCase()) {
            case "limit" -> {
                player.closeInventory();
                player.sendMessage(ChatColor.YELLOW + tr("edit.limit").replace("%item%", item.name()));
            }
            case "chest-timer" -> {
                player.closeInventory();
                player.sendMessage(ChatColor.YELLOW + tr("edit.chest-timer").replace("%item%", item.name()));
            }
            case "add-effect" -> {
                if (effectName != null) {
                    player.closeInventory();
                    player.sendMessage(ChatColor.YELLOW + tr("edit.effect-amp").replace("%effect%", effectName));
                } else {
                    player.closeInventory();
                    player.sendMessage(ChatColor.YELLOW + tr("edit.effect-generic"));
                }
            }
            // Reuses the global limit prompt text for the per-player limit.
            case "per-player-limit" -> {
                player.closeInventory();
                player.sendMessage(ChatColor.YELLOW + tr("edit.limit").replace("%item%", item.name()));
            }

            case "tag-player" -> {
                player.closeInventory();
                player.sendMessage(ChatColor.YELLOW + "Type: <player> [amount] (or 'cancel')");
                sendOnlinePlayerHelper(player);
            }
            default -> {
                player.closeInventory();
                player.sendMessage(ChatColor.YELLOW + tr("edit.generic"));
            }
        }
    }

    /**
     * Runs on the server thread with the edit already removed from pendingEdits. Each branch
     * parses the message, writes the change to LimitedItems.yml and reopens the relevant menu, and
     * any NumberFormatException raised anywhere in the switch is reported as an invalid number.
     */
    private void handleChatEdit(Player sender, PendingEdit pending, String message) {
        if (pending == null) return;

        // "cancel" (any case) ends the edit with no change; the entry was already removed when the
        // message arrived.
        if (message.equalsIgnoreCase("cancel")) {
            sender.sendMessage(ChatColor.RED + tr("edit.cancelled"));
            return;
        }

        try {
            switch (pending.actionType.toLowerCase()) {
                case "per-player-limit" -> {
                    // Written straight to the YAML and followed by a full reload, since
                    // setItemLimit does not touch this field. A value below 0 means no per-player
                    // cap, as exceedsPerPlayerLimit shows.
                    int newLimit = Integer.parseInt(message);
                    String path = "limited-items." + pending.material.name() + ".per-player-limit";
                    limitedItemsConfig.set(path, newLimit);
                    limitedItemsConfig.save(limitedItemsFile);
                    loadConfig();
                    sender.sendMessage(ChatColor.GREEN + "Per-player limit for " + pending.material.name() + " set to " + newLimit);
                    // open settings after edit
                    getItemSettingsGUI().open(sender, pending.material);
                }
                case "limit" -> {
                    int newLimit = Integer.parseInt(message);
                    // setItemLimit is given the current effects so the effects list written back
                    // to the file keeps them.
                    setItemLimit(pending.material, newLimit, getEffects(pending.material));
                    sender.sendMessage(ChatColor.GREEN + tr("edit.limit-set")
                            .replace("%item%", pending.material.name())
                            .replace("%value%", String.valueOf(newLimit)));
                    // open settings after edit
                    getItemSettingsGUI().open(sender, pending.material);
                }

                case "chest-timer" -> {
                    // The raw text, for example "2h", is stored as typed and parsed again on
                    // reload; the reply shows both the raw text and its formatted form, "2h" for
                    // 7,200,000 ms.
                    setChestTimerRaw(pending.material, message);
                    sender.sendMessage(ChatColor.GREEN + tr("edit.chest-set")
                            .replace("%item%", pending.material.name())
                            .replace("%raw%", message)
                            .replace("%formatted%", formatDuration(parseDuration(message))));
                    // open settings after edit
                    getItemSettingsGUI().open(sender, pending.material);
                }

                case "add-effect" -> {
                    // When no effect was chosen in a menu, the first word names the effect and the
                    // optional second word the amplifier. For example "speed 2" gives SPEED at
                    // config amplifier 2, and "speed" alone defaults to 1.
                    String effect = (pending.effectName != null) ? pending.effectName : message.split("\\s+")[0];

                    if (pending.effectName == null) {
                        String[] parts = message.split("\\s+");

                        NamespacedKey effectKey = NamespacedKey.minecraft(effect.toLowerCase(Locale.ROOT));
                        PotionEffectType pe = Registry.EFFECT.get(effectKey);
                        if (pe == null) {
                            sender.sendMessage(ChatColor.RED + tr("edit.unknown-effect").replace("%effect%", effect));
                            return;
                        }

                        int inputAmp = 1;
                        if (parts.length > 1) {
                            inputAmp = Integer.parseInt(parts[1]);
                        }
                        String inputFormatted = (inputAmp == Integer.MAX_VALUE) ? "-1" : String.valueOf(inputAmp);
                        // -1 stands for the infinite amplifier and is stored as Integer.MAX_VALUE,
                        // which setItemLimit writes back to the file as -1; 0 and other negatives
                        // are rejected below.
                        if (inputAmp == -1) {
                            inputAmp = Integer.MAX_VALUE;
                        }
                        if (inputAmp <= 0) {
                            sender.sendMessage(ChatColor.RED + tr("edit.invalid-amplifier"));
                            return;
                        }

                        addEffectToItem(pending.material, new PotionEffectSpec(pe, inputAmp));
                        // Saving with the unchanged limit is how the new effect list reaches
                        // LimitedItems.yml.
                        setItemLimit(pending.material, getLimit(pending.material), getEffects(pending.material)); // save
                        String effectNameUpper = pe.getKey().getKey().toUpperCase(Locale.ROOT);
                        sender.sendMessage(ChatColor.GREEN + tr("edit.effect-added")
                                .replace("%effect%", effectNameUpper)
                                .replace("%amp%", inputFormatted)
                                .replace("%item%", pending.material.name()));
                        // open effect menu after adding
                        getEffectMenu().open(sender, pending.material);
                    } else {
                        NamespacedKey effectKey = NamespacedKey.minecraft(effect.toLowerCase(Locale.ROOT));
                        PotionEffectType pe = Registry.EFFECT.get(effectKey);
                        if (pe == null) {
                            sender.sendMessage(ChatColor.RED + tr("edit.unknown-effect").replace("%effect%", effect));
                            return;
                        }

                        // With the effect already chosen, the whole message must be the amplifier,
                        // so "2" is valid while "speed 2" raises NumberFormatException.
                        int inputAmp = Integer.parseInt(message);
                        String inputFormatted = (inputAmp == Integer.MAX_VALUE) ? "-1" : String.valueOf(inputAmp);

                        if (inputAmp == -1) {
                            inputAmp = Integer.MAX_VALUE;
                        }
                        if (inputAmp <= 0) {
                            sender.sendMessage(ChatColor.RED + tr("edit.invalid-amplifier"));
                            return;
                        }

                        addEffectToItem(pending.material, new PotionEffectSpec(pe, inputAmp));
                        setItemLimit(pending.material, getLimit(pending.material), getEffects(pending.material));
                        String effectNameUpper = pe.getKey().getKey().toUpperCase(Locale.ROOT);
                        sender.sendMessage(ChatColor.GREEN + tr("edit.effect-added")
                                .replace("%effect%", effectNameUpper)
                                .replace("%amp%", inputFormatted)
                                .replace("%item%", pending.material.name()));
                        // open effect menu after adding
                        getEffectMenu().open(sender, pending.material);
                    }
                }

                case "tag-player" -> {
                    // Expects "<player> [amount]": "Alex 3" tags up to three, and a missing amount
                    // means 1. The target must be online, since Bukkit.getPlayer only finds online
                    // players.
                    String[] parts = message.trim().split("\\s+");
                    Player target = Bukkit.getPlayer(parts[0]);
                    if (target == null) {
                        sender.sendMessage(ChatColor.RED + "Player not found or offline.");
                        return;
                    }
                    int amt = 1;
                    if (parts.length > 1) {
                        try {
                            amt = Integer.parseInt(parts[1]);
                        } catch (NumberFormatException e) {
                            sender.sendMessage(ChatColor.RED + "Amount must be a number.");
                            return;
                        }
                    }
                    // tagPlayerItems trims the request to the remaining global and per-player room
                    // and reports to the sender itself.
                    tagPlayerItems(sender, target, pending.material, amt);
                    // open item settings again
                    getItemSettingsGUI().open(sender, pending.material);
                }

                default -> sender.sendMessage(ChatColor.RED + tr("edit.unknown-type").replace("%type%", pending.actionType));
            }
        } catch (NumberFormatException ex) {
            sender.sendMessage(ChatColor.RED + tr("edit.invalid-number").replace("%error%", ex.getMessage()));
        } catch (Exception ex) {
            // Any other failure, such as an IOException from saving, is shown to the editor,
            // logged and tracked.
            sender.sendMessage(ChatColor.RED + tr("edit.error").replace("%error%", ex.getMessage()));
            getLogger().warning(() -> "Error while applying admin edit: " + ex.getMessage());
            ERROR_TRACKER.trackError(ex);
        }
    }


    // === Crafting ===
    public void saveCraftCounts() {
        // Clears the crafted_counts section before rewriting it, so materials no longer in the map
        // also vanish from the file, then saves the whole ItemStatus.yml.
        if (itemStatusConfig == null || itemStatusFile == null) return;
        itemStatusConfig.set("crafted_counts", null);
        craftedCounts.forEach((mat, count) ->
                itemStatusConfig.set("crafted_counts." + mat.name(), count));

        try {
            itemStatusConfig.save(itemStatusFile);
        } catch (IOException e) {
            getLogger().severe(() -> "Failed to save ItemStatus.yml: " + e.getMessage());
            ERROR_TRACKER.trackError(e);
        }
    }

    /**
     * Replaces the in-memory counts with the file's values; unknown material names are skipped.
     */
    public void loadCraftCounts() {
        if (itemStatusConfig == null) return;
        craftedCounts.clear();

        ConfigurationSection section = itemStatusConfig.getConfigurationSection("crafted_counts");
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            try {
                Material mat = Material.valueOf(key.toUpperCase(Locale.ROOT));
                int count = section.getInt(key);
                craftedCounts.put(mat, count);
            } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Adds to the global count only when systems.global-limit-checks is on and the material is
     * limited, and saves at once. For unlimited items (-1) the count still rises but no message is
     * sent.
     */
    public void markCrafted(Material mat, int amount, Player p) {
        if (!isSystemEnabled("global-limit-checks")) return;
        if (!limitedItems.containsKey(mat)) return;
        int newCount = craftedCounts.getOrDefault(mat, 0) + amount;
        craftedCounts.put(mat, newCount);
        saveCraftCounts();

        int limit = limitedItems.getOrDefault(mat, 1);
        // With limit 5 and a new total of 4, remaining is 1.
        int remaining = (limit == -1) ? -1 : (limit - newCount);

        if (limit != -1) {
            debug(() -> "Marked crafted: " + mat + " x" + amount +
                    " | Total: " + newCount + "/" + limit + " | Remaining: " + remaining);
        }

        if (limit == -1) return;

        // remaining 0 picks the last message; otherwise a single item picks unique and larger
        // batches pick normal. A negative remaining after an overshoot also counts as not last.
        String path = (remaining == 0)
                ? "messages.crafted.last"
                : (amount == 1 ? "messages.crafted.unique" : "messages.crafted.normal");

        String msg = getOptionalMessage(path);
        if (msg != null) {
            // The message is broadcast to the whole server, not just the crafting player.
            Bukkit.getServer().sendMessage(
                    ComponentUtil.comp(
                            formatMessage(msg, p, mat, remaining, amount)
                    )
            );
        }
    }

    /**
     * Takes the stack's full amount off the count, clamped at 0: with 2 counted and a stack of 5
     * destroyed the count becomes 0, not -3.
     */
    public void markDestroyed(ItemStack stack) {
        if (!isSystemEnabled("global-limit-checks")) return;
        if (stack == null) return;

        Material mat = stack.getType();
        if (!isItemLimited(mat)) return;

        int amount = stack.getAmount();
        int newCount = Math.max(0, craftedCounts.getOrDefault(mat, 0) - amount);
        craftedCounts.put(mat, newCount);
        saveCraftCounts();

        int limit = getLimit(mat);
        int remaining = (limit == -1) ? -1 : (limit - newCount);

        if (limit != -1) {
            debug(() -> "Marked destroyed: " + mat + " x" + amount +
                    " | Total: " + newCount + "/" + limit + " | Remaining: " + remaining);
        }

        if (limit == -1) return;

        String path;
        // A cap of 1 always uses the unique wording; otherwise a single item uses the despawn text
        // and larger stacks the normal one.
        if (limit == 1) {
            path = "messages.destroyed.unique";
        } else if (amount == 1) {
            path = "messages.destroyed.despawn";
        } else {
            path = "messages.destroyed.normal";
        }

        String msg = getOptionalMessage(path);
        if (msg != null) {
            // No player is passed, so %player% stays unreplaced in destroyed messages.
            Bukkit.getServer().sendMessage(
                    ComponentUtil.comp(
                            formatMessage(msg, null, mat, remaining, amount)
                    )
            );
        }
    }

    // === Tagging Player items ===
    public int tagPlayerItems(CommandSender sender, Player target, Material mat, int amount) {
        if (!isItemLimited(mat)) {
            sender.sendMessage(ChatColor.RED + "That item is not limited.");
            return 0;
        }
        if (amount <= 0) {
            sender.sendMessage(ChatColor.RED + "Amount must be greater than 0.");
            return 0;
        }

        int remainingGlobal = getRemainingGlobalLimit(mat);
        if (remainingGlobal <= 0) {
            sender.sendMessage(ChatColor.RED + "Global limit for " + mat.name() + " is already reached ("
                    + getCrafted(mat) + "/" + getLimit(mat) + ").");
            return 0;
        }

        ItemOptions opt = getOptions(mat);
        int perPlayerLimit = opt.getPerPlayerLimit();
        int alreadyTagged = countPlayerTaggedItems(target, mat);

        // Example: asking for 10 with limit 5 and 2 crafted gives 3; a per-player cap of 4 with 2
        // already tagged then lowers that to 2.
        int allowed = Math.min(amount, remainingGlobal);
        if (perPlayerLimit >= 0) {
            int perPlayerRemaining = Math.max(0, perPlayerLimit - alreadyTagged);
            allowed = Math.min(allowed, perPlayerRemaining);
        }

        if (allowed <= 0) {
            sender.sendMessage(ChatColor.RED + "No room to tag more " + mat.name()
                    + " for " + target.getName() + " (limit already reached for that player).");
            return 0;
        }

        int toTag = 0;
        ItemStack[] contents = target.getInventory().getContents();

        // Stops as soon as enough items are tagged. Stacks that are already tagged, including the
        // split stacks added back in earlier passes, are skipped.
        for (int i = 0; i < contents.length && toTag < allowed; i++) {
            ItemStack st = contents[i];
            if (st == null) continue;
            if (st.getType() != mat) continue;
            if (isItemTagged(st)) continue;

            // Takes only what is still needed from this stack: with 2 allowed and a stack of 16, 2
            // are split off and 14 stay untagged.
            int take = Math.min(st.getAmount(), allowed - toTag);

            // split off the part to tag and give it back as a separate stack
            ItemStack split = st.clone();
            split.setAmount(take);
            tagAsLimited(split);

            int rest = st.getAmount() - take;
            // The untagged remainder stays in the original slot, and the slot is emptied when the
            // whole stack was taken.
            target.getInventory().setItem(i, rest <= 0 ? null : withAmount(st, rest));

            // The tagged part is added back through addItem, which may merge it into other tagged
            // stacks or place it in any free slot; whatever does not fit drops at the player's
            // feet.
            Map<Integer, ItemStack> leftovers = target.getInventory().addItem(split);
            for (ItemStack lo : leftovers.values()) {
                target.getWorld().dropItemNaturally(target.getLocation(), lo);
            }

            // Contents are re-read because addItem may have changed later slots that the loop has
            // not reached yet.
            contents = target.getInventory().getContents();
            toTag += take;
        }

        if (toTag <= 0) {
            sender.sendMessage(ChatColor.RED + target.getName()
                    + " doesn't have any untagged " + mat.name() + " to tag.");
            return 0;
        }

        // update counters
        markCrafted(mat, toTag, target);

        sender.sendMessage(ChatColor.GREEN + "Tagged " + toTag + "x " + mat.name()
                + " for " + target.getName() + ".");
        target.sendMessage(ChatColor.YELLOW + "An admin manually tagged " + toTag + "x " + mat.name()
                + " in your inventory as limited.");

        final int tagged = toTag;
        debug(() -> "Admin " + sender.getName() + " manually tagged " + tagged + "x " + mat.name()
                + " for " + target.getName());
        return tagged;
    }

    /**
     * Clones before resizing so the original stack is not changed.
     */
    private ItemStack withAmount(ItemStack base, int amount) {
        ItemStack copy = base.clone();
        copy.setAmount(amount);
        return copy;
    }

    public AdminMenuGUI getAdminMenuGUI() {
        return adminMenuGUI;
    }
    public SystemsGUI getSystemsGUI() {
        return systemsGUI;
    }

    public GUIManager getGuiManager() {
        return guiManager;
    }
    public ConfirmGUI getConfirmGUI() { return confirmGUI; }

    public AdminEditGUI getAdminEditGUI() {
        return adminEditGUI;
    }
    /**
     * Swaps the limiter GUI for a fresh instance and moves its listener registration to the new
     * one.
     */
    public void reloadLimiterGUI() {
        if (limiterGUI != null) {
            HandlerList.unregisterAll(limiterGUI);
        }
        limiterGUI = new LimiterGUI(this);
        Bukkit.getPluginManager().registerEvents(limiterGUI, this);
    }

    /**
     * Updates the cap in memory and in LimitedItems.yml without a full reload. Existing
     * block-ender and chest-timer values are kept, missing slot, page and per-player fields get
     * defaults, the effects list is rewritten (or removed when empty), and itemOptions is rebuilt
     * from the saved section.
     */
    public void setItemLimit(Material item, int newLimit, List<PotionEffectSpec> effects) {
        this.limitedItems.put(item, newLimit);
        // A newly limited material starts at 0 crafted, while an existing count is kept.
        this.craftedCounts.putIfAbsent(item, 0);

        String basePath = "limited-items." + item.name();
        ConfigurationSection section = limitedItemsConfig.getConfigurationSection(basePath);
        if (section == null) {
            section = limitedItemsConfig.createSection(basePath);
        }

        section.set("limit", newLimit);
        section.set("block-ender", section.getBoolean("block-ender", false));
        section.set("chest-timer", section.get("chest-timer", -1));

        if (!section.contains("slot")) section.set("slot", "auto");
        if (!section.contains("page")) section.set("page", "auto");
        if (!section.contains("per-player-limit")) section.set("per-player-limit", -1);

        if (effects != null && !effects.isEmpty()) {
            List<Map<String, Object>> effectsList = new ArrayList<>();
            for (PotionEffectSpec spec : effects) {
                int amp = spec.getAmplifier();
                // Integer.MAX_VALUE is written as -1, the same form loadConfig maps back to
                // MAX_VALUE, so infinite amplifiers round-trip through the file.
                if (amp == Integer.MAX_VALUE) amp = -1;

                Map<String, Object> effectMap = new LinkedHashMap<>();
                // The type is stored as the uppercase key name, for example SPEED, which
                // loadConfig lowercases again for the registry lookup.
                effectMap.put("type", spec.getType().getKey().getKey().toUpperCase(Locale.ROOT));
                effectMap.put("amplifier", amp);
                effectsList.add(effectMap);
            }
            section.set("effects", effectsList);
        } else {
            section.set("effects", null);
        }

        try {
            this.limitedItemsConfig.save(this.limitedItemsFile);
        } catch (IOException e) {
            getLogger().severe(() -> "Failed to save LimitedItems.yml: " + e.getMessage());
            ERROR_TRACKER.trackError(e);
        }

        // Same 1-based conversion as loadConfig (slot 5 becomes index 4, "auto" becomes -1), but
        // without the 1 to 45 range check applied there.
        int slot = section.isInt("slot") ? section.getInt("slot", -1) - 1 : -1;
        int page = section.isInt("page") ? Math.max(0, section.getInt("page", 1) - 1) : 0;
        int perPlayerLimit = section.getInt("per-player-limit", -1);

        this.itemOptions.put(item, new ItemOptions(
                section.getBoolean("block-ender", false),
                parseDuration(String.valueOf(section.get("chest-timer", "-1"))),
                slot,
                page,
                perPlayerLimit,
                (effects == null ? new ArrayList<>() : effects)
        ));

        debug(() -> "Set new limit for " + item + ": " + newLimit);
    }

    /**
     * Stores the chest timer exactly as typed, then reloads so itemOptions holds its parsed
     * millisecond value.
     */
    public void setChestTimerRaw(Material item, String raw) {
        String basePath = "limited-items." + item.name();
        ConfigurationSection section = limitedItemsConfig.getConfigurationSection(basePath);
        if (section == null) {
            section = limitedItemsConfig.createSection(basePath);
        }

        section.set("chest-timer", raw);

        try {
            limitedItemsConfig.save(limitedItemsFile);
        } catch (IOException e) {
            getLogger().severe(() -> "Failed to save LimitedItems.yml: " + e.getMessage());
            ERROR_TRACKER.trackError(e);
        }

        loadConfig();
    }

    /**
     * Clears the material from all four maps and deletes its section from LimitedItems.yml, then
     * reloads. That reload reads crafted counts again from ItemStatus.yml, which this method does
     * not save.
     */
    public void removeItemLimit(Material item) {
        this.limitedItems.remove(item);
        this.craftedCounts.remove(item);
        this.itemOptions.remove(item);
        this.guiItemInfos.remove(item);

        this.limitedItemsConfig.set("limited-items." + item.name(), null);
        try {
            this.limitedItemsConfig.save(this.limitedItemsFile);
        } catch (IOException e) {
            getLogger().severe(() -> "Failed to save LimitedItems.yml: " + e.getMessage());
            ERROR_TRACKER.trackError(e);
        }

        loadConfig();
    }

    /**
     * Delegates to the translations loaded in onEnable; it must not be called before onEnable sets
     * them.
     */
    public String tr(String key) { return translations.get(key); }

    /**
     * Every system key under systems.* defaults to enabled when absent from config.yml.
     */
    public boolean isSystemEnabled(String key) {
        return getConfig().getBoolean("systems." + key, true);
    }

    /**
     * Writes config.yml at once, so the toggle survives restarts.
     */
    public void setSystemEnabled(String key, boolean value) {
        getConfig().set("systems." + key, value);
        saveConfig();
        debug(() -> "System '" + key + "' set to " + value);
    }

    /**
     * Reports which of the three gated systems are on, for the enabled_systems metric.
     */
    private String[] getEnabledSystems() {
        List<String> enabled = new ArrayList<>();
        for(String s : new String[] { "despawn-guard", "potion-effects", "global-limit-checks" }) {
            if (isSystemEnabled(s)) enabled.add(s);
        }
        return enabled.toArray(new String[0]);
    }

    /**
     * Unlimited or unconfigured materials report Integer.MAX_VALUE; otherwise the count is clamped
     * at 0, so with limit 3 and 5 counted this returns 0, not -2.
     */
    public int getRemainingGlobalLimit(Material mat) {
        if (!limitedItems.containsKey(mat)) return Integer.MAX_VALUE;
        int limit = limitedItems.get(mat);
        if (limit == -1) return Integer.MAX_VALUE;
        int crafted = craftedCounts.getOrDefault(mat, 0);
        return Math.max(0, limit - crafted);
    }

    /**
     * Translates & color codes, then fills placeholders only for the arguments that are non-null;
     * null arguments leave their placeholders in the text.
     */
    public String formatMessage(String message, Player player, Material item, Integer amountLeft, Integer amount) {
        if (message == null) return null;

        String result = ChatColor.translateAlternateColorCodes('&', message);

        if (player != null) result = result.replace("%player%", player.getName());
        if (item != null) result = result.replace("%item_name%", item.name());
        if (amountLeft != null) result = result.replace("%amount_left%", String.valueOf(amountLeft));
        if (amount != null) result = result.replace("%amount%", String.valueOf(amount));

        return result;
    }

    /**
     * Sums stack amounts, not stack count: two tagged stacks of 3 and 1 give 4.
     */
    public int countPlayerTaggedItems(Player player, Material mat) {
        int count = 0;
        for (ItemStack st : player.getInventory().getContents()) {
            if (st == null) continue;
            if (st.getType() != mat) continue;
            if (!isItemTagged(st)) continue;
            count += st.getAmount();
        }
        return count;
    }
    /**
     * Counts the player's tagged copies and checks whether adding more would pass the cap. With a
     * cap of 3, 2 held and 2 incoming, 4 > 3 blocks; exactly reaching the cap is allowed.
     */
    public boolean exceedsPerPlayerLimit(Player player, Material mat, int aboutToAdd) {
        ItemOptions opt = getOptions(mat);
        int per = opt.getPerPlayerLimit();

        // No per-player limit set: never blocks
        if (per < 0) return false;

        int already = 0;
        for (ItemStack st : player.getInventory().getContents()) {
            if (st == null) continue;
            if (st.getType() != mat) continue;
            if (!isItemTagged(st)) continue;
            already += st.getAmount();
        }
        return (already + aboutToAdd) > per;
    }
    /**
     * Missing paths, a boolean false and the text "false" in any case all disable a message and
     * return null; any other value is turned into a string and color-translated.
     */
    public String getOptionalMessage(String path) {
        if (!getConfig().contains(path)) return null;

        Object value = getConfig().get(path);

        if (value instanceof Boolean enabled && !enabled) return null;

        String raw = String.valueOf(value);
        if (raw.equalsIgnoreCase("false")) return null;

        return ChatColor.translateAlternateColorCodes('&', raw);
    }

    /**
     * Scheduled in onEnable to run first one minute after start and then hourly. It drops every
     * leak record at least leakDeletionTime old, from both memory and the YAML, and saves only if
     * something was removed.
     */
    public void cleanupExpiredLeaks() {
        // a negative deletion time means automatic deletion is disabled
        if (leakDeletionTime < 0) return;
        long now = System.currentTimeMillis();

        boolean removed = leakedCoordsMap.entrySet().removeIf(entry -> {
            // With the default 1d, a record stamped 23 hours ago stays and one stamped 24 or more
            // hours ago is removed.
            if (now - entry.getValue().timestamp < leakDeletionTime) return false;
            itemStatusConfig.set("leaks." + entry.getKey().name(), null);
            return true;
        });
        if (removed) saveItemsConfig();
    }

    /**
     * Returns the material of the first tagged limited item found, checking the stack itself, then
     * each slot of a shulker box, then each bundle entry. The search recurses, so a tagged item in
     * a bundle inside a shulker is found too.
     */
    public Material findLimitedInside(ItemStack box) {
        if (box == null) return null;

        // Only tagged copies count; an untagged limited item is passed over and the search
        // continues into its contents.
        if (isItemLimited(box.getType()) && isItemTagged(box)) {
            return box.getType();
        }

        var meta = box.getItemMeta();
        if (meta == null) return null;

        if (meta instanceof BlockStateMeta bsm && bsm.getBlockState() instanceof ShulkerBox shulker) {
            for (ItemStack is : shulker.getInventory().getContents()) {
                Material m = findLimitedInside(is);
                if (m != null) return m;
            }
        }

        if (meta instanceof BundleMeta bm) {
            for (ItemStack is : bm.getItems()) {
                Material m = findLimitedInside(is);
                if (m != null) return m;
            }
        }

        return null;
    }


    /**
     * Returns only the coordinate text; the timestamp is used solely by cleanupExpiredLeaks.
     */
    public String getLeakedCoords(Material mat) {
        LeakRecord rec = leakedCoordsMap.get(mat);
        return rec == null ? null : rec.coords;
    }
    /**
     * Restarts the age clock, writes the coordinates under leaks.<MATERIAL> and saves at once.
     */
    public void setLeakedCoords(Material mat, String coords) {
        leakedCoordsMap.put(mat, new LeakRecord(coords, System.currentTimeMillis()));
        itemStatusConfig.set("leaks." + mat.name(), coords);
        saveItemsConfig();
    }
    /**
     * Removes the whole leaks section in one step and saves, logging on success.
     */
    public void clearAllLeakedCoords() {
        leakedCoordsMap.clear();
        itemStatusConfig.set("leaks", null); // remove all
        try {
            itemStatusConfig.save(itemStatusFile);
            getLogger().info("Cleared all leaked coordinates and saved.");
        } catch (IOException e) {
            getLogger().severe(() -> "Failed to save cleared leaks in ItemStatus.yml: " + e.getMessage());
            ERROR_TRACKER.trackError(e);
        }
    }

    /**
     * Shared save for ItemStatus.yml used after leak changes; failures are logged and tracked, not
     * thrown.
     */
    public void saveItemsConfig() {
        try {
            itemStatusConfig.save(itemStatusFile);
        } catch (IOException e) {
            getLogger().severe("Failed to save ItemStatus.yml");
            ERROR_TRACKER.trackError(e);
        }
    }

    public int getCrafted(Material mat) {
        return craftedCounts.getOrDefault(mat, 0);
    }

    /**
     * Returns 0 for materials with no cap.
     */
    public int getLimit(Material mat) {
        return limitedItems.getOrDefault(mat, 0);
    }

    /**
     * Sets the material's count to 0 and saves; only the in-memory leak record is removed here.
     */
    public void resetCraftCount(Material mat) {
        craftedCounts.put(mat, 0);
        saveCraftCounts();

        leakedCoordsMap.remove(mat);
        debug(() -> "Reset item data for: " + mat);
    }

    /**
     * Only materials already in the counts map are reset; the key set is copied before the loop.
     */
    public void resetAllCraftCounts() {
        for (Material mat : new ArrayList<>(craftedCounts.keySet())) {
            craftedCounts.put(mat, 0);
        }
        saveCraftCounts();
        debug(() -> "Reset all craft counts.");
    }

    public ItemSettingsGUI getItemSettingsGUI() {
        return itemSettingsGUI;
    }

    public EffectMenuGUI getEffectMenu() {
        return effectMenu;
    }

    /**
     * Warns when the server name contains neither "paper" nor "purpur", then reads the game
     * version to judge its age. getMinecraftVersion is tried first, and if that call fails the
     * part of the Bukkit version before the first dash is used.
     */
    public void checkServerCompatibility() {
        String server = Bukkit.getName().toLowerCase(Locale.ROOT);
        if (!server.contains("paper") && !server.contains("purpur")) {
            getLogger().warning(() -> "[ItemCap] Unsupported server type detected: " + Bukkit.getName());
            getLogger().warning("[ItemCap] This plugin is tested only on Paper/Purpur 1.19.4+.");
        }

        String version;
        try {
            // works on modern servers
            version = Bukkit.getServer().getMinecraftVersion();
        } catch (Throwable ignored) {
            // fallback
            version = Bukkit.getBukkitVersion().split("-")[0];
        }

        try {
            String[] parts = version.split("\\.");
            int major = Integer.parseInt(parts[0]);
            // A leading number of 20 or more returns straight away, without checking the rest of
            // the version.
            if (major >= 20) {
                return;
            }

            int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            int patch = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;

            // For "1.19.2", minor 19 with patch 2 below 4 logs the severe message, as does any
            // 1.18 or older; "1.21.4" passes because 21 is not below 19.
            if (minor < 19 || (minor == 19 && patch < 4)) {
                getLogger().severe("[ItemCap] Your server version is too old. Requires 1.20.0 or newer.");
            }
        } catch (Exception e) {
            // Any parse failure, such as a non-numeric part, only logs a warning and startup
            // continues.
            final String ver = version;
            getLogger().warning(() -> "[ItemCap] Could not parse server version: " + ver);
        }
    }


}
