/*
 * Holds modules in registration order and enables or disables all of them in that same order;
 * getModules gives a read-only view that also shows modules registered later.
 */
package com.fenvonix.aiolifesteal.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModuleManager {

    private final List<Module> modules = new ArrayList<>();

    public void register(Module module) {
        modules.add(module);
    }

    public void enableAll() {
        modules.forEach(Module::enable);
    }

    public void disableAll() {
        modules.forEach(Module::disable);
    }

    public List<Module> getModules() {
        return Collections.unmodifiableList(modules);
    }
}
