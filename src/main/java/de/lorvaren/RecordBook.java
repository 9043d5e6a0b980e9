/*
 * Keeps a book of round records keyed by event id and builds the lists a record screen needs. A
 * Round carries a Context made by context(). award() and progress() check the round's mode, phase
 * and team progress, store each new Entry in the round's recordEvents, then add it here, which
 * sets the dirty flag until markSaved(). recover() replays those round events, so any event the
 * book lacks is added under its original id. milestones, timedDurations, teamSizes and profiles
 * supply filter values, while leaderboard and rank order and number the matching entries.
 */
package de.lorvaren;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.UUID;

public final class RecordBook {
    public enum Kind { CLASSIC_LINE, COLLECT, TIMED_SCORE }
    /**
     * A player needs a parseable UUID string and a non-blank name of at most 64 characters;
     * UUID.fromString throws IllegalArgumentException on a malformed id.
     */
    public record Player(String uuid, String name) {
        public Player { UUID.fromString(uuid); if (name == null || name.isBlank() || name.length() > 64) throw new IllegalArgumentException("Ungültiger Spielername"); }
    }
    public record Context(String roundId, GoalPool.Difficulty difficulty, String rulesId, String rulesDescription, long seed, Map<String, List<Player>> rosters) {
        /**
         * The rules id must be 64 lowercase hex characters, as sha256 produces. Rosters are
         * rebuilt as an unmodifiable, insertion-ordered copy whose teams must appear in
         * Round.COLORS, each with at least one player and no repeated uuid.
         */
        public Context { UUID.fromString(roundId); Objects.requireNonNull(difficulty); if (rulesId == null || !rulesId.matches("[a-f0-9]{64}") || rulesDescription == null) throw new IllegalArgumentException("Ungültiges Regelprofil"); Map<String, List<Player>> copy = new LinkedHashMap<>(); rosters.forEach((team, players) -> { if (!Round.COLORS.contains(team) || players.isEmpty() || players.stream().map(Player::uuid).distinct().count() != players.size()) throw new IllegalArgumentException("Ungültige Rekordmannschaft"); copy.put(team, List.copyOf(players)); }); rosters = Collections.unmodifiableMap(copy); }
    }
    public record Entry(String id, String roundId, Kind kind, int goal, GoalPool.Difficulty difficulty, String rulesId, String rulesDescription, String team, List<Player> players, long ticks, int points, String achievedAt, long seed, String detail) {
        public Entry {
            UUID.fromString(roundId); Objects.requireNonNull(kind); Objects.requireNonNull(difficulty);
            if (!Round.COLORS.contains(team) || ticks < 0 || goal < 1 || points < 0 || rulesId == null || !rulesId.matches("[a-f0-9]{64}")) throw new IllegalArgumentException("Ungültiger Rekord");
            // && binds tighter than ||, so one clause applies per kind: a classic line needs goal
            // 5 and 5 to 25 points, a collect goal is a positive multiple of 5 equal to the
            // points, and a timed score needs at most 86400 seconds and at least one point.
            if (kind == Kind.CLASSIC_LINE && (goal != 5 || points < 5 || points > 25) || kind == Kind.COLLECT && (goal < 5 || goal % 5 != 0 || points != goal) || kind == Kind.TIMED_SCORE && (goal > 24 * 60 * 60 || points < 1)) throw new IllegalArgumentException("Ungültiges Rekordziel");
            // The id must be derived from the other fields, for example roundId:red:COLLECT:10, so
            // a round records each team, kind and goal at most once.
            if (!id.equals(eventId(roundId, team, kind, goal))) throw new IllegalArgumentException("Ungültige Rekord-ID");
            Instant.parse(achievedAt);
            // The copy is made before the player checks, so later changes to the caller's list
            // cannot reach the entry.
            players = List.copyOf(players);
            if (players.isEmpty() || players.stream().map(Player::uuid).distinct().count() != players.size()) throw new IllegalArgumentException("Fehlende Rekordspieler");
            Objects.requireNonNull(rulesDescription); Objects.requireNonNull(detail);
        }
        /**
         * Sorting the uuids makes the roster id independent of player order, so leaderboard treats
         * the same group listed in another order as one roster.
         */
        public String rosterId() { return String.join(",", players.stream().map(Player::uuid).sorted().toList()); }
        public String playersLabel() { return String.join(", ", players.stream().map(Player::name).toList()); }
    }

    /**
     * Insertion-ordered and keyed by Entry.id; add and the loading constructor both keep each id
     * unique.
     */
    private final Map<String, Entry> entries = new LinkedHashMap<>();
    /**
     * Set by add when a new entry arrives and cleared only by markSaved; loading saved entries
     * leaves it false.
     */
    private boolean dirty;

