/*
 * Supplies target item IDs per difficulty and turns an allowed list into a seeded deck whose first
 * 25 entries fill a 5×5 board row by row, followed by the leftovers. NORMAL hands both the pool
 * and the deck to NormalPool. HARD and EXPERT extend the normal pool with extra lists, while EASY
 * uses its own list. An ID with a "#" suffix names a variant of a base material, and both ban
 * checks and pickup matching understand that form.
 */
package de.lorvaren;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/** Curated, content-free material pools. */
public final class GoalPool {
    public enum Difficulty { EASY("Leicht"), NORMAL("Normal"), HARD("Schwer"), EXPERT("Sehr schwer");
        /**
         * toString returns the German label, so printing HARD shows "Schwer".
         */
        private final String label; Difficulty(String label) { this.label = label; } public String toString() { return label; } }

    public static final List<String> EASY = List.of(
            "crafting_table", "furnace", "chest", "barrel", "composter", "campfire", "torch", "ladder",
            "oak_boat", "oak_sign", "bowl", "glass_bottle", "glass", "stone_bricks", "polished_andesite",
            "polished_diorite", "polished_granite", "charcoal", "flint", "lever", "stone_button",
            "stone_pressure_plate", "paper", "bone_meal", "sugar", "white_dye", "red_dye", "yellow_dye",
            "sandstone", "book", "bread", "white_wool", "white_carpet", "stone_pickaxe", "stone_axe",
            "stone_sword", "wooden_shovel", "stick", "cobblestone", "dirt", "sand", "gravel", "oak_planks",
            "cooked_cod", "cooked_porkchop", "cooked_chicken", "feather", "string", "rotten_flesh",
            "dried_kelp");

    public static final List<String> HARD_EXTRA = List.of(
            "diamond_pickaxe", "diamond_sword", "diamond_boots", "enchanting_table", "anvil", "bookshelf",
            "emerald", "obsidian", "golden_apple", "golden_carrot", "ender_pearl", "slime_ball", "slime_block",
            "honey_bottle", "honeycomb", "amethyst_shard", "spyglass", "tinted_glass", "sea_pickle", "saddle",
            "name_tag");

    public static final List<String> EXPERT_EXTRA = List.of(
            "ancient_debris", "netherite_scrap", "netherite_ingot", "blaze_rod", "blaze_powder",
            "brewing_stand", "nether_wart", "magma_cream", "ghast_tear", "glowstone", "quartz",
            "quartz_block", "soul_sand", "soul_lantern", "red_nether_bricks", "crying_obsidian",
            "gold_block", "diamond_block", "ender_eye", "enchanted_book#mending",
            "potion#fire_resistance", "potion#strength", "potion#healing", "potion#swiftness",
            "potion#night_vision", "potion#water_breathing", "potion#regeneration", "potion#weakness");

    /**
     * Holds only the expert extras, so on EXPERT the HARD_EXTRA items are sorted into the ordinary
     * bucket by deck.
     */
    public static final Set<String> EXPERT = Set.copyOf(EXPERT_EXTRA);
    public static final List<String> ALL;
    static {
        // Insertion order puts normal items first, then easy, hard and expert extras; an ID in
        // several lists, such as "furnace", appears once at its first position.
        LinkedHashSet<String> all = new LinkedHashSet<>(NormalPool.ITEMS);
        all.addAll(EASY); all.addAll(HARD_EXTRA); all.addAll(EXPERT_EXTRA);
        ALL = List.copyOf(all);
    }

    public static List<String> items(Difficulty d) {
        if (d == Difficulty.EASY) return EASY;
        if (d == Difficulty.NORMAL) return NormalPool.ITEMS;
        // HARD and EXPERT build a fresh deduplicated copy on each call; EASY and NORMAL return the
        // shared immutable lists.
        LinkedHashSet<String> pool = new LinkedHashSet<>(NormalPool.ITEMS);
        pool.addAll(HARD_EXTRA);
        if (d == Difficulty.EXPERT) pool.addAll(EXPERT_EXTRA);
        return List.copyOf(pool);
    }

    public static String base(String id) { return id.split("#", 2)[0]; }
    /**
     * Banning a base bans every variant: with bans {"potion"}, "potion#healing" is banned, but
     * banning "potion#healing" leaves plain "potion" allowed.
     */
    public static boolean isBanned(String id, Set<String> bans) { return bans.contains(id) || bans.contains(base(id)); }

    /** Balances easy/hard targets across the 10 lines and shuffles the remaining targets after the board. */
    public static List<String> deck(Difficulty d, long seed, List<String> allowed) {
        if (d == Difficulty.NORMAL) return NormalPool.balancedDeck(seed, allowed);
        if (allowed.size() < 25) throw new IllegalArgumentException("Mindestens 25 Ziele erforderlich");
        Set<String> demanding = d == Difficulty.EXPERT ? EXPERT : new HashSet<>(HARD_EXTRA);
        List<String> high = new ArrayList<>(), rest = new ArrayList<>();
        for (String id : allowed) (demanding.contains(id) ? high : rest).add(id);
        // One Random drives both shuffles and the tail shuffle in this order, so the same seed and
        // allowed order give the same deck.
        Random random = new Random(seed); Collections.shuffle(high, random); Collections.shuffle(rest, random);
        List<String> result = new ArrayList<>();
        for (int row = 0; row < 5; row++) for (int col = 0; col < 5; col++) {
            // (row + 2*col) % 5 takes each value 0..4 once in every row, column and both
            // diagonals, so each holds 2 demanding cells on EXPERT, 1 on HARD and none on EASY; on
            // HARD, cells (0,0), (1,2), (2,4), (3,1) and (4,3) give 0 and are demanding.
            boolean hard = (row + 2 * col) % 5 < (d == Difficulty.EXPERT ? 2 : d == Difficulty.HARD ? 1 : 0);
            // An empty bucket falls back to the other one; with at least 25 IDs in total, one of
            // the two still has an entry here.
            List<String> bucket = hard ? high : rest; if (bucket.isEmpty()) bucket = hard ? rest : high;
            result.add(bucket.removeFirst());
        }
        List<String> tail = new ArrayList<>(high); tail.addAll(rest); Collections.shuffle(tail, random);
        result.addAll(tail); return result;
    }

    /** Returns candidate IDs in priority order for one exact pickup. */
    public static List<String> matchingIds(String material, String potion, Set<String> storedEnchantments) {
        List<String> ids = new ArrayList<>(); ids.add(material);
        if (material.equals("enchanted_book") && storedEnchantments.contains("mending")) ids.add("enchanted_book#mending");
        if (material.equals("potion") && potion != null) {
            // Long and strong potions count as their base effect, so "strong_healing" becomes
            // "potion#healing"; only expert potions plus water and awkward add a variant, and a
            // null potion adds none.
            String normalized = potion.replaceFirst("^(long_|strong_)", ""); String id = "potion#" + normalized;
            if (EXPERT.contains(id) || Set.of("water", "awkward").contains(normalized)) ids.add(id);
        }
        return ids;
    }
}
