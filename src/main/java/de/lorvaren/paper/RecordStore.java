/*
 * Converts the record book to and from a YAML file: load reads a format-1 document whose "entries"
 * list holds one map per entry, and save writes the same shape back. The encode and decode helpers
 * are paired by key name, so a key written by an encode method must be read under the same name by
 * its decode method. StateStore uses the context and entry helpers as well, to embed record data
 * in a saved round. Every decode path rejects a missing or mistyped value by throwing, rather than
 * filling in a default.
 */
package de.lorvaren.paper;

import de.lorvaren.GoalPool;
import de.lorvaren.RecordBook;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** Loads and saves the persistent record book. */
public final class RecordStore {
    /**
     * A missing file yields an empty book. A file that exists but has the wrong format, lacks the
     * entry list, or has any bad entry fails the whole load, so no partial book is returned.
     */
    public static RecordBook load(Path path) throws Exception {
        if (!Files.exists(path)) return new RecordBook();
        YamlConfiguration y = new YamlConfiguration();
        y.load(path.toFile());
        if (y.getInt("format") != 1) throw new IOException("Unbekanntes Rekordbuchformat");
        if (!y.isList("entries")) throw new IOException("Fehlende Rekordliste");
        List<RecordBook.Entry> entries = new ArrayList<>();
        // Each list element must be a map. One non-map element, or one entry that decodeEntry
        // rejects, aborts the load.
        for (Object raw : Objects.requireNonNull(y.getList("entries"))) {
            if (!(raw instanceof Map<?, ?> map)) throw new IOException("Ungültiger Eintrag im Rekordbuch");
            entries.add(decodeEntry(map));
        }
        return new RecordBook(entries);
    }

    /**
     * The YAML goes first to a ".tmp" sibling and is then moved over the target. If writing or
     * moving fails, the old file is left in place and markSaved is not reached.
     */
    public static void save(Path path, RecordBook book) throws IOException {
        YamlConfiguration y = new YamlConfiguration();
        y.set("format", 1);
        y.set("entries", book.entries().stream().map(RecordStore::encodeEntry).toList());
        Files.createDirectories(path.getParent());
        Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
        Files.writeString(tmp, y.saveToString(), StandardCharsets.UTF_8);
        // ATOMIC_MOVE makes the replacement all-or-nothing; on a file system that cannot do this,
        // Files.move throws instead.
        Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        book.markSaved();
    }

    public static Map<String, Object> encodePlayer(RecordBook.Player p) {
        return Map.of("uuid", p.uuid(), "name", p.name());
    }

    /**
     * Accepts only a list whose elements are all maps holding string "uuid" and "name" values. Any
     * other shape throws IllegalArgumentException.
     */
    public static List<RecordBook.Player> decodePlayers(Object raw) {
        if (!(raw instanceof List<?> list)) throw new IllegalArgumentException("Fehlende Rekordspieler");
        return list.stream().map(value -> {
            if (!(value instanceof Map<?, ?> p)) throw new IllegalArgumentException("Ungültige Rekordspieler");
            return new RecordBook.Player(string(p, "uuid"), string(p, "name"));
        }).toList();
    }

    /**
     * LinkedHashMap keeps the keys, and the team order of rosters, in insertion order in the
     * written YAML.
     */
    public static Map<String, Object> encodeContext(RecordBook.Context c) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("round", c.roundId());
        map.put("difficulty", c.difficulty().name());
        map.put("rules", c.rulesId());
        map.put("rules-description", c.rulesDescription());
        map.put("seed", c.seed());
        Map<String, Object> teams = new LinkedHashMap<>();
        c.rosters().forEach((team, players) -> teams.put(team, players.stream().map(RecordStore::encodePlayer).toList()));
        map.put("rosters", teams);
        return map;
    }

    /**
     * Inverse of encodeContext.
     */
    public static RecordBook.Context decodeContext(Map<?, ?> m) {
        Object rawTeams = m.get("rosters");
        // When the map comes from ConfigurationSection.getValues(false), as it does in StateStore,
        // a nested map stays a ConfigurationSection. So both forms are unwrapped here to one plain
        // map.
        Map<?, ?> teams = rawTeams instanceof ConfigurationSection section ? section.getValues(false) : rawTeams instanceof Map<?, ?> map ? map : null;
        if (teams == null) throw new IllegalArgumentException("Fehlende Rekordmannschaften");
        Map<String, List<RecordBook.Player>> rosters = new LinkedHashMap<>();
        // Team keys are turned into strings, so a key that YAML parsed as a number still becomes a
        // team name.
        teams.forEach((k, v) -> rosters.put(k.toString(), decodePlayers(v)));
        return new RecordBook.Context(string(m, "round"), GoalPool.Difficulty.valueOf(string(m, "difficulty")),
                string(m, "rules"), string(m, "rules-description"), number(m, "seed"), rosters);
    }

    /**
     * Difficulty and kind are stored by enum name, and decodeEntry reads them back with valueOf.
     * Renaming an enum constant therefore makes older files fail to load.
     */
    public static Map<String, Object> encodeEntry(RecordBook.Entry e) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", e.id());
        m.put("round", e.roundId());
        m.put("kind", e.kind().name());
        m.put("goal", e.goal());
        m.put("difficulty", e.difficulty().name());
        m.put("rules", e.rulesId());
        m.put("rules-description", e.rulesDescription());
        m.put("team", e.team());
        m.put("players", e.players().stream().map(RecordStore::encodePlayer).toList());
        m.put("ticks", e.ticks());
        m.put("points", e.points());
        m.put("achieved-at", e.achievedAt());
        m.put("seed", e.seed());
        m.put("detail", e.detail());
        return m;
    }

    public static RecordBook.Entry decodeEntry(Map<?, ?> m) {
        // "goal" and "points" must fit in an int, because Math.toIntExact throws on overflow.
        // "ticks" and "seed" stay long.
        return new RecordBook.Entry(string(m, "id"), string(m, "round"),
                RecordBook.Kind.valueOf(string(m, "kind")),
                Math.toIntExact(number(m, "goal")),
                GoalPool.Difficulty.valueOf(string(m, "difficulty")),
                string(m, "rules"), string(m, "rules-description"),
                string(m, "team"), decodePlayers(m.get("players")),
                number(m, "ticks"), Math.toIntExact(number(m, "points")),
                string(m, "achieved-at"), number(m, "seed"), string(m, "detail"));
    }

    /**
     * Only a real String is accepted. A value that YAML parsed as a number or boolean counts as
     * missing.
     */
    private static String string(Map<?, ?> m, String key) {
        if (m.get(key) instanceof String value) return value;
        throw new IllegalArgumentException("Fehlender Rekordwert: " + key);
    }

    private static long number(Map<?, ?> m, String key) {
        // Going through BigDecimal accepts any Number that is an exact whole value within long
        // range. For example, 3.0 becomes 3, while 3.5 or 1e30 throw ArithmeticException from
        // longValueExact.
        if (m.get(key) instanceof Number value) return new BigDecimal(value.toString()).longValueExact();
        throw new IllegalArgumentException("Fehlender Rekordwert: " + key);
    }
}
