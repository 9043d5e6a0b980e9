/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack[] getContents();
    ItemStack getItemInMainHand();
    ItemStack getItemInOffHand();
    int firstEmpty();
}
