// Stand-in for Paper's org.bukkit.ChatColor: only the colour stripping the plug-in calls.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {

    private static final Pattern CODES = Pattern.compile("(?i)\u00a7[0-9A-FK-ORX]");

    private ChatColor() {
    }

    public static String stripColor(String input) {
        return input == null ? null : CODES.matcher(input).replaceAll("");
    }
}
