// Stand-in for Paper's org.bukkit.command.Command.
package org.bukkit.command;

/**
 * No abstract execute method here, unlike Bukkit's Command.
 */
public abstract class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
