/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit;

import org.bukkit.enchantments.Enchantment;

/** Look-up of server objects by key. */
public interface Registry<T extends Keyed> {
    @Deprecated
    Registry<Enchantment> ENCHANTMENT = standin.Enchantments.REGISTRY;

    /** The object with this key, or null. */
    T get(NamespacedKey key);
}
