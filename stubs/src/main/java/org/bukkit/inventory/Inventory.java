/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.inventory;

import org.bukkit.inventory.InventoryHolder;

public interface Inventory {
    void setItem(int index, ItemStack item);
    ItemStack getItem(int index);
    void clear();
    InventoryHolder getHolder();
    int getSize();
}
