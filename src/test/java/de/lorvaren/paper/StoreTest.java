/*
 * Checks that StateStore and RecordStore write a Round and a RecordBook to YAML and read back
 * equal values, and that loading refuses saves edited by hand with a specific exception. running
 * builds a round in the middle of a race by hand; broken takes a good save, rewrites one key and
 * expects the load to fail. LegacyDataMigration is checked to copy the old folder without leaving
 * temporary files and to leave an existing destination as it is.
 */
package de.lorvaren.paper;

import static org.junit.jupiter.api.Assertions.*;

import de.lorvaren.GoalPool;
import de.lorvaren.RecordBook;
import de.lorvaren.RecordBook.Player;
import de.lorvaren.Round;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StoreTest {
    @TempDir Path dir;
    static final Player ALICE = new Player(UUID.randomUUID().toString(), "Alice"), BOB = new Player(UUID.randomUUID().toString(), "Bob");
    static final String RULES = "c".repeat(64);

    static RecordBook.Entry entry(String round, String team, int goal, Player... players) {
        return new RecordBook.Entry(RecordBook.eventId(round, team, RecordBook.Kind.COLLECT, goal), round, RecordBook.Kind.COLLECT, goal,
                GoalPool.Difficulty.HARD, RULES, "rules", team, List.of(players), 1234, goal, "2025-03-01T12:00:00Z", -7, "detail");
    }

    /**
     * A running RACE round with 30 deck goals i0–i29 (i29 banned) and two players.
     */
    static Round running() {
        Round r = new Round();
        r.mode = Round.Mode.RACE;
        r.phase = Round.Phase.RUNNING;
        r.seed = 99;
        r.elapsedTicks = 500;
        r.deck = new ArrayList<>(IntStream.range(0, 30).mapToObj(i -> "i" + i).toList());
        r.banned.add("i29");
        r.members.put(ALICE.uuid(), "red");
        r.members.put(BOB.uuid(), "blue");
        Round.Team red = r.teams.get("red");
        red.collected.addAll(List.of("i0", "i5", "i7"));
        // Offer slot 2 holds an empty string while recentFound and foundTicks hold i7 under index
        // 2, so a save must keep empty entries and integer map keys.
        red.offers = new ArrayList<>(List.of("i1", "i2", "", "i4", "i6"));
        red.recentFound.put(2, "i7");
        red.foundTicks.put(2, 480L);
        red.selected = 3;
        red.focusedLine = 11;
        // blue has already finished at tick 400 and is listed in finishOrder.
        r.teams.get("blue").finishTick = 400;
        r.finishOrder.add("blue");
        String id = UUID.randomUUID().toString();
        r.recordContext = new RecordBook.Context(id, GoalPool.Difficulty.HARD, RULES, "rules", r.seed, Map.of("red", List.of(ALICE), "blue", List.of(BOB)));
        r.recordEligible = true;
        r.recordEvents.put(RecordBook.eventId(id, "blue", RecordBook.Kind.COLLECT, 5), entry(id, "blue", 5, BOB));
        return r;
    }

    /** Rewrites one key of a saved file and expects the load to fail with the given exception. */
    static void broken(Path file, String good, String key, Object value, Class<? extends Exception> error, Loader loader) throws Exception {
        // Starts from the good save each time, so every case breaks exactly one key.
        YamlConfiguration y = new YamlConfiguration();
        y.loadFromString(good);
        y.set(key, value);
        Files.writeString(file, y.saveToString());
        // The key is the failure message, which names the broken case.
        assertThrows(error, () -> loader.load(file), key);
    }

    interface Loader { Object load(Path file) throws Exception; }

    @Test void stateRoundTripAndRejections() throws Exception {
        Path file = dir.resolve("plugin/state.yml");
        Round r = running();
        StateStore.save(file, new StateStore.Snapshot(r, 1, 64, -3));
        StateStore.Snapshot s = StateStore.load(file);
        Round l = s.round();
        assertEquals(List.of(1, 64, -3), List.of(s.x(), s.y(), s.z()));
        // Fields are compared as two lists, so one failure shows every difference at once.
        assertEquals(List.of(r.mode, r.phase, r.seed, r.elapsedTicks, r.deck, r.banned, r.members, r.finishOrder, r.recordContext, r.recordEligible, r.recordEvents),
                List.of(l.mode, l.phase, l.seed, l.elapsedTicks, l.deck, l.banned, l.members, l.finishOrder, l.recordContext, l.recordEligible, l.recordEvents));
        for (String c : Round.COLORS) {
            Round.Team a = r.teams.get(c), b = l.teams.get(c);
            assertEquals(List.of(a.collected, a.offers, a.recentFound, a.foundTicks, a.selected, a.focusedLine, a.finishTick),
                    List.of(b.collected, b.offers, b.recentFound, b.foundTicks, b.selected, b.focusedLine, b.finishTick), c);
        }
        // recentFound("red", 2) reads the restored map and gives back i7.
        assertEquals("i7", l.recentFound("red", 2));

        String good = Files.readString(file);
        String otherRound = UUID.randomUUID().toString();
        // Each case must fail on its own: an unknown format number, a member key that is not a
        // UUID, a team name that does not exist, an offer "x" outside the deck, and a record event
        // whose round id differs from the record context.
        broken(file, good, "format", 2, IOException.class, StateStore::load);
        broken(file, good, "members.not-a-uuid", "red", IllegalArgumentException.class, StateStore::load);
        broken(file, good, "members." + UUID.randomUUID(), "purple", IOException.class, StateStore::load);
        broken(file, good, "teams.green.offers", List.of("i1", "i2", "i3", "i4", "x"), IOException.class, StateStore::load);
        broken(file, good, "records.events", List.of(RecordStore.encodeEntry(entry(otherRound, "red", 5, ALICE))), IOException.class, StateStore::load);
    }

    @Test void recordBookRoundTripAndRejections() throws Exception {
        Path file = dir.resolve("plugin/records.yml");
        // A records file that does not exist loads as an empty book instead of failing.
        assertTrue(RecordStore.load(file).entries().isEmpty());
        String round = UUID.randomUUID().toString();
        RecordBook book = new RecordBook();
        book.add(entry(round, "red", 10, ALICE, BOB));
        book.add(entry(round, "blue", 25, BOB));
        RecordStore.save(file, book);
        // A successful save clears the book's dirty flag.
        assertFalse(book.dirty());
        assertEquals(book.entries(), RecordStore.load(file).entries());

        String good = Files.readString(file);
        broken(file, good, "format", 3, IOException.class, RecordStore::load);
        // Setting a key to null in a YamlConfiguration removes it, so this case has no entries
        // list at all.
        broken(file, good, "entries", null, IOException.class, RecordStore::load);
        broken(file, good, "entries", List.of("text"), IOException.class, RecordStore::load);
        Map<String, Object> noKind = new java.util.LinkedHashMap<>(RecordStore.encodeEntry(book.entries().getFirst()));
        noKind.remove("kind");
        // An entry map without "kind" fails with IllegalArgumentException, not IOException.
        broken(file, good, "entries", List.of(noKind), IllegalArgumentException.class, RecordStore::load);
    }

    @Test void legacyDataMigration() throws IOException {
        Path old = Files.createDirectories(dir.resolve("plugins/LorvaRen")), dest = dir.resolve("plugins/BlockjagdBingo");
        Files.writeString(old.resolve("config.yml"), "old config");
        Files.writeString(old.resolve("state.yml"), "old state");
        LegacyDataMigration.migrate(dest);
        // Exactly two files in the destination: the copied config.yml and state.yml, with nothing
        // temporary left behind.
        try (var files = Files.list(dest)) { assertEquals(2, files.count(), "no temporary files left"); }

        Files.delete(dest.resolve("config.yml"));
        Files.writeString(dest.resolve("state.yml"), "new state");
        // The destination already has data, so a second run neither replaces state.yml nor brings
        // back the deleted config.yml.
        LegacyDataMigration.migrate(dest);
        assertEquals("new state", Files.readString(dest.resolve("state.yml")), "existing state kept");
        assertFalse(Files.exists(dest.resolve("config.yml")));
    }
}
