/*
 * Checks when RecordBook.award accepts a result for each record kind, how a repeated event is
 * refused or reused, how leaderboards filter, order and rank entries, and that the rules id
 * changes with every setting and with the item list. The round() fixture gives a RUNNING round a
 * 30-item deck and a record context with ALICE on red and BOB on blue. points() marks a team's
 * first n deck items collected, and entry() builds stored entries under a fresh round id.
 */
package de.lorvaren;

import static org.junit.jupiter.api.Assertions.*;

import de.lorvaren.RecordBook.Entry;
import de.lorvaren.RecordBook.Kind;
import de.lorvaren.RecordBook.Player;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.IntStream;
import org.junit.jupiter.api.Test;

class RecordBookTest {
    static final Player ALICE = new Player(UUID.randomUUID().toString(), "Alice"), BOB = new Player(UUID.randomUUID().toString(), "Bob");
    static final String RULES = "a".repeat(64);
    static final Instant T1 = Instant.parse("2025-01-01T10:00:00Z"), T2 = Instant.parse("2025-01-02T10:00:00Z");
    static final GoalPool.Difficulty NORMAL = GoalPool.Difficulty.NORMAL;

    static Round round(Round.Mode mode, Round.Phase phase) {
        Round r = new Round();
        r.mode = mode;
        r.phase = phase;
        r.deck = new ArrayList<>(IntStream.range(0, 30).mapToObj(i -> "i" + i).toList());
        // Only red and blue are in these rosters, so green serves as a team outside them.
        r.recordContext = new RecordBook.Context(UUID.randomUUID().toString(), NORMAL, RULES, "rules", 1, Map.of("red", List.of(ALICE), "blue", List.of(BOB)));
        r.recordEligible = true;
        return r;
    }

    /**
     * Adds "i0" up to "i(n-1)"; the COLLECT test expects 7 and then 15 to leave a count of 15, so
     * repeated items are not counted twice.
     */
    static void points(Round r, String team, int n) { for (int i = 0; i < n; i++) r.teams.get(team).collected.add("i" + i); }

    static Entry entry(Kind kind, int goal, long ticks, int points, Instant at, String rules, Player... players) {
        // A fresh round id per entry keeps every eventId distinct.
        String round = UUID.randomUUID().toString();
        return new Entry(RecordBook.eventId(round, "red", kind, goal), round, kind, goal, NORMAL, rules, "rules", "red", List.of(players), ticks, points, at.toString(), 1, "");
    }

    @Test void classicLineNeedsFinishedClassicTeam() {
        Round r = round(Round.Mode.CLASSIC, Round.Phase.RUNNING);
        RecordBook book = new RecordBook();
        points(r, "red", 5);
        // Without finishTick the award is refused; once it is set, goal 4 is refused and 5
        // accepted, and the entry stores finishTick 300 as ticks, 5 points and the red roster.
        assertFalse(book.award(r, "red", Kind.CLASSIC_LINE, 5, T1, ""), "not finished");
        r.teams.get("red").finishTick = 300;
        r.elapsedTicks = 300;
        assertFalse(book.award(r, "red", Kind.CLASSIC_LINE, 4, T1, ""));
        assertTrue(book.award(r, "red", Kind.CLASSIC_LINE, 5, T1, "line"));
        Entry e = book.entries().getFirst();
        assertEquals(List.of(300L, 5, List.of(ALICE)), List.of(e.ticks(), e.points(), e.players()));
        Round race = round(Round.Mode.RACE, Round.Phase.RUNNING);
        points(race, "red", 5);
        race.teams.get("red").finishTick = 10;
        // A finished RACE team cannot earn a CLASSIC_LINE record.
        assertFalse(book.award(race, "red", Kind.CLASSIC_LINE, 5, T1, ""));
    }

    @Test void collectNeedsMultipleOfFiveReachedInHunt() {
        Round r = round(Round.Mode.RACE, Round.Phase.RUNNING);
        RecordBook book = new RecordBook();
        points(r, "red", 10);
        // The goal must equal the current count: with 10 collected, 5 is refused.
        assertFalse(book.award(r, "red", Kind.COLLECT, 5, T1, ""), "count is 10");
        assertTrue(book.award(r, "red", Kind.COLLECT, 10, T1, ""));
        points(r, "blue", 7);
        assertFalse(book.award(r, "blue", Kind.COLLECT, 7, T1, ""));
        // progress awards nothing at 7, which is not a multiple of five, and at 15 it records goal
        // 15.
        assertFalse(book.progress(r, "blue", T1));
        points(r, "blue", 15);
        assertTrue(book.progress(r, "blue", T1));
        assertEquals(15, book.entries().getLast().goal());
        Round classic = round(Round.Mode.CLASSIC, Round.Phase.RUNNING);
        points(classic, "red", 5);
        assertFalse(book.award(classic, "red", Kind.COLLECT, 5, T1, ""));
    }

    @Test void timedScoreNeedsFinishedRoundPastDurationWithPoints() {
        Round r = round(Round.Mode.TIMED, Round.Phase.RUNNING);
        RecordBook book = new RecordBook();
        r.elapsedTicks = 600;
        points(r, "red", 3);
        // At 20 ticks a second, 600 elapsed ticks cover 30 seconds but not 31. So once FINISHED,
        // goal 30 passes and 31 fails; the team also needs points and the mode must be TIMED.
        assertFalse(book.award(r, "red", Kind.TIMED_SCORE, 30, T1, ""), "still running");
        r.phase = Round.Phase.FINISHED;
        assertFalse(book.award(r, "red", Kind.TIMED_SCORE, 31, T1, ""), "ended before the duration");
        assertFalse(book.award(r, "blue", Kind.TIMED_SCORE, 30, T1, ""), "no points");
        r.mode = Round.Mode.RACE;
        assertFalse(book.award(r, "red", Kind.TIMED_SCORE, 30, T1, ""));
        r.mode = Round.Mode.TIMED;
        assertTrue(book.award(r, "red", Kind.TIMED_SCORE, 30, T1, ""));
        assertEquals(3, book.entries().getFirst().points());
    }

