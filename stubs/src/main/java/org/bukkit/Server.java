// Stand-in for the Paper server: players, worlds, commands, events, scheduler and the log of one plain host.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File folder;
    private final List<String> log = new CopyOnWriteArrayList<>(); // read while async tasks log
    private final Logger logger = Logger.getAnonymousLogger();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    public Server(File folder) {
        this.folder = folder;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                String line = "[" + r.getLevel() + "] " + r.getMessage();
                log.add(line);
                System.out.println(line);
                if (r.getThrown() != null) r.getThrown().printStackTrace(System.out);
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        worlds.put("world", new World("world"));
        Bukkit.setServer(this);
    }

    public String getName() { return "Paper"; }
    /**
     * Fixed here; a running server reports its own version.
     */
    public String getBukkitVersion() { return "1.21.4-R0.1-SNAPSHOT"; }
    public String getMinecraftVersion() { return "1.21.4"; }
    public Logger getLogger() { return logger; }
    public List<String> getLog() { return log; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public File getPluginsFolder() { return new File(folder, "plugins"); }
    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }
    /**
     * Exact, case-insensitive lookup only; Bukkit's getPlayer also falls back to a name prefix.
     */
    public Player getPlayer(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }
    public Player getPlayerExact(String name) { return getPlayer(name); }
    public World getWorld(String name) { return worlds.get(name); }
    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }

    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        // No size check here; Bukkit throws unless the size is a multiple of 9 from 9 to 54.
        return new Inventory(holder, InventoryType.CHEST, size, title);
    }

    public Inventory createInventory(InventoryHolder holder, InventoryType type) {
        return new Inventory(holder, type, type.getDefaultSize(), null);
    }

    public void sendMessage(Component message) {
        for (Player p : getOnlinePlayers()) p.sendMessage(message);
        console.sendMessage(LegacyComponentSerializer.legacySection().serialize(message));
    }

    // === host side ===
    public JavaPlugin loadPlugin(File jarOrFolder) throws Exception {
        JavaPlugin plugin = JavaPluginLoader.loadPlugin(this, jarOrFolder);
        for (PluginCommand cmd : JavaPluginLoader.commandsOf(plugin)) {
            commands.put(cmd.getName().toLowerCase(Locale.ROOT), cmd);
            for (String alias : cmd.getAliases()) commands.put(alias.toLowerCase(Locale.ROOT), cmd);
        }
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public void disablePlugins() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
            scheduler.cancelTasks(plugin);
            pluginManager.unregisterAll(plugin);
        }
        plugins.clear();
        commands.clear();
    }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().split("\\s+");
        PluginCommand cmd = getPluginCommand(parts[0]);
        if (cmd == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return cmd.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public Player addPlayer(String name, boolean op) {
        Player player = new Player(name, new Location(getWorld("world"), 0, 64, 0));
        player.setOp(op);
        players.put(name.toLowerCase(Locale.ROOT), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /**
     * The scheduler advances only when a test calls tick, not on a clock as on a running server.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }
}
