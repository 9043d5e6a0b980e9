/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

/** A campfire recipe. */
public class CampfireRecipe extends CookingRecipe<CampfireRecipe> {
    public CampfireRecipe(NamespacedKey key, ItemStack result, RecipeChoice input, float experience, int cookingTime) {
        super(key, result, input, experience, cookingTime);
    }
}
