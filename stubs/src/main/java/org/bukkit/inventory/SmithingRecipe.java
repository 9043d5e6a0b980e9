/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.inventory;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** A smithing table recipe: base item plus addition. */
public class SmithingRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private final RecipeChoice base;
    private final RecipeChoice addition;

    public SmithingRecipe(NamespacedKey key, ItemStack result, RecipeChoice base, RecipeChoice addition) {
        if (key == null || result == null) throw new IllegalArgumentException("Recipe needs a key and a result");
        this.key = key;
        this.result = result.clone();
        this.base = base;
        this.addition = addition;
    }

    @Override public NamespacedKey getKey() { return key; }
    @Override public ItemStack getResult() { return result.clone(); }
    public RecipeChoice getBase() { return base; }
    public RecipeChoice getAddition() { return addition; }

    @Override public String toString() { return getClass().getSimpleName() + "{" + key + " -> " + result + " from " + base + " + " + addition + "}"; }
}
