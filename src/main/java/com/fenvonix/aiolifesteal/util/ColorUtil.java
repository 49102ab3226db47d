/*
 * Turns MiniMessage markup into legacy section-sign strings and sends them to players. color
 * parses with MiniMessage and serializes with hex colours. send passes that string to sendMessage,
 * while actionBar turns it back into a component first.
 */
package com.fenvonix.aiolifesteal.util;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public final class ColorUtil {

    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();
    /**
     * Hex colours serialize as §x followed by six §-prefixed digits, so <#ff0000> comes out as
     * §x§f§f§0§0§0§0 before the text.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
            .character(LegacyComponentSerializer.SECTION_CHAR)
            .hexColors()
            .useUnusualXRepeatedCharacterHexFormat()
            .build();

    private ColorUtil() {
    }

    // MiniMessage text to a legacy § string, hex colours in the form Paper reads
    public static String color(String text) {
        // Null and empty input give an empty string without parsing.
        if (text == null || text.isEmpty()) {
            return "";
        }
        return LEGACY.serialize(MINI_MESSAGE.deserialize(text));
    }

    public static String strip(String text) {
        // Removes § codes only, so MiniMessage tags in the text stay as they are.
        return text == null ? "" : ChatColor.stripColor(text);
    }

    public static void send(Player player, String message) {
        // Blank messages are dropped, so no empty chat line is sent.
        if (player == null || message == null || message.isBlank()) {
            return;
        }
        player.sendMessage(color(message));
    }

    public static void actionBar(Player player, String message) {
        if (player == null || message == null || message.isBlank()) {
            return;
        }
        // The legacy string from color is parsed back into a component, because sendActionBar
        // takes a component.
        player.sendActionBar(LEGACY.deserialize(color(message)));
    }
}
