/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;

/** Meta of an enchanted book. */
public interface EnchantmentStorageMeta extends ItemMeta {
    /** Stores ench at level; true when that changed the meta. */
    boolean addStoredEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);
    Map<Enchantment, Integer> getStoredEnchants();
}
