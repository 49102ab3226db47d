// Stand-in for Paper's org.bukkit.event.inventory.InventoryAction.
package org.bukkit.event.inventory;

public enum InventoryAction {
    /**
     * Bukkit has more actions, such as PLACE_ALL and DROP_ONE_SLOT.
     */
    PICKUP_ALL, PICKUP_HALF, MOVE_TO_OTHER_INVENTORY, COLLECT_TO_CURSOR, HOTBAR_SWAP, HOTBAR_MOVE_AND_READD
}