    @Test void eligibilityRostersAndFirstEventKept() {
        Round r = round(Round.Mode.RACE, Round.Phase.RUNNING);
        RecordBook book = new RecordBook();
        points(r, "red", 5);
        points(r, "green", 5);
        // Green holds points but has no roster entry.
        assertFalse(book.award(r, "green", Kind.COLLECT, 5, T1, ""), "outside the rosters");
        r.recordEligible = false;
        assertFalse(book.award(r, "red", Kind.COLLECT, 5, T1, ""));
        r.recordEligible = true;
        RecordBook.Context c = r.recordContext;
        r.recordContext = null;
        assertFalse(book.award(r, "red", Kind.COLLECT, 5, T1, ""));
        r.recordContext = c;
        assertTrue(book.award(r, "red", Kind.COLLECT, 5, T1, ""));
        // The same round, team, kind and goal give the same eventId, so a second award is refused
        // even with a later time.
        assertFalse(book.award(r, "red", Kind.COLLECT, 5, T2, ""), "same id twice");
        RecordBook other = new RecordBook();
        // A separate book given the same round stores the round's first event, keeping the T1 time
        // rather than T2.
        assertTrue(other.award(r, "red", Kind.COLLECT, 5, T2, ""));
        assertEquals(book.entries(), other.entries(), "the round's first event is reused");
        assertEquals(T1.toString(), other.entries().getFirst().achievedAt());
    }

    @Test void leaderboardRankAndMilestones() {
        Entry a1 = entry(Kind.COLLECT, 25, 100, 25, T2, RULES, ALICE), a2 = entry(Kind.COLLECT, 25, 300, 25, T1, RULES, ALICE),
                b = entry(Kind.COLLECT, 25, 100, 25, T1, RULES, BOB), c = entry(Kind.COLLECT, 25, 200, 25, T1, RULES, ALICE, BOB),
                d = entry(Kind.COLLECT, 25, 50, 25, T1, "b".repeat(64), BOB), ten = entry(Kind.COLLECT, 10, 50, 10, T1, RULES, BOB);
        RecordBook book = new RecordBook(List.of(a1, a2, b, c, d, ten));
        // Only entries with goal 25 and this rules id remain, and c, with two players, is left out
        // too. Equal ticks go to the earlier achievedAt, so b precedes a1.
        assertEquals(List.of(b, a1, a2), book.leaderboard(Kind.COLLECT, 25, NORMAL, 1, RULES, false));
        List<Entry> best = book.leaderboard(Kind.COLLECT, 25, NORMAL, 1, RULES, true);
        // With the best-only flag each player keeps one entry, so ALICE's slower a2 drops out.
        assertEquals(List.of(b, a1), best);
        assertEquals(List.of(1, 1), List.of(book.rank(best, 0), book.rank(best, 1)), "equal ticks share a place");
        List<Entry> timed = List.of(entry(Kind.TIMED_SCORE, 60, 1200, 9, T1, RULES, ALICE), entry(Kind.TIMED_SCORE, 60, 1200, 9, T2, RULES, BOB), entry(Kind.TIMED_SCORE, 60, 1200, 4, T1, RULES, ALICE, BOB));
        // TIMED_SCORE ranks by points, with ties sharing a place and the next place skipped: 9, 9,
        // 4 rank 1, 1, 3.
        assertEquals(List.of(1, 1, 3), IntStream.range(0, 3).map(i -> book.rank(timed, i)).boxed().toList());
        assertEquals(List.of(5, 10, 15, 20, 25), book.milestones(NORMAL));
        assertEquals(List.of(5, 10, 15, 20), book.milestones(GoalPool.Difficulty.HARD));
    }

    @Test void rulesIdChangesWithEveryRule() {
        Round r = new Round();
        List<String> allowed = GoalPool.items(NORMAL);
        Map<String, List<Player>> rosters = Map.of("red", List.of(ALICE));
        String base = RecordBook.context(r, new Settings(), allowed, rosters).rulesId();
        // Equal round, settings, item list and rosters must give an equal id.
        assertEquals(base, RecordBook.context(r, new Settings(), allowed, rosters).rulesId());
        List<Consumer<Settings>> changes = List.of(s -> s.damage = false, s -> s.fallDamage = true, s -> s.lavaDamage = true,
                s -> s.hunger = true, s -> s.pvp = true, s -> s.keepInventory = false, s -> s.nightVision = false, s -> s.top = false,
                s -> s.down = false, s -> s.speed = 1, s -> s.haste = 1, s -> s.mobDifficulty = Settings.MobDifficulty.HARD);
        HashSet<String> ids = new HashSet<>(List.of(base));
        for (Consumer<Settings> change : changes) {
            Settings s = new Settings();
            change.accept(s);
            ids.add(RecordBook.context(r, s, allowed, rosters).rulesId());
        }
        ids.add(RecordBook.context(r, new Settings(), allowed.subList(1, allowed.size()), rosters).rulesId());
        List<String> swapped = new ArrayList<>(allowed.subList(1, allowed.size()));
        swapped.set(0, allowed.get(0));
        // swapped is the pool without its second item, the same size as the pool without its
        // first, so the id must depend on which items are listed, not just how many.
        ids.add(RecordBook.context(r, new Settings(), swapped, rosters).rulesId());
        // One base id, twelve settings changes and two item-list variants give 15 distinct ids.
        assertEquals(changes.size() + 3, ids.size());
    }
}
