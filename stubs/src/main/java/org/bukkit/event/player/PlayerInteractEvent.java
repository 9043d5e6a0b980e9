/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Action action;
    private final ItemStack item;
    private final Block clicked;
    private final EquipmentSlot hand;
    /**
     * Both start DEFAULT; in Bukkit the block result starts DENY when no block was clicked, so an
     * air click begins cancelled there but not here.
     */
    private Event.Result useItem = Event.Result.DEFAULT, useBlock = Event.Result.DEFAULT;

    public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock, EquipmentSlot hand) {
        super(who); this.action = action; this.item = item; this.clicked = clickedBlock; this.hand = hand;
    }
    public ItemStack getItem() { return item; }
    public Action getAction() { return action; }
    public Block getClickedBlock() { return clicked; }
    public EquipmentSlot getHand() { return hand; }
    public void setUseItemInHand(Event.Result result) { useItem = result; }
    public Event.Result useItemInHand() { return useItem; }
    @Override public boolean isCancelled() { return useBlock == Event.Result.DENY; }
    @Override public void setCancelled(boolean cancel) {
        useBlock = cancel ? Event.Result.DENY : useBlock == Event.Result.DENY ? Event.Result.DEFAULT : useBlock;
        useItem = cancel ? Event.Result.DENY : useItem == Event.Result.DENY ? Event.Result.DEFAULT : useItem;
    }
}
