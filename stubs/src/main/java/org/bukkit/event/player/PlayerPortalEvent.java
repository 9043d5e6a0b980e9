/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerPortalEvent extends PlayerTeleportEvent {
    private boolean canCreatePortal = true;
    private int searchRadius = 128, creationRadius = 16;
    public PlayerPortalEvent(Player player, Location from, Location to, TeleportCause cause) { super(player, from, to, cause); }
    public void setCanCreatePortal(boolean canCreatePortal) { this.canCreatePortal = canCreatePortal; }
    public boolean getCanCreatePortal() { return canCreatePortal; }
    public void setSearchRadius(int searchRadius) { this.searchRadius = searchRadius; }
    public int getSearchRadius() { return searchRadius; }
    public void setCreationRadius(int creationRadius) { this.creationRadius = creationRadius; }
    public int getCreationRadius() { return creationRadius; }
}
