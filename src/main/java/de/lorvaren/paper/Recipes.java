/*
 * Shows how to obtain a goal item as a chest menu. It reads the server's real recipes for the
 * item, places the ingredients in a 3×3 block of slots and shows the result on the right. Every
 * view is drawn from a history list of Page records. Clicking an ingredient adds a page for that
 * ingredient, the back button drops the last page, and the recipe arrows replace the last page
 * with another recipe index. Ids containing "#" skip the recipe lookup and get hand-written potion
 * or mending hints instead.
 */
package de.lorvaren.paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.BlastingRecipe;
import org.bukkit.inventory.CampfireRecipe;
import org.bukkit.inventory.CookingRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.SmithingTransformRecipe;
import org.bukkit.inventory.SmokingRecipe;
import org.bukkit.inventory.StonecuttingRecipe;

final class Recipes {
    /**
     * Slots of the 3×3 crafting block in row-major order, so recipe row r, column c lands in
     * GRID[r * 3 + c]; for example, row 1, column 2 gives index 5, which is slot 21. Slot 20 is
     * the centre, used for single-input recipes.
     */
    static final int[] GRID = {10, 11, 12, 19, 20, 21, 28, 29, 30};
    /**
     * The variants map counts, per slot, how often its alternative was advanced. It belongs to the
     * Page object, so it survives menu updates and going back to this page, but a new Page starts
     * it empty.
     */
    private record Page(String id, int number, Map<Integer, Integer> variants) {
        Page(String id, int number) { this(id, number, new HashMap<>()); }
    }

    /**
     * Starts a fresh history that holds only the requested item and recipe index.
     */
    static void open(BingoPlugin b, Player p, String id, int requestedPage) {
        show(b, p, List.of(new Page(id, requestedPage)));
    }

