// Stand-in for Paper's org.bukkit.block.BlockState.
package org.bukkit.block;

public interface BlockState {

    boolean update(boolean force, boolean applyPhysics);
}
