/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.potion;

import org.bukkit.Keyed;

/** A status effect type; the instances are made by standin.EffectTypes. */
public abstract class PotionEffectType implements Keyed {
    public static final PotionEffectType SPEED = standin.EffectTypes.of("speed");
    public static final PotionEffectType HASTE = standin.EffectTypes.of("haste");
    public static final PotionEffectType NIGHT_VISION = standin.EffectTypes.of("night_vision");
}
