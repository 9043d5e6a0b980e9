/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.persistence;

/** Something that carries custom data. */
public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
