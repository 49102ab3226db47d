/*
 * Loads YAML data files under the plugin data folder, caching each by its relative path, and
 * writes them back on one background thread. getDataFile serves cached copies without locking and
 * falls back to the synchronized loadDataFile, which creates missing folders and files before
 * loading. saveAsync queues writes that run one at a time in submission order, and shutdown drains
 * that queue.
 */
package com.fenvonix.aiolifesteal.core;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class DataManager {

    private final JavaPlugin                      plugin;
    private final ExecutorService                 ioExecutor;
    private final Map<String, FileConfiguration>  dataCache  = new ConcurrentHashMap<>();
    private final Map<String, File>               fileCache  = new ConcurrentHashMap<>();

    public DataManager(JavaPlugin plugin) {
        this.plugin     = plugin;
        // A single daemon thread serializes all saves and does not keep the JVM running on its
        // own.
        this.ioExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "AioLS-IO");
            t.setDaemon(true);
            return t;
        });
    }

    public FileConfiguration getDataFile(String relativePath) {
        FileConfiguration cached = dataCache.get(relativePath);
        if (cached != null) return cached;
        return loadDataFile(relativePath);
    }

    public synchronized FileConfiguration loadDataFile(String relativePath) {
        // Re-check under the lock in case another thread loaded it meanwhile
        FileConfiguration cached = dataCache.get(relativePath);
        if (cached != null) return cached;

        File file = new File(plugin.getDataFolder(), relativePath);
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                // A failed create is only logged; loading proceeds and the result is cached
                // regardless.
                plugin.getLogger().severe("Failed creating data file " + relativePath + ": " + e.getMessage());
            }
        }
        FileConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        dataCache.put(relativePath, yaml);
        fileCache.put(relativePath, file);
        return yaml;
    }

    public CompletableFuture<Void> saveAsync(String relativePath, FileConfiguration clonedConfig) {
        // computeIfAbsent lets a path that was never loaded still be saved.
        File file = fileCache.computeIfAbsent(relativePath, rp -> new File(plugin.getDataFolder(), rp));
        return CompletableFuture.runAsync(() -> {
            try {
                // Runs later on the IO thread, so the caller must not keep changing the passed
                // configuration; a failure is logged and the future still completes normally.
                clonedConfig.save(file);
            } catch (IOException e) {
                plugin.getLogger().severe("Async save failed for " + relativePath + ": " + e.getMessage());
            }
        }, ioExecutor);
    }

    public void shutdown() {
        ioExecutor.shutdown();
        try {
            // Waits up to 10 seconds for queued saves; anything still pending after that is
            // abandoned by shutdownNow, and saveAsync calls made afterwards are rejected by the
            // executor.
            if (!ioExecutor.awaitTermination(10, TimeUnit.SECONDS)) {
                ioExecutor.shutdownNow();
            }
        } catch (InterruptedException ex) {
            ioExecutor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
