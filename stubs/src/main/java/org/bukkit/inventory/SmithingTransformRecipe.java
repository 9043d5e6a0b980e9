/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

/** A smithing recipe that turns base (with a template and an addition) into the result. */
public class SmithingTransformRecipe extends SmithingRecipe {
    private final RecipeChoice template;

    public SmithingTransformRecipe(NamespacedKey key, ItemStack result, RecipeChoice template, RecipeChoice base, RecipeChoice addition) {
        super(key, result, base, addition);
        this.template = template;
    }

    public RecipeChoice getTemplate() { return template; }
}
