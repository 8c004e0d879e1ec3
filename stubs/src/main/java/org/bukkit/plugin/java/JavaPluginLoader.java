// Stand-in for the Paper plug-in loader: reads plugin.yml, loads the main class with the jar's own class loader.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    record Loading(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader classLoader) {}

    // read by the JavaPlugin constructor, so the name is known before the plug-in's field initialisers run
    static Loading loading;

    private JavaPluginLoader() {}

    public static JavaPlugin loadPlugin(Server server, File jarOrFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jarOrFolder.toURI().toURL()}, JavaPluginLoader.class.getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IllegalArgumentException(jarOrFolder + " has no plugin.yml");
        PluginDescriptionFile description;
        try (InputStream in = yml.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        loading = new Loading(server, description, new File(server.getPluginsFolder(), description.getName()), loader);
        try {
            return (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        } finally {
            loading = null;
        }
    }

    public static List<PluginCommand> commandsOf(JavaPlugin plugin) {
        List<PluginCommand> out = new ArrayList<>();
        plugin.getDescription().getCommandAliases().forEach((name, aliases) -> out.add(new PluginCommand(name, aliases, plugin)));
        return out;
    }
}
