/*
 * Base for chest-style menus that lock their contents. Each instance registers itself as an event
 * listener on construction and unregisters when its viewer closes its own inventory. Click and
 * drag events are filtered to this viewer and to views whose top inventory is this one, then
 * cancelled, with ordinary clicks forwarded to the subclass's handleClick.
 */
package com.fenvonix.aiolifesteal.gui;

import com.fenvonix.aiolifesteal.AioLifestealPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;

public abstract class BaseGUI implements Listener {

    protected final AioLifestealPlugin plugin;
    protected final Player viewer;
    protected final Inventory inventory;

    protected BaseGUI(AioLifestealPlugin plugin, Player viewer, Inventory inventory) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.inventory = inventory;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public void open() {
        // Checked before opening, because afterwards the top inventory is this GUI; the sound
        // plays only when no other container was open, so switching between menus stays silent.
        boolean playOpenSound = GuiSound.shouldPlayOpenSound(viewer);
        viewer.openInventory(inventory);
        if (playOpenSound) {
            GuiSound.click(viewer);
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!event.getWhoClicked().getUniqueId().equals(viewer.getUniqueId())) {
            return;
        }

        if (event.getClickedInventory() == null) {
            return;
        }

        if (!event.getView().getTopInventory().equals(inventory)) {
            return;
        }

        // Shift, double-click, number-key and collect or hotbar actions are cancelled without a
        // sound and never reach handleClick.
        if (isDangerous(event.getClick(), event.getAction())) {
            event.setCancelled(true);
            return;
        }

        // Raw slots below the top inventory's size belong to the GUI; clicks in the player's own
        // inventory get no sound but are still cancelled and forwarded, so handleClick must check
        // the slot itself.
        if (event.getRawSlot() >= 0 && event.getRawSlot() < inventory.getSize()) {
            GuiSound.click(viewer);
        }

        event.setCancelled(true);
        handleClick(event);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (!event.getWhoClicked().getUniqueId().equals(viewer.getUniqueId())) {
            return;
        }

        if (event.getView().getTopInventory().equals(inventory)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!event.getPlayer().getUniqueId().equals(viewer.getUniqueId())) {
            return;
        }

        if (event.getInventory().equals(inventory)) {
            // Unregistering here is what stops a closed menu from reacting to later events.
            HandlerList.unregisterAll(this);
            onClose();
        }
    }

    // Clicks that could move items between the GUI and the player's inventory
    protected boolean isDangerous(ClickType clickType, InventoryAction action) {
        return clickType.isShiftClick()
                || clickType == ClickType.DOUBLE_CLICK
                || clickType == ClickType.NUMBER_KEY
                || action == InventoryAction.COLLECT_TO_CURSOR
                || action == InventoryAction.HOTBAR_SWAP
                || action == InventoryAction.HOTBAR_MOVE_AND_READD;
    }

    protected void onClose() {
    }

    protected abstract void handleClick(InventoryClickEvent event);
}
