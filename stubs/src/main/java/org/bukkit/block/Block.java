// Stand-in for Paper's org.bukkit.block.Block: the stand-in world holds only air.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class Block {

    private final Location location;

    public Block(Location location) {
        this.location = location;
    }

    public Material getType() {
        return Material.AIR;
    }

    public Location getLocation() {
        return location;
    }
}