    private static void show(BingoPlugin b, Player p, List<Page> history) {
        Page current = history.getLast();
        String id = current.id();
        int requestedPage = current.number();
        List<Recipe> recipes = id.contains("#") ? List.of() : Bukkit.getRecipesFor(GoalItems.icon(id));
        // Clamps the index into the recipe list; 5 with three recipes becomes 2, and with no
        // recipes min gives -1 and max turns it into 0, so recipe below stays null.
        if (requestedPage < 0 || requestedPage >= recipes.size())
            requestedPage = Math.max(0, Math.min(requestedPage, recipes.size() - 1));
        int page = requestedPage;
        Map<Integer, RecipeChoice> ingredients = new LinkedHashMap<>();
        Recipe recipe = recipes.isEmpty() ? null : recipes.get(page);
        String method = b.tr(p, "Kein Herstellungsrezept");
        if (recipe instanceof ShapedRecipe shaped) {
            method = b.tr(p, "Werkbank • Anordnung beachten");
            String[] shape = shaped.getShape();
            Map<Character, RecipeChoice> choices = shaped.getChoiceMap();
            // Shaped recipes may be narrower or shorter than 3×3 and are drawn from the top-left
            // corner; shape characters without a choice (such as blanks) are left empty.
            for (int row = 0; row < shape.length; row++)
                for (int col = 0; col < shape[row].length(); col++) {
                    RecipeChoice choice = choices.get(shape[row].charAt(col));
                    if (choice != null) ingredients.put(GRID[row * 3 + col], choice);
                }
        } else if (recipe instanceof ShapelessRecipe shapeless) {
            method = b.tr(p, "Werkbank • Anordnung beliebig");
            int i = 0;
            // Shapeless ingredients fill the grid in list order from the top-left slot.
            for (RecipeChoice choice : shapeless.getChoiceList()) ingredients.put(GRID[i++], choice);
        } else if (recipe instanceof CookingRecipe<?> cooking) {
            // Cooking time is in ticks and is integer-divided by 20, so 200 ticks show as 10
            // seconds and 30 ticks as 1.
            method = (recipe instanceof BlastingRecipe ? b.tr(p, "Schmelzofen") :
                    recipe instanceof SmokingRecipe ? b.tr(p, "Räucherofen") :
                    recipe instanceof CampfireRecipe ? b.tr(p, "Lagerfeuer") : b.tr(p, "Ofen"))
                    + " • " + cooking.getCookingTime() / 20 + b.tr(p, " Sekunden");
            ingredients.put(20, cooking.getInputChoice());
        } else if (recipe instanceof StonecuttingRecipe cutting) {
            method = b.tr(p, "Steinsäge");
            ingredients.put(20, cutting.getInputChoice());
        } else if (recipe instanceof SmithingTransformRecipe smithing) {
            method = b.tr(p, "Schmiedetisch • Vorlage / Basis / Zusatz");
            ingredients.put(19, smithing.getTemplate());
            ingredients.put(20, smithing.getBase());
            ingredients.put(21, smithing.getAddition());
        } else if (recipe != null) {
            method = b.tr(p, "Spezialrezept • siehe Minecraft-Rezeptbuch");
        }

        Map<Integer, List<ItemStack>> options = new LinkedHashMap<>();
        ingredients.forEach((slot, choice) -> options.put(slot, alternatives(choice)));
        // Potion ids override the label and write their own slots: the base bottle at 19, the
        // reagent at 20 and blaze powder at 28. Awkward and weakness potions start from a water
        // bottle, every other type from an awkward potion. Water gets no ingredients.
        if (id.startsWith("potion#")) {
            String type = id.substring(7);
            if (type.equals("water")) method = b.tr(p, "Flasche an einer Wasserquelle füllen");
            else {
                method = b.tr(p, "Braustand • Flasche + Zutat • Lohenstaub als Brennstoff");
                String base = type.equals("awkward") || type.equals("weakness") ? "potion#water" : "potion#awkward";
                options.put(19, List.of(GoalItems.icon(base)));
                options.put(20, List.of(GoalItems.icon(GoalItems.REAGENTS.get(type))));
                options.put(28, List.of(GoalItems.icon("blaze_powder")));
            }
        } else if (id.equals("enchanted_book#mending")) {
            method = b.tr(p, "Reparatur: Bibliothekar-Handel / Angeln / Beute");
            options.put(19, List.of(GoalItems.icon("lectern")));
            options.put(20, List.of(GoalItems.icon("fishing_rod")));
        }
        // True for every "#" id, including ones that neither special branch above handles.
        boolean special = id.contains("#");
        Map<Integer, Integer> variants = current.variants();
        String label = method;
        Menus.open(b, p, b.tr(p, "Rezept • ") + b.goalName(p, id), m -> {
            m.frame();
            // Empties the nine grid slots so that only this recipe's ingredients appear there.
            for (int slot : GRID) m.inventory.setItem(slot, null);
            m.button(4, id.startsWith("potion#") ? "brewing_stand" : recipe == null ? "grass_block" : "crafting_table",
                    label, null, special ? b.tr(p, "Beschaffungs-/Brauhinweis • Zutaten sind anklickbar") :
                            recipe == null ? b.tr(p, "Dieses Item muss gefunden, gefarmt oder erbeutet werden.") : b.tr(p, "Zutaten links • Ergebnis rechts"),
                    id.startsWith("potion#") ? b.tr(p, "Passende Wirkung nötig; länger/stärker zählt auch.") :
                            special ? b.tr(p, "Nur ein verzaubertes Buch mit Reparatur zählt.") : b.tr(p, "Es werden echte Rezepte dieses Servers angezeigt."));
            options.forEach((slot, items) -> {
                if (items.isEmpty()) return;
                // floorMod keeps the growing counter inside the list; a counter of 5 with three
                // alternatives picks index 2. The clone keeps the button stack separate from the
                // list entry.
                ItemStack item = items.get(Math.floorMod(variants.getOrDefault(slot, 0), items.size())).clone();
                String ingredientId = GoalItems.ids(item).getLast();
                m.stackButton(slot, item, b.goalName(p, ingredientId), () -> {
                    List<Page> next = new ArrayList<>(history);
                    // Caps the history at 64 pages by dropping the oldest before the new
                    // ingredient page is added.
                    if (next.size() >= 64) next.removeFirst();
                    next.add(new Page(ingredientId, 0));
                    show(b, p, next);
                }, b.tr(p, "Linksklick: Rezept dieser Zutat öffnen"),
                        items.size() > 1 ? b.tr(p, "Rechtsklick: Alternative ") + (Math.floorMod(variants.getOrDefault(slot, 0), items.size()) + 1) + "/" + items.size() : b.tr(p, "Zutat"));
                // Right-click advances only this slot's counter and then updates the open menu.
                if (items.size() > 1) m.rightActions.put(slot, () -> {
                    variants.merge(slot, 1, Integer::sum);
                    Menus.update(m, p);
                });
            });
            // With a recipe, the result keeps the recipe's amount; without one, the item's icon is
            // shown instead.
            ItemStack result = recipe == null ? GoalItems.icon(id) : recipe.getResult().clone();
            m.stackButton(24, result, result.getAmount() + " × " + b.goalName(p, id), null,
                    b.tr(p, "Ergebnis • reine Vorschau"));
            if (page > 0) m.button(45, "arrow", b.tr(p, "Vorheriges Rezept"), () -> turnPage(b, p, history, page - 1));
            // The sub-list reuses the earlier Page objects, so their variant choices are still
            // there after going back.
            if (history.size() > 1) m.button(47, "arrow", b.tr(p, "Zurück zum vorherigen Rezept"),
                    () -> show(b, p, history.subList(0, history.size() - 1)));
            // Shown only when some slot has alternatives. It advances every slot at once;
            // single-option slots stay put because of floorMod.
            if (options.values().stream().anyMatch(items -> items.size() > 1)) m.button(50, "oak_planks",
                    b.tr(p, "Zutatenvarianten wechseln"), () -> {
                        options.forEach((slot, items) -> variants.merge(slot, 1, Integer::sum));
                        Menus.update(m, p);
                    }, b.tr(p, "Alternative Holzarten usw. anzeigen"));
            m.button(48, "map", b.tr(p, "Zurück zu den Sammelzielen"), () -> Menus.card(b, p));
            // Reads "0/0" when the item has no recipes.
            m.button(49, "book", b.tr(p, "Rezept ") + (recipes.isEmpty() ? 0 : page + 1) + "/" + recipes.size(), null);
            if (page + 1 < recipes.size()) m.button(53, "arrow", b.tr(p, "Nächstes Rezept"), () -> turnPage(b, p, history, page + 1));
        });
    }

