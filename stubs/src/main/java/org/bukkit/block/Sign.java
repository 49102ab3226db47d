// Stand-in for Paper's org.bukkit.block.Sign.
package org.bukkit.block;

public interface Sign extends BlockState {
}
