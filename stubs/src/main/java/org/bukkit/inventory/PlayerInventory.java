// Stand-in for Paper's org.bukkit.inventory.PlayerInventory: 36 storage slots, the first of them held.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {

    /**
     * Fixed here; Paper follows the player's selected hotbar slot.
     */
    private static final int HELD_SLOT = 0;

    public PlayerInventory() {
        super(InventoryType.PLAYER, 36, "Inventory");
    }

    public ItemStack getItemInMainHand() {
        ItemStack held = getItem(HELD_SLOT);
        return held == null ? new ItemStack(Material.AIR) : held;
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(HELD_SLOT, item);
    }
}
