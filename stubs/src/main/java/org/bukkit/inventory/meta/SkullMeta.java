// Stand-in for Paper's org.bukkit.inventory.meta.SkullMeta.
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

public class SkullMeta extends ItemMeta {

    /**
     * Equality ignores the profile, unlike Bukkit's.
     */
    private PlayerProfile profile;

    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = profile;
    }
}
