/*
 * Builds one test Server per test in a JUnit folder and loads the plug-in into it, replacing the
 * plug-in on restart. It also offers helpers that push events through the plug-in manager and read
 * results back from disk, chat history, item lore and the log. Seed files must be written before
 * construction, because the plug-in reads them while it is enabled. file rereads the YAML on each
 * call, so it sees whatever the plug-in saved last.
 */
package me.ItemCap;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.File;
import java.nio.file.Files;

import me.ItemCap.Secundary.ComponentUtil;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

// Shared set-up: a stand-in server in a temporary folder that loads ItemCap from target/classes, as the start loads its jar.
class TestServer {
    /**
     * Root of the test server; the plug-in's data lives under plugins/ItemCap inside it.
     */
    final File folder;
    final Server server;
    /**
     * Not final because restart replaces it. A reference taken before a restart still points at
     * the disabled instance.
     */
    ItemCap plugin;

    TestServer(File folder) throws Exception {
        this.folder = folder;
        this.server = new Server(folder);
        // Server.loadPlugin registers the /ic commands and runs onEnable before returning, so the
        // plug-in is ready for use.
        this.plugin = (ItemCap) server.loadPlugin(new File("target/classes"));
    }

    void restart() throws Exception {
        // disablePlugins runs onDisable, cancels the plug-in's tasks, drops its listeners and
        // clears all commands, so the reload registers everything again. Players and worlds stay,
        // because the Server object is kept.
        server.disablePlugins();
        plugin = (ItemCap) server.loadPlugin(new File("target/classes"));
    }

    // writes plugins/ItemCap/<name>, e.g. LimitedItems.yml before the start
    static void write(File dir, String name, String text) throws Exception {
        File f = new File(dir, "plugins/ItemCap/" + name);
        // Creates plugins/ItemCap, and subfolders for names such as lang/de.yml.
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }

    // starts with these entries under limited-items: in LimitedItems.yml
    static TestServer start(File dir, String items) throws Exception {
        // items must already be indented by two spaces to sit under limited-items.
        write(dir, "LimitedItems.yml", "limited-items:\n" + items);
        return new TestServer(dir);
    }

    Player player(String name, boolean op) {
        // addPlayer fires a join event, so join listeners have run before the player comes back.
        return server.addPlayer(name, op);
    }

    void console(String line) {
        server.dispatchCommand(server.getConsoleSender(), line);
    }

    <T extends Event> T fire(T event) {
        // callEvent returns nothing. Handing back the event lets callers read isCancelled after
        // all listeners ran.
        server.getPluginManager().callEvent(event);
        return event;
    }

    // a click on a raw slot of the player's open view
    InventoryClickEvent click(Player p, int rawSlot, ClickType type) {
        // Uses the view open at the moment of the call, so the click reaches whatever menu the
        // last step left open. The slot type is always CONTAINER, even for raw slots in the
        // player's own inventory.
        return fire(new InventoryClickEvent(p.getOpenInventory(), InventoryType.SlotType.CONTAINER, rawSlot, type));
    }

    void chat(Player p, String text) {
        fire(new AsyncChatEvent(p, Component.text(text)));
        // The event is fired on the calling thread, and then one tick runs, so a task the handler
        // scheduled for the next tick has finished before the test goes on.
        server.tick(1);
    }

    ItemStack tagged(Material type, int amount) {
        ItemStack stack = new ItemStack(type, amount);
        plugin.tagAsLimited(stack);
        return stack;
    }

    YamlConfiguration file(String name) {
        return YamlConfiguration.loadConfiguration(new File(folder, "plugins/ItemCap/" + name));
    }

    static long count(Player p, String part) {
        // Counts matching messages, not occurrences: a message holding the text twice counts once.
        return p.getMessages().stream().filter(m -> m.contains(part)).count();
    }

    static boolean got(Player p, String part) {
        return count(p, part) > 0;
    }

    static String lore(ItemStack s) {
        // Lore lines are joined with "|", so contains searches all lines at once while startsWith
        // checks only the first.
        return String.join("|", ComponentUtil.plainLore(s.getItemMeta().lore()));
    }

    // a block of this type at x, 64, 0 in the player's world
    static Block block(Player p, int x, Material type) {
        // The height is fixed at 64. Tests set blocks apart by x, for example 9 and 10 side by
        // side for a double chest.
        Block b = p.getWorld().getBlockAt(x, 64, 0);
        b.setType(type);
        return b;
    }

    static Inventory inv(Block b) {
        // The cast fails with ClassCastException unless the block's state is a container.
        return ((Container) b.getState()).getInventory();
    }

    boolean consoleGot(String part) {
        return server.getConsoleSender().getMessages().stream().anyMatch(m -> m.contains(part));
    }

    boolean logged(String part) {
        return server.getLog().stream().anyMatch(m -> m.contains(part));
    }
}
