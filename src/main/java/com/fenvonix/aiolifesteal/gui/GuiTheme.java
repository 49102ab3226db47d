/*
 * Shared look for menus: titles, glass-pane fillers, action items and player-head navigation
 * buttons, all built through ItemBuilder. Heads get their skin from fixed texture strings passed
 * to skullTexture, and titles for a specific viewer are passed through BedrockUtil before use.
 */
package com.fenvonix.aiolifesteal.gui;

import com.fenvonix.aiolifesteal.util.BedrockUtil;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class GuiTheme {

    /**
     * Opaque skin texture values passed unchanged to skullTexture for the next, previous and close
     * heads.
     */
    private static final String NEXT_PAGE_HEAD_TEXTURE = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvOTYzMzlmZjJlNTM0MmJhMThiZGM0OGE5OWNjYTY1ZDEyM2NlNzgxZDg3ODI3MmY5ZDk2NGVhZDNiOGFkMzcwIn19fQ==";
    private static final String PREVIOUS_PAGE_HEAD_TEXTURE = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvODU1MGI3Zjc0ZTllZDc2MzNhYTI3NGVhMzBjYzNkMmU4N2FiYjM2ZDRkMWY0Y2E2MDhjZDQ0NTkwY2NlMGIifX19";
    private static final String CLOSE_HEAD_TEXTURE = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTJiNDdiNWZhNzJhNGRkNjRhNDE4YWE0ZjU2Y2Q0YmIzOGExNWZhY2UyNGU2ZTI0YjdmZDc4MjRiYWEyN2Q5MiJ9fX0=";

    private GuiTheme() {
    }

    public static String title(String section) {
        // §8 and §6 are legacy colour codes for dark grey and gold, so title("Auction") yields a
        // grey diamond followed by gold text.
        return "§8◆ §6" + section;
    }

    public static String title(Player viewer, String section) {
        // Builds the themed title first, then lets BedrockUtil adapt it for the viewer; rawTitle
        // skips the themed prefix.
        return BedrockUtil.inventoryTitle(viewer, title(section));
    }

    public static String rawTitle(Player viewer, String title) {
        return BedrockUtil.inventoryTitle(viewer, title);
    }

    public static ItemStack filler() {
        // The single-space name gives the pane a blank tooltip instead of the material's default
        // name.
        return new ItemBuilder(Material.BLACK_STAINED_GLASS_PANE)
                .name(" ")
                .build();
    }

    public static ItemStack accentFiller() {
        return new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE)
                .name(" ")
                .build();
    }

    public static ItemStack action(Material material, String name, List<String> lore) {
        return new ItemBuilder(material).name(name).lore(lore).build();
    }

    public static ItemStack previousPageHead(String name, List<String> lore) {
        return new ItemBuilder(Material.PLAYER_HEAD)
                .skullTexture(PREVIOUS_PAGE_HEAD_TEXTURE)
                .name(name)
                .lore(lore)
                .build();
    }

    public static ItemStack nextPageHead(String name, List<String> lore) {
        return new ItemBuilder(Material.PLAYER_HEAD)
                .skullTexture(NEXT_PAGE_HEAD_TEXTURE)
                .name(name)
                .lore(lore)
                .build();
    }

    public static ItemStack closeHead(String name, List<String> lore) {
        return new ItemBuilder(Material.PLAYER_HEAD)
                .skullTexture(CLOSE_HEAD_TEXTURE)
                .name(name)
                .lore(lore)
                .build();
    }

    public static void fill(Inventory inventory, ItemStack item) {
        // Overwrites every slot, existing items included, so it must run before buttons are placed
        // or it will cover them.
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, item);
        }
    }
}
