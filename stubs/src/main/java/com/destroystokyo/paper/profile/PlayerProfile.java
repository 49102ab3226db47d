// Stand-in for Paper's com.destroystokyo.paper.profile.PlayerProfile (a class here).
package com.destroystokyo.paper.profile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlayerProfile {

    private final UUID id;
    private final List<ProfileProperty> properties = new ArrayList<>();

    public PlayerProfile(UUID id) {
        this.id = id;
    }

    /**
     * Appends even when the name is already present, where Paper replaces the old property.
     */
    public void setProperty(ProfileProperty property) {
        properties.add(property);
    }
}
