// Stand-in for Paper's org.bukkit.entity.Player (a class here): prints on the server's console
// what the player is shown, and keeps their inventory, open view, permissions and op status.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player implements OfflinePlayer, HumanEntity, CommandSender, Audience {

    private final Server server;
    private final UUID id;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final InventoryView ownView;
    private InventoryView view;
    private boolean online;
    private boolean op;

    public Player(Server server, UUID id, String name) {
        this.server = server;
        this.id = id;
        this.name = name;
        this.ownView = new InventoryView(new Inventory(InventoryType.CRAFTING, 5, "Crafting"), inventory, this);
        this.view = ownView;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only the plugin.yml defaults and op status decide here; Paper also honours permissions
        // granted through attachments or a permissions plug-in.
        return switch (server.permissionDefault(permission)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Location getLocation() {
        // Every player stands at 0, 64, 0 here, while Paper gives the player's real position.
        return new Location(getWorld(), 0, 64, 0);
    }

    public World getWorld() {
        return server.getWorld();
    }

    public InventoryView getOpenInventory() {
        return view;
    }

    // Opening an inventory closes the one open before, as the server does
    public InventoryView openInventory(Inventory top) {
        // No InventoryOpenEvent is fired before the switch, unlike Paper, where a listener may
        // cancel the opening.
        closeInventory();
        view = new InventoryView(top, inventory, this);
        StringBuilder shown = new StringBuilder("[" + name + "] opens \"" + ChatColor.stripColor(top.getTitle())
                + "\" (" + top.getSize() + " slots)");
        ItemStack[] contents = top.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null && !contents[slot].getType().isAir()) {
                shown.append("\n  ").append(slot).append(": ").append(contents[slot].describe());
            }
        }
        server.print(shown.toString());
        return view;
    }

    public void closeInventory() {
        if (view != ownView) {
            InventoryView closing = view;
            view = ownView;
            server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        }
    }

    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        if (online) {
            server.print("[" + name + "] sound: " + sound);
        }
    }

    @Override
    public void sendMessage(String message) {
        if (online) {
            server.print("[" + name + "] chat: " + ChatColor.stripColor(message));
        }
    }

    @Override
    public void sendActionBar(Component message) {
        if (online) {
            server.print("[" + name + "] action bar: "
                    + ChatColor.stripColor(PlainTextComponentSerializer.plainText().serialize(message)));
        }
    }
}
