/*
 * Checks Round's card geometry and play rules: the 12 lines of a 5 × 5 card, line counts and
 * winning in CLASSIC versus RACE, and collecting on card cells versus from a team's five offers.
 * It also covers banning goals with spare replacement, and finish order and placement. take()
 * writes to collected directly, bypassing collect's checks, so states can be set up freely.
 */
package de.lorvaren;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import org.junit.jupiter.api.Test;

class RoundTest {
    /** A running round whose deck is i0, i1, ... in order (cell n = "i" + n). */
    static Round round(Round.Mode mode, int size) {
        Round r = new Round();
        r.mode = mode;
        r.phase = Round.Phase.RUNNING;
        r.deck = new ArrayList<>(IntStream.range(0, size).mapToObj(i -> "i" + i).toList());
        return r;
    }

    static void take(Round r, String team, int... cells) { for (int c : cells) r.teams.get(team).collected.add("i" + c); }

    @Test void linesDiagonalsAndWinning() {
        List<int[]> lines = Round.lines();
        // Rows and columns interleave: index 0 is row 0, 1 column 0, 6 row 3, 7 column 3 and 9
        // column 4, while 10 and 11 are the two diagonals.
        assertEquals(12, lines.size());
        assertArrayEquals(new int[]{0, 1, 2, 3, 4}, lines.get(0));
        assertArrayEquals(new int[]{0, 5, 10, 15, 20}, lines.get(1));
        assertArrayEquals(new int[]{15, 16, 17, 18, 19}, lines.get(6));
        assertArrayEquals(new int[]{4, 9, 14, 19, 24}, lines.get(9));
        Round r = round(Round.Mode.CLASSIC, 30);
        take(r, "red", 0, 6, 12, 18);
        assertEquals(4, r.lineCount("red", 10));
        // Four of five diagonal cells are no win, and the full diagonal wins with only five items
        // collected, so the count argument does not decide CLASSIC.
        assertFalse(r.won("red", 20));
        take(r, "red", 24);
        assertEquals(10, r.bestLine("red"));
        assertTrue(r.won("red", 20));
        take(r, "blue", 4, 8, 12, 16, 20, 21);
        assertEquals(5, r.lineCount("blue", 11));
        assertEquals(11, r.bestLine("blue"));
        assertTrue(r.won("blue", 20));
        take(r, "green", 3, 8, 13, 18, 25, 26); // column 3 is only four of the card, 25/26 are spares
        assertEquals(4, r.lineCount("green", 7));
        assertFalse(r.won("green", 5), "CLASSIC needs a full line, not a count");
        r.mode = Round.Mode.RACE;
        // RACE compares the collected count, spares 25 and 26 included, with the target: six items
        // meet 6 but not 7.
        assertTrue(r.won("green", 6));
        assertFalse(r.won("green", 7));
    }

    @Test void collectClassicOnlyCardCells() {
        Round r = round(Round.Mode.CLASSIC, 30);
        assertTrue(r.collect("red", "i24"));
        assertFalse(r.collect("red", "i24"), "twice");
        assertFalse(r.collect("red", "i25"), "spare beyond the card");
        r.banned.add("i3");
        assertFalse(r.collect("red", "i3"), "banned");
        r.phase = Round.Phase.LOBBY;
        // Collecting needs a RUNNING round and a team that has not finished; another team is
        // unaffected.
        assertFalse(r.collect("red", "i0"));
        r.phase = Round.Phase.RUNNING;
        r.teams.get("blue").finishTick = 10;
        assertFalse(r.collect("blue", "i0"), "after finish");
        assertTrue(r.collect("green", "i0"));
    }

    @Test void collectHuntOnlyCurrentOffers() {
        Round r = round(Round.Mode.RACE, 30);
        // Offers start as the first five deck items.
        assertEquals(List.of("i0", "i1", "i2", "i3", "i4"), r.choices("red"));
        assertFalse(r.collect("red", "i5"), "not offered");
        r.teams.get("red").selected = 2;
        r.elapsedTicks = 100;
        // Collecting the selected offer replaces that slot with the next unused deck item, i5, and
        // clears the selection to -1.
        assertTrue(r.collect("red", "i2"));
        assertEquals(List.of("i0", "i1", "i5", "i3", "i4"), r.choices("red"), "slot replaced by next deck item");
        assertEquals(-1, r.teams.get("red").selected);
        assertEquals("i2", r.recentFound("red", 2));
        assertFalse(r.collect("red", "i5"), "slot still shows the find");
        // The find stays in its slot for 40 ticks: found at tick 100, it shows through 139 and
        // clears at 140. Until then its replacement i5 cannot be collected.
        r.elapsedTicks = 139;
        assertEquals("i2", r.recentFound("red", 2));
        r.elapsedTicks = 140;
        assertNull(r.recentFound("red", 2));
        assertTrue(r.collect("red", "i5"));
        assertEquals(List.of("i0", "i1", "i6", "i3", "i4"), r.choices("red"));
        r.banned.add("i0");
        assertFalse(r.collect("red", "i0"), "banned");
        r.teams.get("red").finishTick = 150;
        assertFalse(r.collect("red", "i1"), "after finish");
        r.phase = Round.Phase.FINISHED;
        assertFalse(r.collect("blue", "i1"), "not running");
    }

