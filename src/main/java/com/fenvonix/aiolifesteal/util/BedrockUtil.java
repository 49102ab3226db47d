package com.fenvonix.aiolifesteal.util;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public final class BedrockUtil {

    private BedrockUtil() {
    }

    // Floodgate gives Bedrock players UUIDs whose most significant bits are 0, and their clients show colour codes in titles literally
    public static String inventoryTitle(Player player, String title) {
        boolean bedrock = player != null && player.getUniqueId().getMostSignificantBits() == 0L;
        return bedrock ? ChatColor.stripColor(title) : title;
    }
}
