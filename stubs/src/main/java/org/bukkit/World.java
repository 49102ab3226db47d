// Stand-in for Paper's org.bukkit.World: one flat, empty world where every online player stands.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class World {

    private final Server server;

    public World(Server server) {
        this.server = server;
    }

    public int getMinHeight() {
        return -64;
    }

    public int getMaxHeight() {
        return 320;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(new Location(this, x, y, z));
    }

    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        server.getOnlinePlayers().forEach(player -> player.playSound(location, sound, category, volume, pitch));
    }

    /**
     * Only prints the item, where Paper spawns a dropped Item entity and returns it.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        server.print("[world] dropped " + item.describe());
    }
}
