// Stand-in for Paper's org.bukkit.Material: a few items, with their stack sizes.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(64), STONE(64), DIRT(64), BEDROCK(64), TNT(64), BARRIER(64), DIAMOND(64), EMERALD(64), GOLD_INGOT(64),
    IRON_INGOT(64), ENDER_PEARL(16), OAK_SIGN(16), DIAMOND_SWORD(1), SHULKER_BOX(1), CHEST(64), HOPPER(64),
    CLOCK(64), PLAYER_HEAD(64), BLACK_STAINED_GLASS_PANE(64), GRAY_STAINED_GLASS_PANE(64);

    private final int maxStackSize;

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isSolid() {
        return switch (this) {
            case STONE, DIRT, BEDROCK, TNT, BARRIER, CHEST, HOPPER, SHULKER_BOX -> true;
            default -> false;
        };
    }

    /**
     * Names missing from this short enum give null here, though Paper knows every item.
     */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        for (Material material : values()) {
            if (material.name().equals(key)) {
                return material;
            }
        }
        return null;
    }
}
