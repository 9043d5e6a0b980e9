/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * Extends Event directly here, unlike Bukkit, where it extends EntityDeathEvent.
 */
public class PlayerDeathEvent extends Event {
    private final Player player;
    private final List<ItemStack> drops;
    private int droppedExp;
    private boolean keepInventory, keepLevel;
    public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp) { this.player = player; this.drops = drops; this.droppedExp = droppedExp; }
    public Player getEntity() { return player; }
    public List<ItemStack> getDrops() { return drops; }
    public void setKeepInventory(boolean keep) { keepInventory = keep; }
    public boolean getKeepInventory() { return keepInventory; }
    public void setKeepLevel(boolean keep) { keepLevel = keep; }
    public boolean getKeepLevel() { return keepLevel; }
    public void setDroppedExp(int exp) { droppedExp = exp; }
    public int getDroppedExp() { return droppedExp; }
}
