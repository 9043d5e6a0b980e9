/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package standin;

import io.papermc.paper.scoreboard.numbers.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/** An in-memory scoreboard: objectives with scores, teams with entries, and what a client's sidebar would show. */
public final class SimpleScoreboard implements Scoreboard {
    /** The client draws at most this many sidebar lines. */
    public static final int SIDEBAR_LINES = 15;

    private final Map<String, Obj> objectives = new LinkedHashMap<>();
    private final Map<String, TeamImpl> teams = new LinkedHashMap<>();
    private final Map<String, TeamImpl> teamOfEntry = new LinkedHashMap<>();
    private final Map<DisplaySlot, Obj> slots = new EnumMap<>(DisplaySlot.class);

    @Override public synchronized Objective registerNewObjective(String name, Criteria criteria, Component displayName) {
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(criteria, "criteria");
        Objects.requireNonNull(displayName, "displayName");
        Obj objective = new Obj(name, displayName);
        // A second objective with the same name replaces the first here, where Bukkit throws
        // IllegalArgumentException; the criteria argument is checked for null but not kept.
        objectives.put(name, objective);
        return objective;
    }

    @Override public synchronized Team registerNewTeam(String name) {
        Objects.requireNonNull(name, "name");
        TeamImpl team = new TeamImpl(name);
        // A second team with the same name replaces the first here, where Bukkit throws
        // IllegalArgumentException; entries already added to the old team still map to that old
        // TeamImpl in teamOfEntry.
        teams.put(name, team);
        return team;
    }

    @Override public synchronized Team getTeam(String name) { return teams.get(Objects.requireNonNull(name, "name")); }

    @Override public synchronized Set<Team> getTeams() { return java.util.Collections.unmodifiableSet(new LinkedHashSet<>(teams.values())); }

    @Override public synchronized Objective getObjective(String name) { return objectives.get(Objects.requireNonNull(name, "name")); }

    @Override public synchronized void resetScores(String entry) {
        Objects.requireNonNull(entry, "entry");
        for (Obj objective : objectives.values()) objective.scores.remove(entry);
    }

    /** The sidebar as the client shows it: the title, then up to 15 lines "name  number", highest score first (ties by entry; entries starting with '#' are hidden). */
    public synchronized List<String> sidebar() {
        Obj objective = slots.get(DisplaySlot.SIDEBAR);
        List<String> lines = new ArrayList<>();
        if (objective == null) return lines;
        lines.add(Text.plain(objective.title));
        objective.scores.entrySet().stream()
                .filter(e -> !e.getKey().startsWith("#"))
                .sorted(Comparator.comparingInt((Map.Entry<String, Line> e) -> e.getValue().value).reversed()
                        .thenComparing(Map.Entry::getKey, String.CASE_INSENSITIVE_ORDER))
                .limit(SIDEBAR_LINES)
                .forEach(e -> {
                    Line line = e.getValue();
                    String name = line.name != null ? Text.plain(line.name) : e.getKey();
                    // Only a Scoreboards.Fixed format changes the text; any other format prints
                    // the raw value, although a client given Paper's blank format shows no number
                    // at all.
                    String number = line.format instanceof Scoreboards.Fixed fixed ? Text.plain(fixed) : String.valueOf(line.value);
                    lines.add(name + "  " + number);
                });
        return lines;
    }

    /** Name of the team holding {@code entry}, or null. */
    public synchronized String teamOf(String entry) {
        TeamImpl team = teamOfEntry.get(entry);
        return team == null ? null : team.name;
    }

    /** One stored score: value, optional custom name and number format. */
    private static final class Line {
        int value;
        Component name;
        NumberFormat format;
    }

    private final class Obj implements Objective {
        final String name;
        final Component title;
        final Map<String, Line> scores = new LinkedHashMap<>();

        Obj(String name, Component title) { this.name = name; this.title = title; }

        @Override public void setDisplaySlot(DisplaySlot slot) {
            synchronized (SimpleScoreboard.this) {
                slots.values().removeIf(o -> o == this);
                if (slot != null) slots.put(slot, this);
            }
        }

        @Override public Score getScore(String entry) { return new ScoreImpl(this, Objects.requireNonNull(entry, "entry")); }

        @Override public String toString() { return "Objective[" + name + "]"; }
    }

    /** A handle on (objective, entry); like Paper, any setter creates the score (value 0) if it is not set yet. */
    private final class ScoreImpl implements Score {
        final Obj objective;
        final String entry;

        ScoreImpl(Obj objective, String entry) { this.objective = objective; this.entry = entry; }

        private Line line() { return objective.scores.computeIfAbsent(entry, k -> new Line()); }

        @Override public void setScore(int score) { synchronized (SimpleScoreboard.this) { line().value = score; } }

        @Override public void customName(Component customName) { synchronized (SimpleScoreboard.this) { line().name = customName; } }

        @Override public void numberFormat(NumberFormat format) { synchronized (SimpleScoreboard.this) { line().format = format; } }
    }

    private final class TeamImpl implements Team {
        final String name;
        NamedTextColor color;
        boolean friendlyFire = true;

        TeamImpl(String name) { this.name = name; }

        @Override public void color(NamedTextColor color) { synchronized (SimpleScoreboard.this) { this.color = color; } }

        @Override public void setAllowFriendlyFire(boolean enabled) { synchronized (SimpleScoreboard.this) { friendlyFire = enabled; } }

        @Override public void addEntry(String entry) {
            synchronized (SimpleScoreboard.this) { teamOfEntry.put(Objects.requireNonNull(entry, "entry"), this); }
        }

        @Override public boolean removeEntry(String entry) {
            synchronized (SimpleScoreboard.this) { return teamOfEntry.remove(Objects.requireNonNull(entry, "entry"), this); }
        }

        @Override public String toString() { return "Team[" + name + "]"; }
    }
}
