/*
 * Builds an ItemStack by editing one ItemMeta taken at construction and writing it back in build.
 * Names and lore pass through ColorUtil.color, so they take MiniMessage markup; skullTexture acts
 * only when the meta is a SkullMeta.
 */
package com.fenvonix.aiolifesteal.gui;

import com.fenvonix.aiolifesteal.util.ColorUtil;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemBuilder {

    private final ItemStack item;
    /**
     * Edits go to this meta alone; the stack sees none of them until build sets it.
     */
    private final ItemMeta meta;

    public ItemBuilder(Material material) {
        this.item = new ItemStack(material);
        this.meta = item.getItemMeta();
    }

    public ItemBuilder name(String name) {
        meta.setDisplayName(ColorUtil.color(name));
        return this;
    }

    public ItemBuilder lore(List<String> lore) {
        meta.setLore(lore.stream().map(ColorUtil::color).toList());
        return this;
    }

    public ItemBuilder skullTexture(String base64) {
        if (meta instanceof SkullMeta skull) {
            // A profile with a random id carries only the texture property.
            PlayerProfile profile = Bukkit.createProfile(UUID.randomUUID());
            profile.setProperty(new ProfileProperty("textures", base64));
            skull.setPlayerProfile(profile);
        }
        return this;
    }

    /**
     * Each call writes the meta and returns the same stack object, so calling build again after
     * further edits also changes a stack returned earlier.
     */
    public ItemStack build() {
        item.setItemMeta(meta);
        return item;
    }
}
