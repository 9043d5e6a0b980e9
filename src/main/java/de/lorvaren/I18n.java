/*
 * Reads tab-separated German-to-English pairs once from the /lang/en.tsv classpath resource and
 * answers lookups keyed by the German text, falling back to the German itself when no translation
 * exists. The enum helpers map each constant to a fixed German key before translating.
 */
package de.lorvaren;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** Loads the English view of German operator texts. */
public final class I18n {
    private final Map<String, String> english = new HashMap<>();

    public I18n() throws IOException {
        try (InputStream input = Objects.requireNonNull(getClass().getResourceAsStream("/lang/en.tsv"));
             BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.isEmpty() || line.startsWith("#")) continue;
                // The -1 limit keeps a trailing empty field, so "key<TAB>" is a pair with an empty
                // translation; a line without a tab, one with a second tab, or a repeated key
                // fails.
                String[] pair = line.split("\t", -1);
                if (pair.length != 2 || english.putIfAbsent(pair[0], pair[1]) != null) throw new IOException("Invalid or duplicate translation: " + line);
            }
        }
    }

    public String text(Language language, String german) {
        return language == Language.EN ? english.getOrDefault(german, german) : german;
    }

    public Set<String> keys() { return Collections.unmodifiableSet(english.keySet()); }

    public String line(Language language, int line) {
        // Indices 0–9 alternate row and column, and 10 and up are diagonals: 7 gives "Spalte 4"
        // and 10 gives "Diagonale 1". Only the word is translated, so its key includes the
        // trailing space.
        return text(language, line < 10 ? line % 2 == 0 ? "Reihe " : "Spalte " : "Diagonale ") + (line < 10 ? line / 2 + 1 : line - 9);
    }

    public String state(Language language, Round.Phase phase) {
        return text(language, switch (phase) { case LOBBY -> "Lobby"; case RUNNING -> "Läuft"; case FINISHED -> "Beendet"; });
    }

    public String mode(Language language, Round.Mode mode) {
        return text(language, switch (mode) { case CLASSIC -> "5 × 5 Bingo"; case RACE -> "Sammeljagd • Anzahlmodus"; case TIMED -> "Sammeljagd • Zeitmodus"; });
    }

    public String difficulty(Language language, GoalPool.Difficulty difficulty) {
        return text(language, switch (difficulty) { case EASY -> "Leicht"; case NORMAL -> "Normal"; case HARD -> "Schwer"; case EXPERT -> "Sehr schwer"; });
    }
}
