/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.potion;

/** Base types of potions (the ones the plugin's goals use, with their long/strong forms). */
public enum PotionType {
    WATER, AWKWARD, FIRE_RESISTANCE, LONG_FIRE_RESISTANCE, STRENGTH, LONG_STRENGTH, STRONG_STRENGTH, HEALING,
    STRONG_HEALING, SWIFTNESS, LONG_SWIFTNESS, STRONG_SWIFTNESS, NIGHT_VISION, LONG_NIGHT_VISION, WATER_BREATHING,
    LONG_WATER_BREATHING, REGENERATION, LONG_REGENERATION, STRONG_REGENERATION, WEAKNESS, LONG_WEAKNESS
}
