/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.inventory;

/** A way to make an item. */
public interface Recipe {
    /** A copy of what the recipe makes. */
    ItemStack getResult();
}
