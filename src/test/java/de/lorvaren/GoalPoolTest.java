/*
 * Checks how GoalPool turns an item pool into a card deck. NORMAL decks must be permutations of
 * the pool with two quick, two medium and one long goal on each of the 12 lines. HARD and EXPERT
 * must place their demanding items on fixed cells, and pools under 25 items are refused. Also
 * checks how matchingIds expands an item with a potion type or enchantments into goal ids.
 */
package de.lorvaren;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

class GoalPoolTest {
    @Test void normalDeckBalancesEveryLine() {
        for (long seed = 0; seed < 20; seed++) {
            List<String> deck = GoalPool.deck(GoalPool.Difficulty.NORMAL, seed, NormalPool.ITEMS);
            // For a pool without repeats, equal sets plus equal sizes mean the deck uses every
            // pool item exactly once.
            assertEquals(new HashSet<>(NormalPool.ITEMS), new HashSet<>(deck));
            assertEquals(NormalPool.ITEMS.size(), deck.size());
            for (int[] line : Round.lines()) {
                int quick = 0, longer = 0;
                for (int cell : line) {
                    if (NormalPool.QUICK.contains(deck.get(cell))) quick++;
                    if (NormalPool.LONG.contains(deck.get(cell))) longer++;
                }
                // Items in neither QUICK nor LONG count as medium, so each line must read quick,
                // medium, long = 2, 2, 1.
                assertEquals(List.of(2, 2, 1), List.of(quick, 5 - quick - longer, longer));
            }
        }
    }

    @Test void hardAndExpertPlaceDemandingItems() {
        for (long seed = 0; seed < 10; seed++) {
            List<String> hard = GoalPool.deck(GoalPool.Difficulty.HARD, seed, GoalPool.items(GoalPool.Difficulty.HARD));
            List<String> expert = GoalPool.deck(GoalPool.Difficulty.EXPERT, seed, GoalPool.items(GoalPool.Difficulty.EXPERT));
            assertEquals(GoalPool.items(GoalPool.Difficulty.EXPERT).size(), new HashSet<>(expert).size());
            for (int cell = 0; cell < 25; cell++) {
                // (row + 2 × column) mod 5 gives every row, column and diagonal each tier once;
                // cell 7 is row 1, column 2, so (1 + 4) % 5 = 0. HARD extras belong on exactly the
                // tier-0 cells, EXPERT items on exactly those of tiers 0 and 1.
                int tier = (cell / 5 + 2 * (cell % 5)) % 5;
                assertEquals(tier < 1, GoalPool.HARD_EXTRA.contains(hard.get(cell)), "HARD cell " + cell);
                assertEquals(tier < 2, GoalPool.EXPERT.contains(expert.get(cell)), "EXPERT cell " + cell);
            }
        }
    }

    @Test void fewerThan25GoalsRefused() {
        List<String> few = NormalPool.ITEMS.subList(0, 24);
        for (GoalPool.Difficulty d : List.of(GoalPool.Difficulty.NORMAL, GoalPool.Difficulty.HARD))
            assertThrows(IllegalArgumentException.class, () -> GoalPool.deck(d, 1, few), d.name());
        // Exactly 25 items are enough, even for HARD.
        assertEquals(25, GoalPool.deck(GoalPool.Difficulty.HARD, 1, NormalPool.ITEMS.subList(0, 25)).size());
    }

    @Test void matchingIds() {
        Set<String> none = Set.of();
        // A potion gains an effect id, with strong_strength mapping to strength; a mundane or
        // missing type, a splash potion, unbreaking, or enchantments on a non-book add nothing in
        // these cases.
        assertEquals(List.of("potion", "potion#strength"), GoalPool.matchingIds("potion", "strong_strength", none));
        assertEquals(List.of("potion", "potion#water"), GoalPool.matchingIds("potion", "water", none));
        assertEquals(List.of("potion"), GoalPool.matchingIds("potion", "mundane", none));
        assertEquals(List.of("potion"), GoalPool.matchingIds("potion", null, none));
        assertEquals(List.of("splash_potion"), GoalPool.matchingIds("splash_potion", "strength", none));
        assertEquals(List.of("enchanted_book", "enchanted_book#mending"), GoalPool.matchingIds("enchanted_book", null, Set.of("unbreaking", "mending")));
        assertEquals(List.of("enchanted_book"), GoalPool.matchingIds("enchanted_book", null, Set.of("unbreaking")));
        assertEquals(List.of("diamond_sword"), GoalPool.matchingIds("diamond_sword", null, Set.of("mending")));
    }
}
