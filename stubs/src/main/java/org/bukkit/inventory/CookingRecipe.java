/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.inventory;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** A recipe that turns one input into the result over cookingTime ticks. */
public abstract class CookingRecipe<T extends CookingRecipe<T>> implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private final RecipeChoice input;
    private final float experience;
    private final int cookingTime;

    public CookingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input, float experience, int cookingTime) {
        if (key == null || result == null || result.getType().isAir() || input == null)
            throw new IllegalArgumentException("Recipe needs a key, a non-air result and an input");
        this.key = key;
        this.result = result.clone();
        this.input = input;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    @Override public NamespacedKey getKey() { return key; }
    @Override public ItemStack getResult() { return result.clone(); }
    public RecipeChoice getInputChoice() { return input; }
    public int getCookingTime() { return cookingTime; }

    @Override public String toString() {
        return getClass().getSimpleName() + "{" + key + " -> " + result + " from " + input + ", " + cookingTime + " ticks, " + experience + " xp}";
    }
}
