/*
 * Loads German and English item names from classpath property files and indexes every real,
 * non-air item material under several normalized aliases. find tries an exact alias hit first and
 * falls back to a substring search over the sorted material list. suggestions filters display
 * names by a normalized prefix for tab completion, and completionTail strips the words the user
 * has already typed from a multi-word candidate. normalize is shared by every lookup, so queries
 * and stored aliases compare in the same reduced form.
 */
package de.lorvaren.paper;

import de.lorvaren.Language;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import org.bukkit.Material;

public final class ItemNames {
    private final Properties names = new Properties();
    private final Properties english = new Properties();
    /**
     * Each key is a normalized alias. The LinkedHashSet keeps insertion order and collects every
     * material that shares the same alias.
     */
    private final Map<String, Set<Material>> exact = new HashMap<>();
    private final List<Material> materials = new ArrayList<>();
    public ItemNames() throws IOException {
        // A missing resource throws NullPointerException here. The UTF-8 reader keeps umlauts
        // intact, which Properties.load on a raw stream would misread as ISO-8859-1.
        try (var in = Objects.requireNonNull(getClass().getResourceAsStream("/item-names-de.properties"))) { names.load(new InputStreamReader(in, StandardCharsets.UTF_8)); }
        try (var in = Objects.requireNonNull(getClass().getResourceAsStream("/item-names-en.properties"))) { english.load(new InputStreamReader(in, StandardCharsets.UTF_8)); }
        for (Material m : Material.values()) if (!m.isLegacy() && m.isItem() && !m.isAir()) {
            materials.add(m);
            // Deutsche und englische Anzeigenamen sowie die Schlüssel dienen als exakte Suchbegriffe.
            for (String alias : List.of(display(m), display(m, Language.EN), m.getKey().getKey(),
                m.getKey().toString(), m.name()))
                exact.computeIfAbsent(normalize(alias), k -> new LinkedHashSet<>()).add(m);
        }
        // Sorting by German display name fixes the order in which substring matches and
        // suggestions are returned.
        materials.sort(Comparator.comparing(this::display));
    }
    /**
     * When no translation exists, the key is used with underscores turned into spaces, so
     * golden_carrot becomes "golden carrot".
     */
    public String display(Material m) { return names.getProperty(m.translationKey(), m.getKey().getKey().replace('_', ' ')); }
    public String display(Material m, Language language) {
        return language == Language.DE ? display(m) : english.getProperty(m.translationKey(),
            m.getKey().getKey().replace('_', ' '));
    }
    public String english(String key) { return english.getProperty(key, key); }
    public static String normalize(String s) {
        // Umlauts are spelled out before NFD, so "Stärke" normalizes to "staerke" rather than
        // "starke".
        s = s.toLowerCase(java.util.Locale.ROOT).replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("ß", "ss");
        // Removing every non-alphanumeric character drops spaces, underscores and the colon, so
        // "minecraft:golden_carrot" becomes "goldencarrot".
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replace("minecraft:", "").replaceAll("[^a-z0-9]", "");
    }
    public List<Material> find(String query) {
        String key = normalize(query);
        // Without this check, an empty key would make every material match contains("").
        if (key.isEmpty()) return List.of();
        // The result is a copy, so callers cannot alter the index.
        if (exact.containsKey(key)) return List.copyOf(exact.get(key));
        return materials.stream().filter(m -> normalize(display(m)).contains(key) || normalize(display(m, Language.EN)).contains(key)
            || normalize(m.getKey().getKey()).contains(key)).toList();
    }
    public static String completionTail(String candidate, String previous) {
        if (previous.isBlank()) return candidate;
        // With previous "golden " there is one word. The candidate "golden carrot" has two parts,
        // its first part normalizes equal to previous, and so only "carrot" is returned.
        int words = previous.trim().split(" ").length;
        String[] parts = candidate.split(" ");
        if (parts.length > words && normalize(String.join(" ", Arrays.copyOf(parts, words))).equals(normalize(previous)))
            return String.join(" ", Arrays.copyOfRange(parts, words, parts.length));
        return candidate;
    }
    public List<String> suggestions(String prefix, Set<String> allowed) { return suggestions(prefix, allowed, Language.DE); }
    /**
     * A null allowed set disables the filter. distinct removes materials that share a display
     * name, and the output is capped at 40 names.
     */
    public List<String> suggestions(String prefix, Set<String> allowed, Language language) {
        String key = normalize(prefix);
        return materials.stream()
            .filter(m -> allowed == null || allowed.contains(m.getKey().getKey()))
            .map(m -> display(m, language)).distinct().sorted()
            .filter(s -> normalize(s).startsWith(key)).limit(40).toList();
    }
}
