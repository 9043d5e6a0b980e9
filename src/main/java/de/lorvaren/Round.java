/*
 * Holds the mutable state of one item-collecting round: a seeded deck, per-team progress, bans and
 * finish order, plus the record fields RecordBook reads and fills. prepare() must run before play,
 * since classic mode treats the first 25 deck entries as a 5×5 board, while race and timed modes
 * deal each team five offer slots from the deck. collect() and banGoal() keep offers, board and
 * collected sets consistent, and lines(), won() and finishTeam() turn progress into finishing
 * positions.
 */
package de.lorvaren;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class Round {
    public enum Mode { CLASSIC, RACE, TIMED }

    public enum Phase { LOBBY, RUNNING, FINISHED }

    /**
     * Slot indexes 0 to 4 key offers, recentFound and foundTicks; -1 in selected and finishTick
     * means no selection and not finished.
     */
    public static final class Team {
        public Set<String> collected = new LinkedHashSet<>();
        public List<String> offers = new ArrayList<>();
        public int selected = -1;
        public Map<Integer, String> recentFound = new HashMap<>();
        public Map<Integer, Long> foundTicks = new HashMap<>();
        public int focusedLine = -1;
        public long finishTick = -1;
    }

    public Mode mode = Mode.CLASSIC;
    public Phase phase = Phase.LOBBY;
    public long elapsedTicks;
    public long seed;
    public List<String> deck = new ArrayList<>();
    public Map<String, Team> teams = new LinkedHashMap<>();
    public Map<String, String> members = new LinkedHashMap<>();
    public Set<String> banned = new LinkedHashSet<>();
    public RecordBook.Context recordContext;
    public boolean recordEligible;
    public Map<String, RecordBook.Entry> recordEvents = new LinkedHashMap<>();
    public List<String> finishOrder = new ArrayList<>();
    public static final List<String> COLORS = List.of("red", "blue", "green", "yellow", "aqua", "light_purple", "gold", "white");

    public Round() {
        COLORS.forEach(c -> teams.put(c, new Team()));
    }

    /**
     * Rejects pools with duplicates or fewer than 25 items; a Random seeded with seed makes the
     * shuffle repeatable for the same pool. Teams, finish order, elapsed ticks and record state
     * are reset, while banned, mode, phase and members keep their values.
     */
    public void prepare(List<String> pool, long seed) {
        if (new HashSet<>(pool).size() != pool.size() || pool.size() < 25) throw new IllegalArgumentException("Mindestens 25 eindeutige Survival-Items erforderlich.");
        this.seed = seed;
        deck = new ArrayList<>(pool);
        Collections.shuffle(deck, new Random(seed));
        teams.replaceAll((k, v) -> new Team());
        finishOrder.clear();
        elapsedTicks = 0;
        recordContext = null;
        recordEligible = false;
        recordEvents.clear();
    }

    public List<String> choices(String team) {
        Team t = teams.get(team);
        // Offers are dealt lazily in deck order, skipping banned and collected items; empty
        // strings pad a short deck to five slots so slot indexes stay valid.
        if (t.offers.isEmpty()) {
            t.offers.addAll(deck.stream().filter(i -> !banned.contains(i) && !t.collected.contains(i)).limit(5).toList());
            while (t.offers.size() < 5) t.offers.add("");
        }
        return List.copyOf(t.offers);
    }

    public boolean collect(String team, String item) {
        Team t = teams.get(team);
        if (phase != Phase.RUNNING || t.finishTick >= 0 || banned.contains(item)) return false;
        // Classic mode accepts an unbanned item among the first 25 deck entries once per team,
        // since Set.add returns false for a repeat.
        if (mode == Mode.CLASSIC) return deck.subList(0, 25).contains(item) && t.collected.add(item);
        List<String> available = choices(team);
        int slot = available.indexOf(item);
        // Empty padding slots and slots still showing a find from the last 40 ticks cannot be
        // collected.
        if (slot < 0 || item.isEmpty() || recentFound(team, slot) != null) return false;
        if (!t.collected.add(item)) return false;
        t.recentFound.put(slot, item);
        t.foundTicks.put(slot, elapsedTicks);
        // The refill skips items already offered so no two slots show the same item; an empty
        // string marks a slot with nothing left.
        String next = deck.stream().filter(i -> !banned.contains(i) && !t.collected.contains(i) && !t.offers.contains(i)).findFirst().orElse("");
        t.offers.set(slot, next);
        t.selected = -1;
        return true;
    }

    // An item found in a slot stays shown there for 40 ticks.
    public String recentFound(String team, int slot) {
        Team t = teams.get(team);
        Long at = t.foundTicks.get(slot);
        return at != null && elapsedTicks - at < 40L ? t.recentFound.get(slot) : null;
    }

    public int remainingItems(String team, int target) { return Math.max(0, target - teams.get(team).collected.size()); }

    /**
     * Multiplies in long arithmetic and clamps at 0: with 1800 seconds and 35990 elapsed ticks, 10
     * remain.
     */
    public long remainingTicks(int durationSeconds) { return Math.max(0, durationSeconds * 20L - elapsedTicks); }

    public boolean banGoal(String item) {
        if (banned.contains(item)) return true;
        // Only a classic board cell needs a swap; index -1, or 25 and above, means the item is off
        // the board.
        int cell = mode == Mode.CLASSIC ? deck.indexOf(item) : -1;
        if (cell >= 0 && cell < 25) {
            int replacement = -1;
            // Takes the first unbanned deck entry after the board; if there is none, the ban is
            // refused and nothing changes.
            for (int i = 25; i < deck.size(); i++) if (!banned.contains(deck.get(i)) && !item.equals(deck.get(i))) { replacement = i; break; }
            if (replacement < 0) return false;
            String next = deck.get(replacement);
            deck.set(cell, next);
            deck.set(replacement, item);
            for (Team t : teams.values()) {
                // Teams that had the banned item are credited with its replacement, so the cell
                // stays counted.
                if (t.collected.remove(item)) t.collected.add(next);
            }
        } else if (mode != Mode.CLASSIC && !deck.isEmpty()) for (String team : teams.keySet()) choices(team);
        banned.add(item);
        if (mode != Mode.CLASSIC) for (Team t : teams.values()) for (int slot = 0; slot < t.offers.size(); slot++) {
            if (item.equals(t.offers.get(slot))) {
                String next = deck.stream().filter(candidate -> !banned.contains(candidate) && !t.collected.contains(candidate) && !t.offers.contains(candidate)).findFirst().orElse("");
                t.offers.set(slot, next);
                if (t.selected == slot) t.selected = -1;
            }
        }
        return true;
    }

    /**
     * The 12 board lines as cell indexes r * 5 + c: even positions 0 to 8 are rows, odd positions
     * 1 to 9 columns, then the two diagonals, matching lineName.
     */
    public static List<int[]> lines() {
        List<int[]> result = new ArrayList<>();
        for (int r = 0; r < 5; r++) {
            int[] row = new int[5], col = new int[5];
            for (int c = 0; c < 5; c++) { row[c] = r * 5 + c; col[c] = c * 5 + r; }
            result.add(row);
            result.add(col);
        }
        result.add(new int[]{0, 6, 12, 18, 24});
        result.add(new int[]{4, 8, 12, 16, 20});
        return result;
    }

    public int lineCount(String team, int line) {
        int n = 0;
        for (int i : lines().get(line)) if (teams.get(team).collected.contains(deck.get(i))) n++;
        return n;
    }

    public int bestLine(String team) {
        int best = 0;
        for (int i = 1; i < 12; i++) if (lineCount(team, i) > lineCount(team, best)) best = i;
        return best;
    }

    public static String lineName(int line) {
        return line < 10 ? (line % 2 == 0 ? "Reihe " : "Spalte ") + (line / 2 + 1) : "Diagonale " + (line - 9);
    }

    public boolean won(String team, int target) {
        return mode == Mode.CLASSIC ? lineCount(team, bestLine(team)) == 5 : teams.get(team).collected.size() >= target;
    }

    /**
     * Returns the team's 1-based finishing position, or 0 when the round is not running or is
     * timed, the team is unknown or already finished, or it has not won.
     */
    public int finishTeam(String team, int target) {
        Team t = teams.get(team);
        if (phase != Phase.RUNNING || mode == Mode.TIMED || t == null || t.finishTick >= 0 || finishOrder.contains(team) || !won(team, target)) return 0;
        t.finishTick = elapsedTicks;
        finishOrder.add(team);
        return finishOrder.size();
    }

    public int placement(String team) {
        if (!finishOrder.contains(team)) return 0;
        // Outside a finished timed round this is the finishing order; once a timed round is
        // finished, teams rank by collected count as 1 plus the number with strictly more, so ties
        // share a place.
        if (mode != Mode.TIMED || phase != Phase.FINISHED) return finishOrder.indexOf(team) + 1;
        int points = teams.get(team).collected.size();
        return 1 + (int) finishOrder.stream().filter(t -> teams.get(t).collected.size() > points).count();
    }

    public boolean shouldEndAfterFinish(int remainingPlayers) {
        return phase == Phase.RUNNING && mode != Mode.TIMED && !finishOrder.isEmpty() && remainingPlayers <= 1;
    }

    /**
     * Distinct team values of members, in first-seen order.
     */
    public Set<String> activeTeams() { return new LinkedHashSet<>(members.values()); }
}