    @Test void banGoalReplacesCardCellOrOffer() {
        Round r = round(Round.Mode.CLASSIC, 27);
        take(r, "red", 3);
        assertTrue(r.banGoal("i25"), "a spare is only marked");
        assertEquals("i25", r.deck.get(25));
        // Banning a card cell swaps it with the first unbanned spare. i25 is banned, so i26 moves
        // to cell 3 and i3 to index 26, and red's claim on i3 moves to i26.
        assertTrue(r.banGoal("i3"));
        assertEquals("i26", r.deck.get(3), "first unbanned spare takes the cell");
        assertEquals("i3", r.deck.get(26));
        assertTrue(r.teams.get("red").collected.contains("i26"));
        assertFalse(r.teams.get("red").collected.contains("i3"));
        assertTrue(r.banned.containsAll(List.of("i3", "i25")));
        // With 27 items no unbanned spare remains, so the ban is refused and the deck is
        // unchanged.
        assertFalse(r.banGoal("i4"), "no spare left");
        assertFalse(r.banned.contains("i4"));
        assertEquals("i4", r.deck.get(4));

        Round hunt = round(Round.Mode.RACE, 30);
        hunt.choices("red");
        hunt.teams.get("red").selected = 1;
        // In a hunt the banned offer gives way to the next deck item, i5, the selection clears,
        // and the item leaves other teams' offers as well.
        assertTrue(hunt.banGoal("i1"));
        assertEquals(List.of("i0", "i5", "i2", "i3", "i4"), hunt.choices("red"));
        assertEquals(-1, hunt.teams.get("red").selected);
        assertFalse(hunt.choices("blue").contains("i1"));
        assertEquals(5, hunt.choices("blue").size());
    }

    @Test void finishPlacementAndEnd() {
        Round r = round(Round.Mode.RACE, 30);
        take(r, "red", 0, 1);
        take(r, "blue", 2);
        r.elapsedTicks = 77;
        // finishTeam returns the place of a team that has reached the target and records
        // elapsedTicks as its finishTick; a repeat call or a team below target gets 0.
        assertEquals(1, r.finishTeam("red", 2));
        assertEquals(77, r.teams.get("red").finishTick);
        assertEquals(0, r.finishTeam("red", 2), "only once");
        assertEquals(0, r.finishTeam("blue", 2), "not won yet");
        assertFalse(r.shouldEndAfterFinish(2));
        // With one finished team, shouldEndAfterFinish is true for an argument of 1 and false for
        // 2.
        assertTrue(r.shouldEndAfterFinish(1));
        take(r, "blue", 3, 4);
        assertEquals(2, r.finishTeam("blue", 2));
        assertEquals(List.of(1, 2, 0), List.of(r.placement("red"), r.placement("blue"), r.placement("green")));
        r.phase = Round.Phase.FINISHED;
        assertFalse(r.shouldEndAfterFinish(0));
        assertEquals(0, r.finishTeam("green", 0), "not running");

        Round timed = round(Round.Mode.TIMED, 30);
        take(timed, "red", 0, 1, 2);
        take(timed, "blue", 3, 4, 5);
        take(timed, "green", 6);
        // finishTeam gives 0 in TIMED, and while the round runs placement follows finishOrder.
        assertEquals(0, timed.finishTeam("red", 1), "TIMED ends by the clock");
        timed.finishOrder.addAll(List.of("red", "blue", "green"));
        assertFalse(timed.shouldEndAfterFinish(0));
        assertEquals(2, timed.placement("blue"), "order while running");
        timed.phase = Round.Phase.FINISHED;
        // Once FINISHED, TIMED places by collected count with shared places: red and blue both
        // have 3, and green, with 1, is third.
        assertEquals(List.of(1, 1, 3), List.of(timed.placement("red"), timed.placement("blue"), timed.placement("green")));
    }
}
