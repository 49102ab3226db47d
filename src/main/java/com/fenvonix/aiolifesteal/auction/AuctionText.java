/*
 * Turns message keys into display strings: a value is read from the given configuration, or the
 * hard-coded fallback when the config, key or value is missing or blank. Literal placeholder
 * tokens are then substituted, and chat messages get a configurable prefix unless they already
 * start with it. placeholders builds the ordered token map that apply walks, and all members are
 * static.
 */
package com.fenvonix.aiolifesteal.auction;

import com.fenvonix.aiolifesteal.util.ColorUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;

public final class AuctionText {

    /**
     * Used whenever format.chat-prefix is missing or blank.
     */
    private static final String DEFAULT_CHAT_PREFIX =
            "<gradient:#FFD66B:#FF8C42><bold>AUCTION</bold></gradient> <dark_gray>\u00bb</dark_gray> ";

    private AuctionText() {
    }

    public static String text(FileConfiguration config, String path, String fallback) {
        if (config == null) {
            return fallback;
        }

        String value = config.getString(path);
        // A blank configured value also falls back, so a message cannot be silenced by setting it
        // to whitespace.
        if (value == null || value.isBlank()) {
            return fallback;
        }
        return value;
    }

    public static String text(FileConfiguration config, String path, String fallback, Map<String, String> placeholders) {
        return apply(text(config, path, fallback), placeholders);
    }

    public static String chat(FileConfiguration config, String path, String fallback) {
        return withPrefix(config, text(config, path, fallback));
    }

    public static String chat(FileConfiguration config, String path, String fallback, Map<String, String> placeholders) {
        return withPrefix(config, text(config, path, fallback, placeholders));
    }

    public static List<String> lines(FileConfiguration config, String path, List<String> fallback) {
        if (config == null) {
            return fallback;
        }

        List<String> values = config.getStringList(path);
        // An empty list in the config counts as missing and yields the fallback.
        if (values == null || values.isEmpty()) {
            return fallback;
        }
        return values;
    }

    public static List<String> lines(FileConfiguration config, String path, List<String> fallback, Map<String, String> placeholders) {
        List<String> source = lines(config, path, fallback);
        List<String> out = new ArrayList<>(source.size());
        for (String line : source) {
            out.add(apply(line, placeholders));
        }
        return out;
    }

    /**
     * Plain substring replacement, not regex, applied in map iteration order with each key run
     * against the result of the earlier ones. For example "%a%" mapped to "x" turns "Hi %a%" into
     * "Hi x"; null values become empty strings.
     */
    public static String apply(String raw, Map<String, String> placeholders) {
        String value = raw == null ? "" : raw;
        if (placeholders == null || placeholders.isEmpty()) {
            return value;
        }

        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            String key = entry.getKey();
            if (key == null || key.isBlank()) {
                continue;
            }
            value = value.replace(key, entry.getValue() == null ? "" : entry.getValue());
        }
        return value;
    }

    public static String withPrefix(FileConfiguration config, String rawMessage) {
        // A null or blank message comes back empty with no prefix added.
        String message = rawMessage == null ? "" : rawMessage.trim();
        if (message.isBlank()) {
            return message;
        }

        String prefix = text(config, "format.chat-prefix", DEFAULT_CHAT_PREFIX);
        // Both strings are rendered and then stripped of colour before the comparison, so a
        // message that already begins with the prefix text in different colours is not prefixed
        // again.
        String plainPrefix = ColorUtil.strip(ColorUtil.color(prefix)).trim();
        String plainMessage = ColorUtil.strip(ColorUtil.color(message)).trim();
        if (!plainPrefix.isBlank() && plainMessage.startsWith(plainPrefix)) {
            return message;
        }

        return prefix + message;
    }

    public static Map<String, String> placeholders(String... tokens) {
        Map<String, String> map = new LinkedHashMap<>();
        if (tokens == null || tokens.length == 0) {
            return map;
        }

        // Tokens are read as key/value pairs; a trailing key without a value is dropped, so
        // ("%a%", "1", "%b%") gives {%a%=1}. LinkedHashMap keeps the call order, which apply then
        // follows.
        for (int i = 0; i + 1 < tokens.length; i += 2) {
            map.put(tokens[i], tokens[i + 1] == null ? "" : tokens[i + 1]);
        }
        return map;
    }
}
