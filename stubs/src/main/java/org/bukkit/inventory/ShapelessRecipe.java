/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** A crafting recipe whose up to 9 ingredients may lie anywhere. */
public class ShapelessRecipe extends CraftingRecipe {
    private final List<RecipeChoice> ingredients = new ArrayList<>();

    public ShapelessRecipe(NamespacedKey key, ItemStack result) { super(key, result); }

    public ShapelessRecipe addIngredient(Material ingredient) { return addIngredient(new RecipeChoice.MaterialChoice(ingredient)); }

    public ShapelessRecipe addIngredient(RecipeChoice ingredient) {
        if (ingredient == null) throw new IllegalArgumentException("Ingredient cannot be null");
        ingredients.add(ingredient);
        return this;
    }

    public List<RecipeChoice> getChoiceList() { return new ArrayList<>(ingredients); }

    @Override public String toString() { return "ShapelessRecipe{" + getKey() + " -> " + getResult() + ", " + ingredients + "}"; }
}
