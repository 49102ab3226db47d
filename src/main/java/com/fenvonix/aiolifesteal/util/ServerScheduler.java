/*
 * Wraps the Bukkit scheduler's delayed and repeating tasks and returns just a cancel handle, so
 * callers hold no Bukkit task type.
 */
package com.fenvonix.aiolifesteal.util;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class ServerScheduler {

    private ServerScheduler() {
    }

    public static TaskHandle runLater(Plugin plugin, Runnable task, long delayTicks) {
        // The method reference binds to the task scheduled here, so the handle cancels that task.
        return Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks)::cancel;
    }

    public static TaskHandle runRepeating(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        return Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks)::cancel;
    }

    @FunctionalInterface
    public interface TaskHandle {
        void cancel();
    }
}