    /**
     * Replaces the last history entry with a new Page for the same id, so variant counters start
     * over on the other recipe.
     */
    private static void turnPage(BingoPlugin b, Player p, List<Page> history, int page) {
        List<Page> next = new ArrayList<>(history);
        next.set(next.size() - 1, new Page(history.getLast().id(), page));
        show(b, p, next);
    }

    /**
     * Turns a recipe choice into concrete item stacks. Exact choices return their own stacks, and
     * material choices become one stack per material. Any other choice is tested against every
     * non-legacy, non-air item material. If nothing matches, a one-item copy of the choice's
     * sample stack is used.
     */
    static List<ItemStack> alternatives(RecipeChoice choice) {
        if (choice instanceof RecipeChoice.ExactChoice exact) return exact.getChoices();
        if (choice instanceof RecipeChoice.MaterialChoice material)
            return material.getChoices().stream().map(ItemStack::new).toList();
        List<ItemStack> result = new ArrayList<>();
        for (Material type : Material.values())
            if (!type.isLegacy() && type.isItem() && !type.isAir()) {
                ItemStack candidate = new ItemStack(type);
                if (choice.test(candidate)) result.add(candidate);
            }
        if (result.isEmpty()) {
            ItemStack sample = choice.getItemStack();
            if (sample != null && !sample.getType().isAir()) { sample = sample.clone(); sample.setAmount(1); result.add(sample); }
        }
        return result;
    }
}
