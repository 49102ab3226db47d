// Stand-in for Paper's org.bukkit.SoundCategory.
package org.bukkit;

public enum SoundCategory {
    MASTER
}
