/*
 * Parses money amounts with an optional k, m or b suffix into a double, and throws
 * IllegalArgumentException for anything else.
 */
package com.fenvonix.aiolifesteal.util;

import java.util.Locale;

public final class NumberFormatUtil {

    private NumberFormatUtil() {
    }

    // 10000, 10k, 1.5m, 2b (any case); anything else is refused
    public static double parseCompactMoney(String input) {
        if (input == null || input.isBlank()) {
            throw new IllegalArgumentException("Empty amount");
        }
        String value = input.trim().toLowerCase(Locale.ROOT);
        // For " 1.5M ", trimming and lowercasing give 1.5m. The suffix picks 1,000,000 and leaves
        // 1.5, so the result is 1,500,000.
        double multiplier = switch (value.charAt(value.length() - 1)) {
            case 'k' -> 1_000D;
            case 'm' -> 1_000_000D;
            case 'b' -> 1_000_000_000D;
            default -> 1D;
        };
        if (multiplier != 1D) {
            value = value.substring(0, value.length() - 1);
        }
        // Only digits with an optional fraction pass: signs, commas, exponents, a leading dot and
        // a bare "k" (which leaves nothing) all fail.
        if (!value.matches("\\d+(\\.\\d+)?")) {
            throw new IllegalArgumentException("Invalid amount: " + input);
        }
        return Double.parseDouble(value) * multiplier;
    }
}
