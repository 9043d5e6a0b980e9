/*
 * Builds inventory icons for goal ids and turns held items back into the goal ids they satisfy.
 * Ids take the form "material#variant", where the variant is a potion type or the stored
 * enchantment of an enchanted book. icon starts from BingoPlugin.material(id) and then sets the
 * potion base type or the mending enchantment, while ids reads those same properties from an
 * item's meta and passes them to GoalPool.matchingIds. NAMES holds German labels for these
 * compound ids, and REAGENTS maps each potion variant to the key of a brewing ingredient.
 */
package de.lorvaren.paper;

import de.lorvaren.GoalPool;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;

final class GoalItems {
    static final Map<String, String> NAMES = Map.ofEntries(Map.entry("enchanted_book#mending", "Verzaubertes Buch • Reparatur"),
        Map.entry("potion#fire_resistance", "Trank der Feuerresistenz"), Map.entry("potion#strength", "Trank der Stärke"),
        Map.entry("potion#healing", "Trank der Heilung"), Map.entry("potion#swiftness", "Trank der Schnelligkeit"),
        Map.entry("potion#night_vision", "Trank der Nachtsicht"), Map.entry("potion#water_breathing", "Trank der Unterwasseratmung"),
        Map.entry("potion#regeneration", "Trank der Regeneration"), Map.entry("potion#weakness", "Trank der Schwäche"),
        Map.entry("potion#water", "Wasserflasche"), Map.entry("potion#awkward", "Seltsamer Trank"));
    static final Map<String, String> REAGENTS = Map.of("fire_resistance", "magma_cream", "strength", "blaze_powder",
        "healing", "glistering_melon_slice", "swiftness", "sugar", "night_vision", "golden_carrot",
        "water_breathing", "pufferfish", "regeneration", "ghast_tear", "weakness", "fermented_spider_eye", "awkward", "nether_wart");

    static ItemStack icon(String id) {
        ItemStack item = new ItemStack(BingoPlugin.material(id));
        // The cast assumes the material behind a "potion#" id carries PotionMeta. substring(7)
        // drops the seven-character prefix, so "potion#night_vision" becomes NIGHT_VISION, and a
        // name with no matching PotionType makes valueOf throw.
        if (id.startsWith("potion#")) item.editMeta(meta -> ((PotionMeta) meta).setBasePotionType(PotionType.valueOf(id.substring(7).toUpperCase(java.util.Locale.ROOT))));
        // The enchantment is stored at level 1, and true bypasses the level restriction.
        // requireNonNull fails fast if the registry has no mending entry.
        if (id.equals("enchanted_book#mending")) item.editMeta(meta -> ((EnchantmentStorageMeta) meta)
                .addStoredEnchant(Objects.requireNonNull(Registry.ENCHANTMENT.get(NamespacedKey.minecraft("mending"))), 1, true));
        return item;
    }

    static List<String> ids(ItemStack item) {
        String potion = null;
        Set<String> enchantments = new HashSet<>();
        ItemMeta meta = item.getItemMeta();
        // Lowercasing matches the id suffix form, so FIRE_RESISTANCE becomes fire_resistance.
        // potion stays null for non-potion items and for potions without a base type.
        if (meta instanceof PotionMeta pm && pm.getBasePotionType() != null) potion = pm.getBasePotionType().name().toLowerCase(java.util.Locale.ROOT);
        if (meta instanceof EnchantmentStorageMeta book) book.getStoredEnchants().keySet().forEach(e -> enchantments.add(e.getKey().getKey()));
        // The material key is passed without its namespace, for example "potion".
        return GoalPool.matchingIds(item.getType().getKey().getKey(), potion, enchantments);
    }
}