    public RecordBook() {}
    /**
     * A repeated id in saved data is rejected, not dropped, because putIfAbsent returns the
     * earlier entry.
     */
    public RecordBook(Collection<Entry> saved) { for (Entry e : saved) if (entries.putIfAbsent(e.id(), e) != null) throw new IllegalArgumentException("Doppelte Rekord-ID"); }
    public List<Entry> entries() { return List.copyOf(entries.values()); }
    public boolean dirty() { return dirty; }
    public void markSaved() { dirty = false; }
    /**
     * Returns false and leaves dirty unchanged when the id is already present, so re-adding an
     * event has no effect.
     */
    public boolean add(Entry e) { if (entries.putIfAbsent(e.id(), e) != null) return false; dirty = true; return true; }
    public void recover(Round round) { round.recordEvents.values().forEach(this::add); }
    public static String eventId(String round, String team, Kind kind, int goal) { return round + ":" + team + ":" + kind + ":" + goal; }

    /**
     * Builds an entry only when the round is record-eligible, the team has a roster, and the round
     * state backs the claim: a classic line needs the team finished, a collect goal must equal the
     * current collected count, and a timed score needs a finished timed round that ran at least
     * goal seconds (goal * 20L ticks, widened to avoid int overflow) with something collected.
     * Ticks and points are read from the round at call time. Returns true only if the book gained
     * an entry.
     */
    public boolean award(Round round, String team, Kind kind, int goal, Instant at, String detail) {
        Context c = round.recordContext; if (c == null || !round.recordEligible || !c.rosters().containsKey(team)) return false;
        Round.Team progress = round.teams.get(team);
        if (kind == Kind.CLASSIC_LINE && (round.mode != Round.Mode.CLASSIC || progress.finishTick < 0 || goal != 5)) return false;
        if (kind == Kind.COLLECT && (round.mode == Round.Mode.CLASSIC || goal < 5 || goal % 5 != 0 || progress.collected.size() != goal)) return false;
        if (kind == Kind.TIMED_SCORE && (round.mode != Round.Mode.TIMED || round.phase != Round.Phase.FINISHED || round.elapsedTicks < goal * 20L || progress.collected.isEmpty())) return false;
        Entry entry = new Entry(eventId(c.roundId(), team, kind, goal), c.roundId(), kind, goal, c.difficulty(), c.rulesId(), c.rulesDescription(), team, c.rosters().get(team), round.elapsedTicks, round.teams.get(team).collected.size(), at.toString(), c.seed(), detail);
        // The round keeps the first event per id so a recovered book gets the same entry.
        Entry original = round.recordEvents.putIfAbsent(entry.id(), entry);
        return add(original == null ? entry : original);
    }
    /**
     * In a running race or timed round, a collected count of 15 claims COLLECT goal 15, while
     * counts such as 0 or 14 claim nothing; the detail text names the mode.
     */
    public boolean progress(Round round, String team, Instant at) {
        if (round.phase != Round.Phase.RUNNING || round.mode == Round.Mode.CLASSIC) return false;
        int count = round.teams.get(team).collected.size();
        return count > 0 && count % 5 == 0 && award(round, team, Kind.COLLECT, count, at, "Sammeljagd • " + (round.mode == Round.Mode.TIMED ? "Zeitmodus" : "Anzahlmodus"));
    }

    /**
     * Always offers 5, 10, 15 and 20, plus any higher collect goal already recorded at this
     * difficulty, ascending and without duplicates.
     */
    public List<Integer> milestones(GoalPool.Difficulty difficulty) { TreeSet<Integer> goals = new TreeSet<>(List.of(5, 10, 15, 20)); entries.values().stream().filter(e -> e.kind() == Kind.COLLECT && e.difficulty() == difficulty && e.goal() > 20).map(Entry::goal).forEach(goals::add); return List.copyOf(goals); }
    public List<Integer> timedDurations(GoalPool.Difficulty difficulty) { return entries.values().stream().filter(e -> e.kind() == Kind.TIMED_SCORE && e.difficulty() == difficulty).map(Entry::goal).distinct().sorted().toList(); }

