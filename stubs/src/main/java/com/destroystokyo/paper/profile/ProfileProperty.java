// Stand-in for Paper's com.destroystokyo.paper.profile.ProfileProperty.
package com.destroystokyo.paper.profile;

public class ProfileProperty {

    private final String name;
    private final String value;

    /**
     * Paper rejects a null name or value here; this stub accepts both.
     */
    public ProfileProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
