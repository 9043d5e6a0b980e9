/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/** A crafting recipe with a fixed arrangement: up to 3 rows of up to 3 symbols, each symbol an ingredient (space = empty). */
public class ShapedRecipe extends CraftingRecipe {
    private String[] rows = {};
    private final Map<Character, RecipeChoice> ingredients = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) { super(key, result); }

    public ShapedRecipe shape(String... shape) {
        int width = shape[0] == null ? 0 : shape[0].length();
        for (String row : shape)
            if (row == null || row.isEmpty() || row.length() > 3 || row.length() != width)
                throw new IllegalArgumentException("Crafting rows should be 1, 2 or 3 characters and all the same length");
        Map<Character, RecipeChoice> old = new HashMap<>(ingredients);
        ingredients.clear();
        for (String row : shape) for (char c : row.toCharArray()) ingredients.put(c, old.get(c));
        rows = shape.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char key, RecipeChoice ingredient) {
        ingredients.put(key, ingredient);
        return this;
    }

    public String[] getShape() { return rows.clone(); }

    /** Symbol to ingredient; symbols without an ingredient map to null. */
    public Map<Character, RecipeChoice> getChoiceMap() { return new LinkedHashMap<>(ingredients); }

    @Override public String toString() { return "ShapedRecipe{" + getKey() + " -> " + getResult() + ", " + Arrays.toString(rows) + " " + ingredients + "}"; }
}
