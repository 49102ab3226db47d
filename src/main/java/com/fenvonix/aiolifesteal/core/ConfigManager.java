/*
 * Caches YAML configurations by file name, relative to the plug-in's data folder. get returns the
 * cached copy or loads the file on first use. load always reads from disk and replaces the cached
 * entry, so calling it again also serves as a reload.
 */
package com.fenvonix.aiolifesteal.core;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigManager {

    private final JavaPlugin                      plugin;
    private final Map<String, FileConfiguration>  configs = new ConcurrentHashMap<>();

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public FileConfiguration get(String name) {
        FileConfiguration cached = configs.get(name);
        return cached != null ? cached : load(name);
    }

    // Re-reads the file from the data folder, copying the jar's default there first when it is missing
    public FileConfiguration load(String name) {
        File file = new File(plugin.getDataFolder(), name);
        if (!file.exists()) {
            plugin.saveResource(name, false);
        }
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        configs.put(name, config);
        return config;
    }
}
