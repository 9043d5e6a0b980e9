/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class PlayerSwapHandItemsEvent extends PlayerEvent implements Cancellable {
    private final ItemStack mainHand, offHand;
    private boolean cancelled;
    public PlayerSwapHandItemsEvent(Player who, ItemStack mainHandItem, ItemStack offHandItem) { super(who); this.mainHand = mainHandItem; this.offHand = offHandItem; }
    public ItemStack getMainHandItem() { return mainHand; }
    public ItemStack getOffHandItem() { return offHand; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
