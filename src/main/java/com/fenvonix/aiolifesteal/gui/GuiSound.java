/*
 * Plays short feedback sounds for menus, resolving each sound by its enum name at runtime and
 * falling back to a plain button click when the name is not a constant. Most effects play only to
 * the player; purchaseSuccess plays at the player's location in the world, so nearby players hear
 * it as well.
 */
package com.fenvonix.aiolifesteal.gui;

import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public final class GuiSound {

    private GuiSound() {
    }

    public static void click(Player player) {
        playByName(player, "BLOCK_NOTE_BLOCK_PLING", 0.65f, 1.85f);
    }

    public static void deny(Player player) {
        playByName(player, "ENTITY_VILLAGER_NO", 0.7f, 1.1f);
    }

    public static void tradeSuccess(Player player) {
        playByName(player, "ENTITY_VILLAGER_YES", 0.85f, 1.1f);
    }

    // True only when the player has no other container open (just their own inventory view)
    public static boolean shouldPlayOpenSound(Player player) {
        if (player == null) {
            return false;
        }

        InventoryView view = player.getOpenInventory();
        if (view == null) {
            return true;
        }

        Inventory top = view.getTopInventory();
        if (top == null) {
            return true;
        }

        InventoryType type = top.getType();
        // CRAFTING is the type of a player's own inventory view and CREATIVE its creative-mode
        // counterpart, so any other type means a container is already open; a missing view or top
        // inventory counts as none open.
        return type == InventoryType.CRAFTING || type == InventoryType.CREATIVE;
    }

    public static void purchaseSuccess(Player player) {
        playByNameAroundPlayer(player, "ENTITY_PLAYER_LEVELUP", 0.7f, 1.2f);
        playByNameAroundPlayer(player, "ENTITY_EXPERIENCE_ORB_PICKUP", 0.7f, 1.45f);
    }

    public static void levelUp(Player player) {
        playByName(player, "ENTITY_PLAYER_LEVELUP", 0.7f, 1.2f);
    }

    private static void playByName(Player player, String soundName, float volume, float pitch) {
        // Offline or null players are skipped; a name unknown to Sound.valueOf throws
        // IllegalArgumentException and retries with UI_BUTTON_CLICK at the same volume and pitch,
        // and any error there is swallowed.
        if (player == null || !player.isOnline()) {
            return;
        }
        try {
            Sound sound = Sound.valueOf(soundName);
            player.playSound(player.getLocation(), sound, SoundCategory.MASTER, volume, pitch);
        } catch (IllegalArgumentException ignored) {
            try {
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, SoundCategory.MASTER, volume, pitch);
            } catch (Exception ignored2) {
            }
        }
    }

    private static void playByNameAroundPlayer(Player player, String soundName, float volume, float pitch) {
        // Same lookup and fallback as playByName, but played through the world, and also skipped
        // when the player has no world.
        if (player == null || !player.isOnline() || player.getWorld() == null) {
            return;
        }
        try {
            Sound sound = Sound.valueOf(soundName);
            player.getWorld().playSound(player.getLocation(), sound, SoundCategory.MASTER, volume, pitch);
        } catch (IllegalArgumentException ignored) {
            try {
                player.getWorld().playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, SoundCategory.MASTER, volume, pitch);
            } catch (Exception ignored2) {
            }
        }
    }
}
