// Stand-in for Paper's org.bukkit.Sound: the sounds the plug-in plays.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING, ENTITY_VILLAGER_NO, ENTITY_VILLAGER_YES, ENTITY_PLAYER_LEVELUP,
    ENTITY_EXPERIENCE_ORB_PICKUP, UI_BUTTON_CLICK
}
