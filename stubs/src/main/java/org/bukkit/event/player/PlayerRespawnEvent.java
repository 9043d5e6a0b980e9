/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.event.player;

import io.papermc.paper.event.player.AbstractRespawnEvent;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends AbstractRespawnEvent {
    public PlayerRespawnEvent(Player who, Location respawnLocation) { super(who, respawnLocation); }
    public void setRespawnLocation(Location location) { respawnLocation = location; }
}
