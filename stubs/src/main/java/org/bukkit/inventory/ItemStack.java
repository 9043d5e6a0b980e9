/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.inventory;

import java.util.Objects;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import standin.Meta;

/** A stack of items: type, amount and (copied on every get) meta. */
public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private Meta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        if (type == null) throw new IllegalArgumentException("Material cannot be null");
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    /** A copy of the meta (of the kind the type needs: PotionMeta, EnchantmentStorageMeta or plain); null for air. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta != null ? meta.copy() : Meta.forType(type);
    }

    public boolean hasItemMeta() { return meta != null && !meta.isEmpty(); }

    /** Lets consumer change a copy of the meta and stores it; false for air. */
    public boolean editMeta(Consumer<? super ItemMeta> consumer) {
        ItemMeta m = getItemMeta();
        if (m == null) return false;
        consumer.accept(m);
        meta = ((Meta) m).isEmpty() ? null : (Meta) m;
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.copy();
        return copy;
    }

    @Override public boolean equals(Object o) {
        return o instanceof ItemStack s && s.type == type && s.amount == amount && Objects.equals(s.meta, meta);
    }
    @Override public int hashCode() { return Objects.hash(type, amount, meta); }
    @Override public String toString() { return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}"; }
}
