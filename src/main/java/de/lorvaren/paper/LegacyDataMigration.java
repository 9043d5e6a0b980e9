package de.lorvaren.paper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** Kopiert Konfiguration und Spielstand aus dem alten Datenordner in den aktuellen Plugin-Ordner. */
public final class LegacyDataMigration {
    public static void migrate(Path destination) throws IOException {
        // Der alte Ordner liegt neben dem aktuellen Datenordner.
        Path previous = destination.resolveSibling("LorvaRen");
        // Nothing happens when the old folder is missing or is the same path.
        if (previous.equals(destination) || !Files.isDirectory(previous)) return;
        // An existing state.yml means the data was already migrated or is in use.
        if (Files.exists(destination.resolve("state.yml"))) return;
        if (Files.exists(destination.resolve("config.yml")))
            throw new IOException("Neuer Konfigurationsordner ohne Spielstand vorhanden; Migration zum Schutz der Daten gestoppt.");
        Files.createDirectories(destination);
        // Beide Dateien werden zuerst in temporäre Nachbardateien kopiert und erst danach verschoben.
        for (String name : new String[] {"config.yml", "state.yml"}) {
            Path source = previous.resolve(name);
            if (Files.isRegularFile(source)) Files.copy(source,
                destination.resolve(name + ".migration-tmp"), StandardCopyOption.REPLACE_EXISTING);
        }
        // Moves start only after all copies succeeded, so a failed copy leaves no final file. On
        // the next run, REPLACE_EXISTING overwrites leftover temp files.
        for (String name : new String[] {"config.yml", "state.yml"}) {
            Path temp = destination.resolve(name + ".migration-tmp");
            if (Files.exists(temp)) Files.move(temp, destination.resolve(name), StandardCopyOption.ATOMIC_MOVE);
        }
    }
}
