/*
 * Holds the normal-difficulty item pool and builds seeded decks from it, sorting each allowed ID
 * into quick, long or medium (everything else) by the QUICK and LONG sets. The first 25 deck
 * entries are laid out row by row on a 5×5 board so that each line gets a fixed mix of tiers, and
 * the remaining IDs follow shuffled. The same seed and allowed order always yield the same deck.
 */
package de.lorvaren;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.stream.Stream;

/** Static, content-free balancing data; all selection decisions are pure. */
public final class NormalPool {
    private NormalPool() {}
    static final Set<String> QUICK = Set.of("crafting_table", "furnace", "chest", "bowl", "torch", "ladder", "oak_boat", "oak_sign", "campfire", "lever", "stone_button", "stone_pressure_plate", "composter", "charcoal", "flint", "glass", "glass_bottle", "stone_bricks", "polished_andesite", "polished_diorite", "polished_granite", "smooth_stone", "sandstone", "bone_meal", "sugar", "paper", "white_dye", "red_dye", "yellow_dye");
    /**
     * Long-tier IDs; an allowed ID in neither set counts as medium.
     */
    static final Set<String> LONG = Set.of("diamond", "iron_block", "clock", "dispenser", "tnt", "cake", "rabbit_stew", "pumpkin_pie", "dried_kelp_block", "gold_ingot", "lapis_lazuli", "crossbow", "copper_block", "hopper", "blast_furnace");

    /** Balanced deck drawn from the full normal pool. */
    public static List<String> balancedDeck(long seed) { return balancedDeck(seed, ITEMS); }
    /** Places two quick, two medium and one long target in every line; leftovers follow shuffled. */
    public static List<String> balancedDeck(long seed, List<String> allowed) {
        if (allowed.size() < 25) throw new IllegalArgumentException("Mindestens 25 Ziele erforderlich");
        Random random = new Random(seed);
        List<String> quick = new ArrayList<>(), medium = new ArrayList<>(), longer = new ArrayList<>();
        for (String item : allowed) (QUICK.contains(item) ? quick : LONG.contains(item) ? longer : medium).add(item);
        // The shuffle order quick, medium, longer on one Random is part of the seeded result, so
        // reordering these calls changes every deck for a given seed.
        Collections.shuffle(quick, random); Collections.shuffle(medium, random); Collections.shuffle(longer, random);
        List<String> result = new ArrayList<>();
        for (int r = 0; r < 5; r++) for (int c = 0; c < 5; c++) {
            // (r + 2c) % 5 hits each of 0..4 once per row, column and diagonal, so tiers 0–1 give
            // two quick cells, 2–3 give two medium cells and 4 gives one long cell per line; cell
            // (1,3) gives 7 % 5 = 2, a medium cell.
            int tier = (r + 2 * c) % 5; List<String> bucket = tier < 2 ? quick : tier < 4 ? medium : longer;
            // An exhausted tier borrows from whichever bucket is currently largest; with at least
            // 25 IDs that bucket is never empty while the board fills, so with only 3 long IDs the
            // fourth and fifth long cells take from quick or medium.
            if (bucket.isEmpty()) bucket = Stream.of(quick, medium, longer).max(Comparator.comparingInt(List::size)).orElseThrow();
            result.add(bucket.removeFirst());
        }
        // Leftovers of all tiers are mixed in one shuffle, so the tail carries no tier order.
        List<String> rest = new ArrayList<>(); rest.addAll(quick); rest.addAll(medium); rest.addAll(longer); Collections.shuffle(rest, random); result.addAll(rest);
        return result;
    }

    /**
     * Full normal-difficulty pool, used by balancedDeck(seed) and by GoalPool for its NORMAL, HARD
     * and EXPERT pools.
     */
    public static final List<String> ITEMS = List.of(
            // workstations and containers
            "crafting_table", "furnace", "chest", "barrel", "composter", "smoker", "blast_furnace",
            "campfire", "torch", "ladder", "oak_boat", "oak_sign", "bowl", "flower_pot", "glass_bottle",
            "glass", "white_stained_glass", "brick", "bricks", "stone_bricks", "smooth_stone",
            "polished_andesite", "polished_diorite", "polished_granite",
            // tools and metals
            "bucket", "water_bucket", "milk_bucket", "shears", "flint_and_steel", "shield",
            "iron_pickaxe", "iron_axe", "iron_sword", "iron_boots", "iron_helmet", "iron_ingot",
            "gold_ingot", "copper_ingot", "copper_block", "iron_block", "gold_nugget",
            // redstone and mechanisms
            "redstone", "lapis_lazuli", "diamond", "coal_block", "charcoal", "flint", "rail", "minecart",
            "hopper", "cauldron", "iron_chain", "iron_bars", "compass", "clock", "piston", "lever",
            "stone_button", "stone_pressure_plate", "dispenser", "dropper", "note_block",
            // adventure and decoration
            "bow", "arrow", "fishing_rod", "crossbow", "book", "paper", "item_frame", "painting",
            "leather", "leather_boots", "white_wool", "white_bed", "white_carpet",
            // food and crops
            "bone_meal", "sugar", "bread", "cooked_beef", "cooked_porkchop", "cooked_chicken",
            "cooked_mutton", "cooked_cod", "baked_potato", "pumpkin_pie", "mushroom_stew", "rabbit_stew",
            "cake", "dried_kelp", "dried_kelp_block", "kelp", "seagrass", "sugar_cane", "pumpkin",
            "carrot", "potato", "wheat", "egg", "feather", "bone", "gunpowder", "spider_eye",
            "rotten_flesh", "string", "ink_sac", "black_dye", "white_dye", "yellow_dye", "red_dye",
            "orange_dye", "green_dye", "cactus", "sandstone", "tnt");
}
