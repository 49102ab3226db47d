// Stand-in for Paper's org.bukkit.inventory.InventoryView: the open container over the player's own inventory.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {

    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;

    public InventoryView(Inventory top, Inventory bottom, HumanEntity player) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    // Raw slots count the top inventory first, then the player's
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0) {
            return null;
        }
        // Slots past both inventories give bottom; Paper gives null.
        return rawSlot < top.getSize() ? top : bottom;
    }
}
