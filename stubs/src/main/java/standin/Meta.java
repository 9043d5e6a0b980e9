/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.potion.PotionType;

/** Item meta: display name, lore, custom data; subclasses add a potion's base type or a book's enchantments. */
public class Meta implements ItemMeta {
    private Component name;
    private List<Component> lore;
    private DataContainer data = new DataContainer();

    /** A fresh, empty meta of the kind items of this type have. */
    public static Meta forType(Material type) {
        // Only potions and enchanted books get their own meta kind here; every other type gets a
        // plain Meta, whereas Bukkit's item factory also gives types such as skulls and leather
        // armour their own meta classes.
        return type == Material.POTION ? new Potion() : type == Material.ENCHANTED_BOOK ? new Book() : new Meta();
    }

    @Override public Component displayName() { return name; }
    @Override public void displayName(Component displayName) { name = displayName; }
    @Override public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void lore(List<? extends Component> lines) { lore = lines == null || lines.isEmpty() ? null : List.copyOf(lines); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    /** True when nothing is set (an item with such a meta has no item meta). */
    public boolean isEmpty() { return name == null && lore == null && data.isEmpty(); }

    /** An independent copy of the same kind. */
    public Meta copy() {
        Meta m = blank();
        m.name = name;
        m.lore = lore;
        m.data = data.copy();
        return m;
    }

    Meta blank() { return new Meta(); }
    void describe(List<String> parts) {}

    @Override public boolean equals(Object o) {
        return o instanceof Meta m && m.getClass() == getClass() && Objects.equals(m.name, name) && Objects.equals(m.lore, lore) && m.data.equals(data);
    }
    @Override public int hashCode() { return Objects.hash(name, lore, data); }
    @Override public String toString() {
        List<String> parts = new ArrayList<>();
        describe(parts);
        if (name != null) parts.add("name=" + Text.plain(name));
        if (lore != null) parts.add("lore=" + lore.stream().map(Text::plain).toList());
        if (!data.isEmpty()) parts.add("data=" + data);
        return "{" + String.join(", ", parts) + "}";
    }

    /** Meta of POTION. */
    public static class Potion extends Meta implements PotionMeta {
        private PotionType base;
        @Override public void setBasePotionType(PotionType type) { base = type; }
        @Override public PotionType getBasePotionType() { return base; }
        @Override public boolean isEmpty() { return super.isEmpty() && base == null; }
        @Override public Meta copy() { Potion p = (Potion) super.copy(); p.base = base; return p; }
        @Override Meta blank() { return new Potion(); }
        @Override public boolean equals(Object o) { return super.equals(o) && ((Potion) o).base == base; }
        @Override public int hashCode() { return 31 * super.hashCode() + Objects.hashCode(base); }
        @Override void describe(List<String> parts) { if (base != null) parts.add("potion=" + base); }
    }

    /** Meta of ENCHANTED_BOOK. */
    public static class Book extends Meta implements EnchantmentStorageMeta {
        private final Map<Enchantment, Integer> stored = new LinkedHashMap<>();
        @Override public boolean addStoredEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
            if (ench == null) throw new IllegalArgumentException("Enchantment cannot be null");
            int max = ench instanceof Enchantments.Type t ? t.max : Integer.MAX_VALUE;
            if (!ignoreLevelRestriction && (level < 1 || level > max)) return false;
            Integer old = stored.put(ench, level);
            return old == null || old != level;
        }
        @Override public Map<Enchantment, Integer> getStoredEnchants() { return Collections.unmodifiableMap(new LinkedHashMap<>(stored)); }
        @Override public boolean isEmpty() { return super.isEmpty() && stored.isEmpty(); }
        @Override public Meta copy() { Book b = (Book) super.copy(); b.stored.putAll(stored); return b; }
        @Override Meta blank() { return new Book(); }
        @Override public boolean equals(Object o) { return super.equals(o) && ((Book) o).stored.equals(stored); }
        @Override public int hashCode() { return 31 * super.hashCode() + stored.hashCode(); }
        @Override void describe(List<String> parts) {
            if (!stored.isEmpty()) parts.add("enchants=" + stored.entrySet().stream().map(e -> e.getKey().getKey().getKey() + " " + e.getValue()).toList());
        }
    }
}
