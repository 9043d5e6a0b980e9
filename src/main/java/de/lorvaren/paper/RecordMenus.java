/*
 * Provides the record book menus: a home screen, a list of goals per mode, a paged leaderboard per
 * goal and a detail view for one entry. No state is kept between screens. Each button reopens a
 * screen with changed arguments, such as difficulty, team size, rules profile, view mode or page.
 * The detail view receives a Runnable that reopens the exact leaderboard page it came from.
 */
package de.lorvaren.paper;

import de.lorvaren.GoalPool;
import de.lorvaren.RecordBook;
import de.lorvaren.Round;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.bukkit.entity.Player;

final class RecordMenus {
    /**
     * A team size of 1 reads "Solo"; any other size is shown as a number with a translated suffix.
     */
    private static String group(BingoPlugin b, Player p, int size) {
        return size == 1 ? "Solo" : size + b.tr(p, " Spieler im Team");
    }
    /**
     * Cycles through the difficulties by ordinal modulo 4, so ordinal 3 wraps to 0.
     */
    private static GoalPool.Difficulty next(GoalPool.Difficulty d) {
        return GoalPool.Difficulty.values()[(d.ordinal() + 1) % 4];
    }
    /**
     * Builds the sorted set of team sizes that have records for this difficulty, plus the viewer's
     * own record team size, and returns the next one after current, wrapping around. With sizes
     * {1, 2, 4}, current 2 gives 4 and current 4 gives 1. A current value missing from the set
     * gives index -1, so the first size is used.
     */
    private static int nextSize(BingoPlugin b, Player p, GoalPool.Difficulty d, int current) {
        TreeSet<Integer> sizes = new TreeSet<>(b.records.teamSizes(d)); sizes.add(b.recordTeamSize(p));
        List<Integer> list = List.copyOf(sizes); return list.get(Math.floorMod(list.indexOf(current) + 1, list.size()));
    }

    static void home(BingoPlugin b, Player p, GoalPool.Difficulty difficulty, int teamSize) {
        Menus.open(b, p, b.tr(p, "Rekordbuch"), m -> {
            m.frame();
            m.button(2, "diamond", b.tr(p, "Schwierigkeit: ")
                    + b.i18n.difficulty(b.language(p), difficulty), () -> home(b, p, next(difficulty), teamSize),
                    b.tr(p, "Klicken: nächste Schwierigkeit"));
            m.button(6, "player_head", b.tr(p, "Wertung: ") + group(b, p, teamSize),
                    () -> home(b, p, difficulty, nextSize(b, p, difficulty, teamSize)),
                    b.tr(p, "Solo und verschiedene Teamgrößen getrennt"));
            m.button(20, "filled_map", b.tr(p, "5 × 5 • Schnellste Bingo-Linie"),
                    () -> board(b, p, RecordBook.Kind.CLASSIC_LINE, 5, difficulty, teamSize, -1, true, 0),
                    b.tr(p, "Fünf in einer Reihe, Spalte oder Diagonale"));
            m.button(22, "compass", b.tr(p, "Sammeljagd • Meilensteine"),
                    () -> goals(b, p, RecordBook.Kind.COLLECT, difficulty, teamSize, 0),
                    b.tr(p, "5, 10, 15 und 20 Items"), b.tr(p, "Höhere Ziele erscheinen erst nach Erreichen"), b.tr(p, "Meilensteine aus Anzahl- und Zeitmodus"));
            m.button(24, "clock", b.tr(p, "Zeitmodus • Höchste Itemzahl"),
                    () -> goals(b, p, RecordBook.Kind.TIMED_SCORE, difficulty, teamSize, 0),
                    b.tr(p, "Getrennt nach tatsächlich gespieltem Zeitlimit"), b.tr(p, "Nur regulär abgelaufene Zeitrunden zählen"));
            // The label's first number counts all entries, while this counts distinct round ids.
            long rounds = b.records.entries().stream().map(RecordBook.Entry::roundId).distinct().count();
            m.button(40, "book", b.tr(p, "Archiv: ") + b.records.entries().size()
                            + b.tr(p, " Ergebnisse aus ") + rounds + b.tr(p, " Runden"), null,
                    b.tr(p, "Spieler, Rundenzeit, Datum und Uhrzeit"), b.tr(p, "Datum/Uhrzeit in Europe/Berlin, mit Sommerzeit"),
                    b.tr(p, "Pausen und Server-Stillstand zählen nicht zur Rundenzeit"));
            // Shown only while a round is running without counting for records. A null
            // recordContext means recording has not started yet; otherwise the rules changed
            // mid-round.
            if (b.round.phase == Round.Phase.RUNNING && !b.round.recordEligible) {
                m.button(31, "gray_dye", b.tr(p, "Diese Runde ohne neue Rekordwertung"),
                        null, b.round.recordContext == null ?
                                b.tr(p, "Aufzeichnung beginnt mit der nächsten neuen Runde") :
                                b.tr(p, "Regeln oder Spielmodus wurden in dieser Runde geändert"));
            }
            m.button(49, "arrow", b.tr(p, "Hauptmenü"), () -> Menus.home(b, p));
        });
    }

