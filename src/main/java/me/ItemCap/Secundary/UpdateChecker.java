/*
 * Asks the Modrinth API for the project's versions on an async thread and takes the first
 * version_number in the response. If that differs from the running plugin version, it marks the
 * plugin outdated and warns online players holding ItemCap.admin on the main thread.
 * notifyIfOutdated gives the same warning to a single player later.
 */
package me.ItemCap.Secundary;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class UpdateChecker {

    private final JavaPlugin plugin;

    // Modrinth project slug
    private static final String projectSlug = "itemcap";

    private static final String versionsApiUrl =
            "https://api.modrinth.com/v2/project/" + projectSlug + "/version";

    private static final String versionsPageUrl =
            "https://modrinth.com/plugin/" + projectSlug + "/versions";

    /**
     * Written by the async check and read by notifyIfOutdated; they stay false and unknown until a
     * check finds a differing version.
     */
    private boolean outdated = false;
    private String latestVersion = "unknown";

    public UpdateChecker(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void checkAsync() {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                URL url = new URL(versionsApiUrl);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Each timeout is 5 seconds; failures of any kind are only logged as a warning.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setRequestProperty("User-Agent", "ItemCap-Update-Checker");

                StringBuilder response = new StringBuilder();
                try (Scanner scanner = new Scanner(new InputStreamReader(conn.getInputStream()))) {
                    while (scanner.hasNext()) {
                        // Lines are joined with no separator, which is enough for the substring
                        // search below.
                        response.append(scanner.nextLine());
                    }
                }

                // We are just reading the first "version_number" we find.
                String json = response.toString();

                // Matches only the compact form with no space after the colon; if the key or its
                // closing quote is missing, the check ends without any message.
                String key = "\"version_number\":\"";
                int index = json.indexOf(key);
                if (index == -1) return;

                int start = index + key.length();
                int end = json.indexOf("\"", start);
                if (end == -1) return;

                latestVersion = json.substring(start, end);

                String current = plugin.getDescription().getVersion();

                // Any difference, ignoring case, counts as outdated, not only a higher version.
                if (!current.equalsIgnoreCase(latestVersion)) {
                    outdated = true;
                    notifyOnlineAdmins();
                }

            } catch (Exception e) {
                plugin.getLogger().warning("[ItemCap] Update check failed: " + e.getMessage());
            }
        });
    }

    private void notifyOnlineAdmins() {
        // Player lookups and messages are moved back onto the main thread.
        Bukkit.getScheduler().runTask(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.hasPermission("ItemCap.admin")) {
                    sendOutdatedWarning(p);
                }
            }
        });
    }

    public void notifyIfOutdated(Player p) {
        if (outdated && p.hasPermission("ItemCap.admin")) {
            sendOutdatedWarning(p);
        }
    }

    private void sendOutdatedWarning(Player p) {
        p.sendMessage(ChatColor.RED + "\u26a0 ItemCap is OUTDATED!");
        p.sendMessage(ChatColor.YELLOW + "Current: " + plugin.getDescription().getVersion()
                + " | Latest: " + latestVersion);
        p.sendMessage(ChatColor.GOLD + "Download:");
        p.sendMessage(ChatColor.AQUA + versionsPageUrl);
    }
}
