/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package standin;

import java.util.Arrays;
import net.kyori.adventure.text.Component;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** A plain inventory with a holder, a size and a title (menus, the crafting grid). */
public class Chest implements Inventory {
    final ItemStack[] items;
    private final InventoryHolder holder;
    private final Component title;

    public Chest(InventoryHolder holder, int size, Component title) { this.holder = holder; this.items = new ItemStack[size]; this.title = title; }

    public Component title() { return title; }
    @Override public void setItem(int index, ItemStack item) { items[index] = item == null || item.getType().isAir() ? null : item; }
    @Override public ItemStack getItem(int index) { return items[index]; }
    @Override public void clear() { Arrays.fill(items, null); }
    @Override public InventoryHolder getHolder() { return holder; }
    @Override public int getSize() { return items.length; }
}
