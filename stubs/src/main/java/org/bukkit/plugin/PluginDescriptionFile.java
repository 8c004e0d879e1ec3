// Stand-in for the Paper API's org.bukkit.plugin.PluginDescriptionFile: what plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream in) { this.yaml = new Yaml().load(in); }

    /**
     * A missing key yields the text null; Bukkit rejects a plugin.yml lacking name, version or
     * main.
     */
    public String getName() { return String.valueOf(yaml.get("name")); }
    public String getVersion() { return String.valueOf(yaml.get("version")); }
    public String getMain() { return String.valueOf(yaml.get("main")); }

    // command name -> its aliases
    public Map<String, List<String>> getCommandAliases() {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (yaml.get("commands") instanceof Map<?, ?> commands) {
            commands.forEach((name, props) -> {
                Object aliases = props instanceof Map<?, ?> m ? m.get("aliases") : null;
                out.put(String.valueOf(name), aliases instanceof List<?> l ? l.stream().map(String::valueOf).toList()
                        : aliases == null ? List.of() : List.of(String.valueOf(aliases)));
            });
        }
        return out;
    }
}
