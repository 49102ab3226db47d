/*
 * Base for modules that makes enable and disable idempotent and final, leaving subclasses only the
 * onEnable and onDisable hooks.
 */
package com.fenvonix.aiolifesteal.core;

import com.fenvonix.aiolifesteal.AioLifestealPlugin;

public abstract class AbstractModule implements Module {

    protected final AioLifestealPlugin plugin;
    protected final ConfigManager       configManager;

    private boolean enabled;

    protected AbstractModule(AioLifestealPlugin plugin) {
        this.plugin         = plugin;
        this.configManager  = plugin.getConfigManager();
    }

    @Override
    public final void enable() {
        if (enabled) return;
        onEnable();
        // Set only after onEnable returns, so a hook that throws leaves the module disabled and a
        // later enable retries it.
        enabled = true;
    }

    @Override
    public final void disable() {
        if (!enabled) return;
        onDisable();
        enabled = false;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    protected abstract void onEnable();

    protected abstract void onDisable();
}
