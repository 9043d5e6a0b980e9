/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.event.inventory;

import java.util.Set;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps only the view, old cursor and raw slots passed in; the new items and drag type that
 * Bukkit's event carries are absent.
 */
public class InventoryDragEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final ItemStack oldCursor;
    private final Set<Integer> rawSlots;
    private boolean cancelled;
    public InventoryDragEvent(InventoryView view, ItemStack oldCursor, Set<Integer> rawSlots) { this.view = view; this.oldCursor = oldCursor; this.rawSlots = rawSlots; }
    public ItemStack getOldCursor() { return oldCursor; }
    public InventoryView getView() { return view; }
    public Set<Integer> getRawSlots() { return rawSlots; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
