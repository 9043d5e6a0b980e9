/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.inventory;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** A stonecutter recipe. */
public class StonecuttingRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private final RecipeChoice input;

    public StonecuttingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input) {
        if (key == null || result == null || result.getType().isAir() || input == null)
            throw new IllegalArgumentException("Recipe needs a key, a non-air result and an input");
        this.key = key;
        this.result = result.clone();
        this.input = input;
    }

    @Override public NamespacedKey getKey() { return key; }
    @Override public ItemStack getResult() { return result.clone(); }
    /**
     * Returns the stored choice itself, where Bukkit returns a clone of it.
     */
    public RecipeChoice getInputChoice() { return input; }

    @Override public String toString() { return "StonecuttingRecipe{" + key + " -> " + result + " from " + input + "}"; }
}
