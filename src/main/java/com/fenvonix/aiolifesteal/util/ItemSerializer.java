/*
 * Stores items as Base64 text of their serialized bytes and turns that text back into items.
 */
package com.fenvonix.aiolifesteal.util;

import java.util.Base64;

import org.bukkit.inventory.ItemStack;

public final class ItemSerializer {

    private ItemSerializer() {
    }

    public static String toBase64(ItemStack item) {
        return Base64.getEncoder().encodeToString(item.serializeAsBytes());
    }

    public static ItemStack fromBase64(String data) {
        return ItemStack.deserializeBytes(Base64.getDecoder().decode(data));
    }
}
