package de.lorvaren;

import java.util.Locale;

/** Supported player-facing languages. German remains the source language throughout the plugin. */
public enum Language {
    DE("de", "Deutsch"),
    EN("en", "English");

    public final String code;
    public final String label;
    Language(String code, String label) { this.code = code; this.label = label; }

    /** German is only selected for an actual German Minecraft client; all others use English. */
    public static Language detect(String locale) {
        // Matches "de", "de_de" or "de-AT" in any case; "deu", null and everything else give EN.
        return locale != null && locale.toLowerCase(Locale.ROOT).matches("de(?:[_-].*)?") ? DE : EN;
    }

    public static Language parse(String value) {
        // Unknown names throw, which load turns into an IOException.
        return switch (value.toLowerCase(Locale.ROOT)) {
            case "de", "deutsch", "german" -> DE;
            case "en", "english", "englisch" -> EN;
            default -> throw new IllegalArgumentException("Unknown language");
        };
    }
}
