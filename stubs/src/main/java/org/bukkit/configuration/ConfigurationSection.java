// Stand-in for Bukkit's ConfigurationSection: a tree of values addressed by '.'-separated paths, read as Bukkit reads.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    protected final Map<String, Object> values = new LinkedHashMap<>();

    /** The section that holds the path's last part; missing sections are made when create is set. */
    private ConfigurationSection parent(String[] parts, boolean create) {
        ConfigurationSection section = this;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.values.get(parts[i]) instanceof ConfigurationSection)) {
                if (!create) return null;
                section.values.put(parts[i], new ConfigurationSection());
            }
            section = (ConfigurationSection) section.values.get(parts[i]);
        }
        return section;
    }

    public Object get(String path) {
        String[] parts = path.split("\\.");
        ConfigurationSection section = parent(parts, false);
        return section == null ? null : section.values.get(parts[parts.length - 1]);
    }

    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        ConfigurationSection section = parent(parts, value != null);
        if (section == null) return;
        if (value == null) section.values.remove(parts[parts.length - 1]);
        else section.values.put(parts[parts.length - 1], value);
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public double getDouble(String path) {
        return getDouble(path, 0);
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                if (value instanceof String || value instanceof Number || value instanceof Boolean) list.add(String.valueOf(value));
            }
        }
        return list;
    }

    public List<Integer> getIntegerList(String path) {
        List<Integer> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                if (value instanceof Number number) list.add(number.intValue());
                else if (value instanceof String text) {
                    try {
                        list.add(Integer.parseInt(text.trim()));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return list;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public Set<String> getKeys(boolean deep) {
        // The deep flag is ignored, so nested paths never appear; Bukkit lists them when deep is
        // true.
        return new LinkedHashSet<>(values.keySet());
    }

    public Map<String, Object> getValues(boolean deep) {
        // Here too deep is ignored: nested sections come back as section objects, without the
        // nested path entries Bukkit adds.
        return new LinkedHashMap<>(values);
    }
}
