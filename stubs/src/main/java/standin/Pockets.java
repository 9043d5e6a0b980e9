/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package standin;

import org.bukkit.Material;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A player's inventory: 36 slots (0-8 hotbar), 36-39 armour, 40 off hand; one hotbar slot is the main hand. */
public final class Pockets extends Chest implements PlayerInventory {
    int held;

    Pockets(InventoryHolder holder) { super(holder, 41, null); }

    @Override public ItemStack[] getContents() { return items.clone(); }
    @Override public ItemStack getItemInMainHand() { return items[held] == null ? new ItemStack(Material.AIR) : items[held]; }
    @Override public ItemStack getItemInOffHand() { return items[40] == null ? new ItemStack(Material.AIR) : items[40]; }
    @Override public int firstEmpty() {
        for (int i = 0; i < 36; i++) if (items[i] == null) return i;
        return -1;
    }
}
