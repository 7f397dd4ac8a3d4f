// Stand-in for Bukkit's YamlConfiguration: loads and saves the configuration tree as YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.isFile()) return config;
        try {
            Object root = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            // A top level that is not a map leaves the configuration empty without a message,
            // where Bukkit logs it as invalid.
            if (root instanceof Map<?, ?> map) read(config, map);
        } catch (IOException | RuntimeException e) {
            Bukkit.getLogger().severe("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    private static void read(ConfigurationSection section, Map<?, ?> map) {
        map.forEach((key, value) -> {
            Object read = value;
            if (value instanceof Map<?, ?> child) {
                ConfigurationSection childSection = new ConfigurationSection();
                read(childSection, child);
                read = childSection;
            }
            section.set(String.valueOf(key), read);
        });
    }

    private static Map<String, Object> write(ConfigurationSection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        section.getValues(false).forEach((key, value) ->
                map.put(key, value instanceof ConfigurationSection child ? write(child) : value));
        return map;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getAbsoluteFile().getParentFile().mkdirs();
        // Loaded comments are not kept; Bukkit saves them back.
        Files.writeString(file.toPath(), new Yaml(options).dump(write(this)), StandardCharsets.UTF_8);
    }
}