    /**
     * Timed goals are multiplied by 20 before formatting with BingoPlugin.clock, so a goal of 600
     * is passed as 12000.
     */
    private static String label(BingoPlugin b, Player p, RecordBook.Kind kind, int goal) {
        return switch (kind) {
            case CLASSIC_LINE -> b.tr(p, "5 × 5 • Bingo-Linie");
            case COLLECT -> goal + b.tr(p, " Items erreichen");
            case TIMED_SCORE -> b.tr(p, "Meiste Items in ") + BingoPlugin.clock(goal * 20L);
        };
    }

    static void goals(BingoPlugin b, Player p, RecordBook.Kind kind, GoalPool.Difficulty d, int size, int page) {
        List<Integer> options = kind == RecordBook.Kind.COLLECT ? b.records.milestones(d) : b.records.timedDurations(d);
        // Holds 36 entries per page in slots 9–44. The page count is rounded up, so 37 options
        // give 2 pages and 0 options still give 1. The requested page is clamped into that range.
        int pages = Math.max(1, (options.size() + 35) / 36), current = Math.max(0, Math.min(page, pages - 1));
        Menus.open(b, p, kind == RecordBook.Kind.COLLECT ? b.tr(p, "Rekorde • Sammeljagd") : b.tr(p, "Rekorde • Zeitmodus"), m -> {
            m.frame();
            m.button(2, "diamond", b.tr(p, "Schwierigkeit: ") + b.i18n.difficulty(b.language(p), d),
                    () -> goals(b, p, kind, next(d), size, 0));
            m.button(6, "player_head", b.tr(p, "Wertung: ") + group(b, p, size),
                    () -> goals(b, p, kind, d, nextSize(b, p, d, size), 0));
            if (options.isEmpty()) m.button(22, "book", b.tr(p, "Noch kein Zeitrennen beendet"), null,
                    b.tr(p, "Nach einer regulären Zeitrunde erscheint ihr Zeitlimit hier."));
            // An entry's slot is 9 plus its position on the page; on page 1, index 40 goes to slot
            // 13.
            for (int index = current * 36; index < Math.min(options.size(), (current + 1) * 36); index++) {
                int goal = options.get(index);
                m.button(9 + index - current * 36, kind == RecordBook.Kind.COLLECT ? "emerald" : "clock",
                        label(b, p, kind, goal), () -> board(b, p, kind, goal, d, size, -1, true, 0),
                        b.tr(p, "Rangliste öffnen"));
            }
            if (current > 0) m.button(45, "arrow", b.tr(p, "Vorherige Seite"), () -> goals(b, p, kind, d, size, current - 1));
            m.button(49, "book", b.tr(p, "Zurück zum Rekordbuch"), () -> home(b, p, d, size));
            if (current + 1 < pages) m.button(53, "arrow", b.tr(p, "Nächste Seite"), () -> goals(b, p, kind, d, size, current + 1));
        });
    }

