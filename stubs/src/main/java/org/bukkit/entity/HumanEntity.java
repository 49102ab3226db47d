// Stand-in for Paper's org.bukkit.entity.HumanEntity.
package org.bukkit.entity;

import java.util.UUID;

public interface HumanEntity {

    UUID getUniqueId();

    String getName();
}
