/*
 * Loads one language's YAML messages from the lang folder inside the plugin's data folder, copying
 * the bundled resource out first, and serves lookups from it. load must run before get, because
 * config stays null until then.
 */
package me.ItemCap.lang;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Translations {

    private final JavaPlugin plugin;
    private String language;
    private YamlConfiguration config;

    public Translations(JavaPlugin plugin, String language) {
        this.plugin = plugin;
        this.language = language;
    }

    public void load() {
        File file = langFile(language);
        // A language with no file on disk and no bundled resource is switched to en, and that
        // switch is kept in the language field.
        if (!file.exists()) {
            try (InputStream bundled = plugin.getResource(resourcePath(language))) {
                if (bundled == null) {
                    plugin.getLogger().warning("Language '" + language + "' not found, falling back to 'en'.");
                    language = "en";
                    file = langFile(language);
                }
            } catch (IOException ignored) {}
        }
        if (!file.exists()) {
            // The false argument leaves an existing file in place, so a server's edited copy is
            // not replaced.
            plugin.saveResource(resourcePath(language), false);
        }
        config = YamlConfiguration.loadConfiguration(file);
    }

    public String get(String key) {
        // A missing key returns the key itself, so get("reloaded") gives "reloaded" when the file
        // lacks that entry.
        return config.getString(key, key);
    }

    private String resourcePath(String lang) {
        return "lang/" + lang + ".yml";
    }

    private File langFile(String lang) {
        return new File(plugin.getDataFolder(), resourcePath(lang));
    }
}
