// Stand-in for Paper's org.bukkit.inventory.ItemStack: a material, an amount and a meta; its bytes are YAML.
package org.bukkit.inventory;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.yaml.snakeyaml.Yaml;

public class ItemStack implements Cloneable {

    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    // A copy, as Paper hands out; null for air
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        if (meta != null) {
            return meta.clone();
        }
        return type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    /**
     * This always returns true and keeps any meta; Paper returns false when the meta does not suit
     * the material.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(getItemMeta(), other.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    /**
     * Only the material, amount, display name and lore are kept, so other meta is lost on a round
     * trip; Paper's bytes hold the whole item as NBT.
     */
    public byte[] serializeAsBytes() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("type", type.name());
        data.put("amount", amount);
        ItemMeta itemMeta = getItemMeta();
        if (itemMeta != null && itemMeta.hasDisplayName()) {
            data.put("name", itemMeta.getDisplayName());
        }
        if (itemMeta != null && itemMeta.hasLore()) {
            data.put("lore", itemMeta.getLore());
        }
        return new Yaml().dump(data).getBytes(StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserializeBytes(byte[] bytes) {
        Map<String, Object> data = new Yaml().load(new String(bytes, StandardCharsets.UTF_8));
        ItemStack item = new ItemStack(Material.valueOf((String) data.get("type")), (Integer) data.get("amount"));
        ItemMeta itemMeta = item.getItemMeta();
        itemMeta.setDisplayName((String) data.get("name"));
        itemMeta.setLore((List<String>) data.get("lore"));
        item.setItemMeta(itemMeta);
        return item;
    }

    // How the stand-in console shows the item
    public String describe() {
        StringBuilder text = new StringBuilder(type + " x" + amount);
        ItemMeta itemMeta = getItemMeta();
        if (itemMeta != null && itemMeta.hasDisplayName()) {
            text.append(" \"").append(ChatColor.stripColor(itemMeta.getDisplayName())).append('"');
        }
        if (itemMeta != null && itemMeta.hasLore()) {
            itemMeta.getLore().forEach(line -> text.append(" | ").append(ChatColor.stripColor(line)));
        }
        return text.toString();
    }
}
