/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.bukkit.Material;

/** Which items fit one ingredient slot. */
public interface RecipeChoice extends Predicate<ItemStack> {
    /** A sample item that fits. */
    @Deprecated
    ItemStack getItemStack();

    @Override
    boolean test(ItemStack item);

    /** Fits items of any of the given types. */
    public static class MaterialChoice implements RecipeChoice {
        private final List<Material> choices;

        public MaterialChoice(Material... choices) { this(Arrays.asList(choices)); }

        public MaterialChoice(List<Material> choices) {
            for (Material m : choices)
                if (m == null || m.isAir() || m.isLegacy()) throw new IllegalArgumentException("Invalid choice: " + m);
            this.choices = List.copyOf(choices);
        }

        public List<Material> getChoices() { return choices; }
        @Override public ItemStack getItemStack() { return new ItemStack(choices.get(0), 1); }
        @Override public boolean test(ItemStack item) { return item != null && choices.contains(item.getType()); }
        @Override public boolean equals(Object o) { return o instanceof MaterialChoice c && c.choices.equals(choices); }
        @Override public int hashCode() { return choices.hashCode(); }
        @Override public String toString() { return "MaterialChoice{choices=" + choices + "}"; }
    }

    /** Fits items equal to one of the given stacks in type and meta (amount ignored). */
    public static class ExactChoice implements RecipeChoice {
        private final List<ItemStack> choices;

        public ExactChoice(ItemStack... stacks) { this(Arrays.asList(stacks)); }

        public ExactChoice(List<ItemStack> stacks) {
            for (ItemStack s : stacks)
                if (s == null || s.getType().isAir()) throw new IllegalArgumentException("Invalid choice: " + s);
            this.choices = stacks.stream().map(ItemStack::clone).toList();
        }

        /** Copies of the accepted stacks. */
        public List<ItemStack> getChoices() { return choices.stream().map(ItemStack::clone).toList(); }
        @Override public ItemStack getItemStack() { return choices.get(0).clone(); }
        @Override public boolean test(ItemStack item) {
            return item != null && choices.stream().anyMatch(c -> c.getType() == item.getType() && Objects.equals(c.getItemMeta(), item.getItemMeta()));
        }
        @Override public boolean equals(Object o) { return o instanceof ExactChoice c && c.choices.equals(choices); }
        @Override public int hashCode() { return choices.hashCode(); }
        @Override public String toString() { return "ExactChoice{choices=" + choices + "}"; }
    }
}
