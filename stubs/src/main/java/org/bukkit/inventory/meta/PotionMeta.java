/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.inventory.meta;

import org.bukkit.potion.PotionType;

/** Meta of a potion. */
public interface PotionMeta extends ItemMeta {
    void setBasePotionType(PotionType type);
    /** The base type, or null. */
    PotionType getBasePotionType();
}
