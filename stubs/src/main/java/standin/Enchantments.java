/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;

/** The server's enchantments (a few real ones with their maximum level) and their registry. */
public final class Enchantments {
    private Enchantments() {}

    /** One enchantment; max is Minecraft's highest normal level. */
    public static final class Type extends Enchantment {
        private final NamespacedKey key;
        public final int max;
        Type(String id, int max) { this.key = NamespacedKey.minecraft(id); this.max = max; }
        @Override public NamespacedKey getKey() { return key; }
        @Override public String toString() { return "Enchantment[" + key + "]"; }
    }

    private static final Map<NamespacedKey, Enchantment> ALL = new LinkedHashMap<>();
    static {
        for (Type t : new Type[] {new Type("mending", 1), new Type("unbreaking", 3), new Type("efficiency", 5),
                new Type("sharpness", 5), new Type("protection", 4), new Type("fortune", 3), new Type("silk_touch", 1)})
            ALL.put(t.getKey(), t);
    }

    public static final Registry<Enchantment> REGISTRY = key -> key == null ? null : ALL.get(key);
}
