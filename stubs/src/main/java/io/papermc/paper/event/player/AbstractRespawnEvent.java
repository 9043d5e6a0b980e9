/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package io.papermc.paper.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public abstract class AbstractRespawnEvent extends PlayerEvent {
    protected Location respawnLocation;
    protected AbstractRespawnEvent(Player who, Location respawnLocation) { super(who); this.respawnLocation = respawnLocation; }
    public Location getRespawnLocation() { return respawnLocation; }
}