    /**
     * Team size 1 is always listed, plus every size already recorded at this difficulty,
     * ascending.
     */
    public List<Integer> teamSizes(GoalPool.Difficulty difficulty) {
        TreeSet<Integer> sizes = new TreeSet<>(List.of(1)); entries.values().stream().filter(entry -> entry.difficulty() == difficulty).map(entry -> entry.players().size()).forEach(sizes::add); return List.copyOf(sizes);
    }
    /**
     * Timed scores rank more points first, all other kinds fewer ticks first; ties go to the
     * earlier achievedAt instant, then to the smaller id, so the order is total.
     */
    public static Comparator<Entry> ranking(Kind kind) { Comparator<Entry> score = kind == Kind.TIMED_SCORE ? Comparator.<Entry>comparingInt(Entry::points).reversed() : Comparator.<Entry>comparingLong(Entry::ticks); return score.thenComparing(e -> Instant.parse(e.achievedAt())).thenComparing(Entry::id); }
    /**
     * After sorting, the first entry seen for a roster id is its best, so putIfAbsent keeps one
     * row per group in ranked order.
     */
    public List<Entry> leaderboard(Kind kind, int goal, GoalPool.Difficulty difficulty, int teamSize, String rulesId, boolean bestPerRoster) { List<Entry> sorted = entries.values().stream().filter(e -> e.kind() == kind && e.goal() == goal && e.difficulty() == difficulty && e.players().size() == teamSize && e.rulesId().equals(rulesId)).sorted(ranking(kind)).toList(); if (!bestPerRoster) return sorted; Map<String, Entry> best = new LinkedHashMap<>(); sorted.forEach(e -> best.putIfAbsent(e.rosterId(), e)); return List.copyOf(best.values()); }
    /**
     * Distinct rules ids recorded for this category, in insertion order, with no rules filter, so
     * a caller can choose one to pass to leaderboard.
     */
    public List<String> profiles(Kind kind, int goal, GoalPool.Difficulty difficulty, int teamSize) { return entries.values().stream().filter(e -> e.kind() == kind && e.goal() == goal && e.difficulty() == difficulty && e.players().size() == teamSize).map(Entry::rulesId).distinct().toList(); }
    /**
     * Competition ranking: 1 plus the count of strictly better entries, so ticks 100, 100, 120
     * rank 1, 1, 3. Only the score counts, not the sort's tie-breakers, and the kind of the entry
     * at index decides the comparison.
     */
    public int rank(List<Entry> sorted, int index) { Entry current = sorted.get(index); return 1 + (int) sorted.stream().filter(e -> current.kind() == Kind.TIMED_SCORE ? e.points() > current.points() : e.ticks() < current.ticks()).count(); }
    /**
     * The banned count is the difficulty's item count minus the allowed pool size. Sorting the
     * allowed items before hashing makes the rules id independent of pool order, so equal settings
     * and pools give one profile; each call draws a fresh random round id.
     */
    public static Context context(Round round, Settings s, List<String> allowed, Map<String, List<Player>> rosters) { String description = rulesDescription(s, GoalPool.items(s.difficulty).size() - allowed.size()); String canonical = description + "|pool=" + String.join(",", allowed.stream().sorted().toList()); return new Context(UUID.randomUUID().toString(), s.difficulty, sha256(canonical), description, round.seed, rosters); }
    public static String rulesDescription(Settings s, int bannedCount) { return "Monster=" + s.mobDifficulty.name() + "; Schaden=" + s.damage + "; Fall=" + s.fallDamage + "; Lava=" + s.lavaDamage + "; Hunger=" + s.hunger + "; PvP=" + s.pvp + "; Inventar=" + s.keepInventory + "; Nachtsicht=" + s.nightVision + "; /top=" + s.top + "; /down=" + s.down + "; Speed=" + s.speed + "; Eile=" + s.haste + "; gesperrt=" + bannedCount; }
    /**
     * Integer division by 20 drops partial seconds, and leftover ticks count 50 ms each: 73210
     * ticks give 3660 seconds and 10 ticks, printed as 01:01:00.500.
     */
    public static String time(long ticks) { long seconds = ticks / 20; return String.format(Locale.ROOT, "%02d:%02d:%02d.%03d", seconds / 3600, seconds / 60 % 60, seconds % 60, ticks % 20 * 50); }
    /**
     * Formats the stored UTC instant in the Europe/Berlin zone with the German locale.
     */
    public static String date(String instant) { return DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss z", Locale.GERMAN).withZone(ZoneId.of("Europe/Berlin")).format(Instant.parse(instant)); }
    /**
     * HexFormat.of() writes lowercase, so the 64-character result passes the rules id pattern;
     * every Java platform must provide SHA-256, so the checked exception is only rethrown
     * unchecked.
     */
    private static String sha256(String value) { try { return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))); } catch (NoSuchAlgorithmException impossible) { throw new IllegalStateException(impossible); } }
}
