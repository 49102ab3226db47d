/*
 * Lifecycle contract for a feature; reload disables then enables it.
 */
package com.fenvonix.aiolifesteal.core;

public interface Module {

    String getName();

    void enable();

    void disable();

    boolean isEnabled();

    default void reload() {
        disable();
        enable();
    }
}
