/*
 * Covers helpers beside Round: SafeDescent's search for a standing gap below a player, the order
 * in which LandSpawn tries spawn columns, and Settings.blocksDamage. It also covers saving and
 * loading language choices with locale detection, and I18n's refusal of malformed translation
 * files. The descent world is a lambda over heights, and the I18n check loads a fresh copy of the
 * class so it reads a file written into the temporary directory.
 */
package de.lorvaren;

import static org.junit.jupiter.api.Assertions.*;

import de.lorvaren.SafeDescent.Cell;
import de.lorvaren.Settings.DamageKind;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RulesTest {
    @TempDir Path dir;

    /** Stone except the given heights; columns beside (0, 0) differ where {@code side} says. */
    static SafeDescent.Blocks column(Map<Integer, Cell> cells, Map<Integer, Cell> side) {
        // side is consulted only for columns other than (0, 0) and only at heights it names; every
        // unnamed height is BLOCKED.
        return (x, y, z) -> ((x != 0 || z != 0) && side.containsKey(y) ? side : cells).getOrDefault(y, Cell.BLOCKED);
    }

    @Test void safeDescentFindsGapAndStopsAtBedrockOrLava() {
        // There are two gaps, a floor at 92 with air at 93 and 94, and a floor at 80 with air at
        // 81 and 82. From y 100 the upper one is found, reported as the height of its lowest air
        // block.
        Map<Integer, Cell> gap = Map.of(92, Cell.FLOOR, 93, Cell.AIR, 94, Cell.AIR, 80, Cell.FLOOR, 81, Cell.AIR, 82, Cell.AIR);
        assertEquals(OptionalInt.of(93), SafeDescent.find(0.5, 100, 0.5, 0, column(gap, Map.of())));
        // near an edge the player also stands in the next column, where the upper gap is closed
        for (double[] p : new double[][]{{0.2, 0.5}, {0.8, 0.5}, {0.5, 0.2}, {0.5, 0.8}})
            assertEquals(OptionalInt.of(81), SafeDescent.find(p[0], 100, p[1], 0, column(gap, Map.of(94, Cell.BLOCKED))));
        // With minY 93 neither 93 nor 81 qualifies, so nothing is found.
        assertEquals(OptionalInt.empty(), SafeDescent.find(0.5, 100, 0.5, 93, column(gap, Map.of())), "above minY + 1 only");
        // Bedrock or lava between the player and the gaps ends the search instead of being passed.
        for (Cell stop : List.of(Cell.BEDROCK, Cell.LAVA)) {
            Map<Integer, Cell> blocked = new java.util.HashMap<>(gap);
            blocked.put(98, stop); // just under the floor block the player stands on
            assertEquals(OptionalInt.empty(), SafeDescent.find(0.5, 100, 0.5, 0, column(blocked, Map.of())), stop.name());
        }
    }

    @Test void landSpawnCandidateOrder() {
        List<LandSpawn.Column> c = LandSpawn.candidates(10, 20);
        assertEquals(73, c.size());
        // After the centre come the four axis neighbours 8 blocks away (+x, +z, -x, -z), then the
        // four diagonals, then a farther step at +24 along x.
        assertEquals(List.of(new LandSpawn.Column(10, 20), new LandSpawn.Column(18, 20), new LandSpawn.Column(10, 28),
                new LandSpawn.Column(2, 20), new LandSpawn.Column(10, 12), new LandSpawn.Column(18, 28),
                new LandSpawn.Column(2, 28), new LandSpawn.Column(2, 12), new LandSpawn.Column(18, 12),
                new LandSpawn.Column(34, 20)), c.subList(0, 10));
        assertEquals(new LandSpawn.Column(10 + 4096, 20 - 4096), c.getLast());
        assertEquals(Optional.of(new LandSpawn.Column(10, 20)), LandSpawn.find(10, 20, (x, z) -> true));
        // find returns the first candidate the test accepts; (2, 20) is the first with x below 10.
        assertEquals(Optional.of(new LandSpawn.Column(2, 20)), LandSpawn.find(10, 20, (x, z) -> x < 10));
        assertEquals(Optional.empty(), LandSpawn.find(10, 20, (x, z) -> false));
    }

    @Test void blocksDamage() {
        Settings s = new Settings(); // damage on; fall, lava and pvp off
        // The second argument blocks OTHER here, and FALL below, even when that damage is allowed.
        assertTrue(s.blocksDamage(DamageKind.OTHER, true, false), "safe phase");
        assertFalse(s.blocksDamage(DamageKind.OTHER, false, false));
        assertTrue(s.blocksDamage(DamageKind.FALL, false, false));
        assertTrue(s.blocksDamage(DamageKind.LAVA, false, false));
        assertTrue(s.blocksDamage(DamageKind.LAVA_AFTERBURN, false, false));
        // With the third argument set, damage is blocked while pvp is off.
        assertTrue(s.blocksDamage(DamageKind.OTHER, false, true), "pvp");
        s.fallDamage = s.lavaDamage = s.pvp = true;
        // With fall, lava and pvp all allowed, no kind is blocked outside the safe phase.
        for (DamageKind k : DamageKind.values()) assertFalse(s.blocksDamage(k, false, true), k.name());
        assertTrue(s.blocksDamage(DamageKind.FALL, true, false), "safe phase");
        s.damage = false;
        assertTrue(s.blocksDamage(DamageKind.OTHER, false, false), "damage off");
    }

    @Test void languagePreferencesAndDetection() throws IOException {
        UUID de = UUID.randomUUID(), en = UUID.randomUUID(), auto = UUID.randomUUID();
        Path file = dir.resolve("data/languages.properties");
        assertTrue(LanguagePreferences.load(file).automatic(de), "missing file = all automatic");
        LanguagePreferences p = new LanguagePreferences();
        p.choose(de, Language.DE);
        p.choose(en, Language.EN);
        p.choose(auto, Language.DE);
        p.choose(auto, null);
        p.save(file);
        LanguagePreferences loaded = LanguagePreferences.load(file);
        assertEquals(Language.DE, loaded.language(de, "en_us"));
        assertEquals(Language.EN, loaded.language(en, "de_de"));
        assertTrue(loaded.automatic(auto));
        assertEquals(Language.DE, loaded.language(auto, "de_AT"));
        // A line with a bad UUID or an unknown language makes load throw, and the file keeps
        // exactly what was written.
        for (String bad : List.of(de + "=de\nnot-a-uuid=en\n", de + "=klingon\n")) {
            Files.writeString(file, bad);
            assertThrows(IOException.class, () -> LanguagePreferences.load(file));
            assertEquals(bad, Files.readString(file));
        }
        // German is detected from a de prefix followed by the end, _ or -, in any case; dev, other
        // languages, the empty string and null give English.
        for (String d : List.of("de", "DE_de", "de-ch")) assertEquals(Language.DE, Language.detect(d));
        for (String e : List.of("en_us", "dev", "fr_de", "")) assertEquals(Language.EN, Language.detect(e));
        assertEquals(Language.EN, Language.detect(null));
        assertEquals(List.of(Language.DE, Language.EN), List.of(Language.parse("Deutsch"), Language.parse("EN")));
        assertThrows(IllegalArgumentException.class, () -> Language.parse("fr"));
    }

    @Test void i18nRejectsBrokenFiles() throws Exception {
        URL classes = I18n.class.getProtectionDomain().getCodeSource().getLocation();
        Files.createDirectories(dir.resolve("lang"));
        // The three files are a valid one with a comment, a blank line and one tab-separated pair,
        // one with a repeated key, and one with a line lacking a tab.
        for (String text : List.of("# ok\n\nReihe \tRow \n", "Reihe \tRow \nReihe \tLine \n", "Reihe \tRow \nSpalte Column\n")) {
            Files.writeString(dir.resolve("lang/en.tsv"), text);
            // A null parent with the temporary directory first on the path makes this loader
            // define its own I18n and find lang/en.tsv there.
            try (URLClassLoader loader = new URLClassLoader(new URL[]{dir.toUri().toURL(), classes}, null)) {
                var create = loader.loadClass(I18n.class.getName()).getConstructor();
                if (text.startsWith("#")) {
                    assertEquals(1, ((java.util.Set<?>) create.getDeclaringClass().getMethod("keys").invoke(create.newInstance())).size());
                    continue;
                }
                // Reflection wraps the constructor's IOException in InvocationTargetException.
                var e = assertThrows(InvocationTargetException.class, create::newInstance, text);
                assertInstanceOf(IOException.class, e.getCause());
            }
        }
    }
}
