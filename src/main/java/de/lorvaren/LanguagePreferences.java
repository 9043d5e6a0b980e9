/*
 * Keeps explicit per-player language choices in memory and persists them as a properties file
 * mapping UUID to language code; players without an entry follow their client locale. A malformed
 * file makes load fail rather than return partial choices. save writes a temporary sibling and
 * moves it over the target.
 */
package de.lorvaren;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/** Per-player overrides; automatic clients are deliberately absent from the file. */
public final class LanguagePreferences {
    private final Map<UUID, Language> choices = new HashMap<>();

    public Language language(UUID player, String clientLocale) {
        return choices.getOrDefault(player, Language.detect(clientLocale));
    }

    public boolean automatic(UUID player) { return !choices.containsKey(player); }
    /**
     * Passing null removes the override and returns the player to automatic detection.
     */
    public void choose(UUID player, Language language) { if (language == null) choices.remove(player); else choices.put(player, language); }

    public static LanguagePreferences load(Path file) throws IOException {
        LanguagePreferences result = new LanguagePreferences(); if (!Files.exists(file)) return result;
        Properties values = new Properties();
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) { values.load(in); }
        try {
            // A bad UUID or unknown language throws IllegalArgumentException, which is rethrown as
            // IOException, so the partly filled result is discarded.
            values.forEach((key, value) -> result.choose(UUID.fromString(key.toString()), Language.parse(value.toString())));
            return result;
        } catch (IllegalArgumentException ex) { throw new IOException("Invalid language preferences; original file preserved", ex); }
    }

    public void save(Path file) throws IOException {
        Properties values = new Properties();
        choices.forEach((uuid, language) -> values.setProperty(uuid.toString(), language.code));
        Files.createDirectories(file.getParent());
        // Writing "name.tmp" first and then atomically moving it means the target holds either the
        // old contents or the complete new ones.
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try (Writer out = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) { values.store(out, "Blockjagd Bingo player languages: de / en; missing = client language"); }
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
