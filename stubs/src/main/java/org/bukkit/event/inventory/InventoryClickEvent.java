/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final int rawSlot, hotbarButton;
    private final ClickType click;
    private final ItemStack current;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, int hotbarButton, ItemStack current) {
        this.view = view; this.rawSlot = rawSlot; this.click = click; this.hotbarButton = hotbarButton; this.current = current;
    }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public InventoryView getView() { return view; }
    public ItemStack getCurrentItem() { return current; }
    /**
     * Reads the cursor from the clicker cast to Player, so a clicker that is not a Player throws
     * ClassCastException here, unlike Bukkit, which asks the view.
     */
    public ItemStack getCursor() { return ((org.bukkit.entity.Player) view.getPlayer()).getItemOnCursor(); }
    public int getHotbarButton() { return hotbarButton; }
    public ClickType getClick() { return click; }
    public int getRawSlot() { return rawSlot; }
    public boolean isShiftClick() { return click.isShiftClick(); }
    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isRightClick() { return click.isRightClick(); }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
