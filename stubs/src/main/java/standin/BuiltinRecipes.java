/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.BlastingRecipe;
import org.bukkit.inventory.CampfireRecipe;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice.MaterialChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.SmithingTransformRecipe;
import org.bukkit.inventory.SmokingRecipe;
import org.bukkit.inventory.StonecuttingRecipe;

/** The server's small recipe book: one recipe of each kind (iron ingots have two). */
public final class BuiltinRecipes {
    private BuiltinRecipes() {}

    /** All recipes, freshly built (callers may change them without affecting later look-ups). */
    public static List<Recipe> all() {
        return List.of(
            new ShapedRecipe(key("crafting_table"), new ItemStack(Material.CRAFTING_TABLE)).shape("##", "##")
                .setIngredient('#', new MaterialChoice(Material.OAK_PLANKS, Material.SPRUCE_PLANKS, Material.BIRCH_PLANKS)),
            new ShapelessRecipe(key("book"), new ItemStack(Material.BOOK)).addIngredient(Material.PAPER)
                .addIngredient(Material.PAPER).addIngredient(Material.PAPER).addIngredient(Material.LEATHER),
            new FurnaceRecipe(key("iron_ingot_from_smelting_raw_iron"), new ItemStack(Material.IRON_INGOT),
                new MaterialChoice(Material.RAW_IRON), 0.7f, 200),
            new BlastingRecipe(key("iron_ingot_from_blasting_raw_iron"), new ItemStack(Material.IRON_INGOT),
                new MaterialChoice(Material.RAW_IRON), 0.7f, 100),
            new SmokingRecipe(key("cooked_beef_from_smoking"), new ItemStack(Material.COOKED_BEEF),
                new MaterialChoice(Material.BEEF), 0.35f, 100),
            new CampfireRecipe(key("cooked_beef_from_campfire_cooking"), new ItemStack(Material.COOKED_BEEF),
                new MaterialChoice(Material.BEEF), 0.35f, 600),
            new StonecuttingRecipe(key("stone_bricks_from_stone_stonecutting"), new ItemStack(Material.STONE_BRICKS),
                new MaterialChoice(Material.STONE)),
            new SmithingTransformRecipe(key("netherite_sword_smithing"), new ItemStack(Material.NETHERITE_SWORD),
                new MaterialChoice(Material.NETHERITE_UPGRADE_SMITHING_TEMPLATE), new MaterialChoice(Material.DIAMOND_SWORD),
                new MaterialChoice(Material.NETHERITE_INGOT)));
    }

    /** Recipes whose result has the item's type (meta and amount of the item are not considered). */
    public static List<Recipe> recipesFor(ItemStack item) {
        if (item == null) throw new IllegalArgumentException("ItemStack cannot be null");
        List<Recipe> found = new ArrayList<>();
        for (Recipe r : all()) if (r.getResult().getType() == item.getType()) found.add(r);
        return found;
    }

    private static NamespacedKey key(String id) { return NamespacedKey.minecraft(id); }
}