    static void board(BingoPlugin b, Player p, RecordBook.Kind kind, int goal, GoalPool.Difficulty d,
                      int size, int profileIndex, boolean bestOnly, int page) {
        Menus.open(b, p, label(b, p, kind, goal), m -> {
            m.frame();
            List<String> profiles = b.records.profiles(kind, goal, d, size);
            String currentRules = RecordBook.context(b.round, b.settings, b.availablePool(), Map.of()).rulesId();
            // When no profiles are stored, the current rules id is used alone so the selector
            // always has one entry.
            if (profiles.isEmpty()) profiles = List.of(currentRules);
            // A profileIndex of -1 asks for a default: the current rules profile if stored, else
            // the last one. Other values wrap, so with three profiles, clicking on the third
            // passes 3, which becomes 0.
            int selected = profileIndex < 0 ? (profiles.contains(currentRules) ? profiles.indexOf(currentRules) : profiles.size() - 1) :
                    Math.floorMod(profileIndex, profiles.size());
            String profile = profiles.get(selected);
            List<RecordBook.Entry> rows = b.records.leaderboard(kind, goal, d, size, profile, bestOnly);
            int pages = Math.max(1, (rows.size() + 35) / 36), current = Math.max(0, Math.min(page, pages - 1));
            // Switching between best-only and all runs keeps the profile but resets to page 0.
            m.button(1, "paper", bestOnly ? b.tr(p, "Bestleistung je Spielergruppe") : b.tr(p, "Alle gespeicherten Läufe"),
                    () -> board(b, p, kind, goal, d, size, selected, !bestOnly, 0), b.tr(p, "Klicken: Ansicht wechseln"));
            // Changing difficulty or team size passes -1, because the profile list may differ for
            // the new selection.
            m.button(3, "diamond", b.tr(p, "Schwierigkeit: ") + b.i18n.difficulty(b.language(p), d),
                    () -> board(b, p, kind, goal, next(d), size, -1, bestOnly, 0));
            m.button(5, "player_head", group(b, p, size), () -> board(b, p, kind, goal, d, nextSize(b, p, d, size), -1, bestOnly, 0));
            m.button(7, "repeater", b.tr(p, "Regelprofil ") + (selected + 1) + "/" + profiles.size(),
                    () -> board(b, p, kind, goal, d, size, selected + 1, bestOnly, 0), b.tr(p, "Klicken: nächstes Regelprofil"),
                    b.tr(p, "Nur gleiche Spielregeln und Itempools werden verglichen"), b.tr(p, "Details zum Regelprofil stehen bei jedem Eintrag"));
            if (rows.isEmpty()) m.button(22, "book", b.tr(p, "Noch kein Rekord für diese Auswahl"), null,
                    b.tr(p, "Erreiche dieses Ziel in einer neuen Runde."));
            for (int index = current * 36; index < Math.min(rows.size(), (current + 1) * 36); index++) {
                // Rank comes from records.rank over the full list, not from the index, so tied
                // entries can share a rank.
                RecordBook.Entry entry = rows.get(index); int rank = b.records.rank(rows, index);
                String result = kind == RecordBook.Kind.TIMED_SCORE ? entry.points() + b.tr(p, " Items") : time(entry.ticks());
                // Marks the viewer's own entries with a star by comparing UUID strings.
                boolean mine = entry.players().stream().anyMatch(who -> who.uuid().equals(p.getUniqueId().toString()));
                m.button(9 + index - current * 36, rank == 1 ? "gold_ingot" : "player_head",
                        (mine ? "§a★ " : "§e") + "#" + rank + " • " + result + " • " + entry.players().getFirst().name(),
                        () -> details(b, p, entry, rank, () -> board(b, p, kind, goal, d, size, selected, bestOnly, current)),
                        b.tr(p, "Spieler: ") + entry.playersLabel(), b.tr(p, "Team: ") + entry.team(),
                        b.tr(p, "Erreicht: ") + RecordBook.date(entry.achievedAt()), b.tr(p, "Klicken: alle Details"));
            }
            if (current > 0) m.button(45, "arrow", b.tr(p, "Vorherige Seite"),
                    () -> board(b, p, kind, goal, d, size, selected, bestOnly, current - 1));
            // Classic line boards go back to the home screen, because it links them directly;
            // other modes go back to their goal list.
            m.button(49, "book", b.tr(p, "Zurück"), () -> {
                if (kind == RecordBook.Kind.CLASSIC_LINE) home(b, p, d, size);
                else goals(b, p, kind, d, size, 0);
            });
            m.button(50, "paper", b.tr(p, "Seite ") + (current + 1) + "/" + pages + " • " + rows.size()
                    + b.tr(p, " Einträge"), null, b.tr(p, "Gleiche Zeiten bzw. Punktzahlen teilen sich einen Rang"));
            if (current + 1 < pages) m.button(53, "arrow", b.tr(p, "Nächste Seite"),
                    () -> board(b, p, kind, goal, d, size, selected, bestOnly, current + 1));
        });
    }

    private static void details(BingoPlugin b, Player p, RecordBook.Entry e, int rank, Runnable back) {
        Menus.open(b, p, b.tr(p, "Rekord • Platz ") + rank, m -> {
            m.frame();
            m.button(4, "gold_ingot", b.tr(p, "Platz ") + rank + " • " + label(b, p, e.kind(), e.goal()), null);
            m.button(19, "clock", b.tr(p, "Rundenzeit: ") + time(e.ticks()), null);
            m.button(20, "player_head", b.tr(p, "Spieler: ") + e.playersLabel(), null);
            m.button(21, "white_banner", b.tr(p, "Team: ") + e.team() + " • " + group(b, p, e.players().size()), null);
            m.button(22, "sunflower", b.tr(p, "Datum: ") + RecordBook.date(e.achievedAt()), null);
            m.button(23, "diamond", b.tr(p, "Schwierigkeit: ") + b.i18n.difficulty(b.language(p), e.difficulty()), null);
            m.button(24, "emerald", b.tr(p, "Gesammelte Ziele: ") + e.points(), null);
            m.button(25, "map", b.recordDetail(p, e.detail()), null);
            // The rules description is split on "; " and at most 18 parts are shown, in slots
            // 27–44.
            String[] rules = e.rulesDescription().split("; ");
            for (int i = 0; i < Math.min(rules.length, 18); i++)
                m.button(27 + i, "paper", b.recordRule(p, rules[i]), null);
            m.button(49, "arrow", b.tr(p, "Zurück zur Rangliste"), back);
        });
    }

    static String time(long ticks) { return RecordBook.time(ticks); }
}
