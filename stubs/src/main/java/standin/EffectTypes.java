/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package standin;

import org.bukkit.NamespacedKey;
import org.bukkit.potion.PotionEffectType;

/** Makes the status effect types named in PotionEffectType. */
public final class EffectTypes {
    private EffectTypes() {}

    private static final class Type extends PotionEffectType {
        private final NamespacedKey key;
        Type(NamespacedKey key) { this.key = key; }
        @Override public NamespacedKey getKey() { return key; }
        @Override public String toString() { return "PotionEffectType[" + key + "]"; }
    }

    public static PotionEffectType of(String id) { return new Type(NamespacedKey.minecraft(id)); }
}
