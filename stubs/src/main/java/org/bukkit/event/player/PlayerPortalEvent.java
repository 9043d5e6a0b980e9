/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerPortalEvent extends PlayerTeleportEvent {
    public PlayerPortalEvent(Player player, Location from, Location to, TeleportCause cause) { super(player, from, to, cause); }
    /** The stand-in neither searches for nor builds portals: these settings change nothing. */
    public void setCanCreatePortal(boolean canCreatePortal) {}
    public void setSearchRadius(int searchRadius) {}
    public void setCreationRadius(int creationRadius) {}
}
