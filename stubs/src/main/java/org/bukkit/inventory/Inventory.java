// Stand-in for Paper's org.bukkit.inventory.Inventory (a class here), with the title its view shows.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {

    private final InventoryType type;
    private final ItemStack[] items;
    private final String title;

    public Inventory(InventoryType type, int size, String title) {
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryType getType() {
        return type;
    }

    /**
     * Paper's Inventory has no getTitle; there the title is read from the InventoryView.
     */
    public String getTitle() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType().isAir() ? null : item;
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    /**
     * Bukkit's player inventory leaves armor and off-hand slots out of this, while here it is a
     * copy of every slot.
     */
    public ItemStack[] getStorageContents() {
        return getContents();
    }

    // Tops up similar stacks first, then fills empty slots; returns what did not fit by argument index
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int index = 0; index < stacks.length; index++) {
            ItemStack incoming = stacks[index].clone();
            int remaining = incoming.getAmount();
            for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                if (items[slot] != null && items[slot].isSimilar(incoming)) {
                    int move = Math.min(remaining, Math.max(0, items[slot].getMaxStackSize() - items[slot].getAmount()));
                    items[slot].setAmount(items[slot].getAmount() + move);
                    remaining -= move;
                }
            }
            for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                if (items[slot] == null) {
                    items[slot] = incoming.clone();
                    items[slot].setAmount(Math.min(remaining, incoming.getMaxStackSize()));
                    remaining -= items[slot].getAmount();
                }
            }
            if (remaining > 0) {
                incoming.setAmount(remaining);
                leftovers.put(index, incoming);
            }
        }
        return leftovers;
    }
}
