/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

/** Custom key/value data of an item (standin.DataContainer). */
public interface PersistentDataContainer {
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    /** True when a value is stored under key and is of the type's primitive class. */
    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);
}
