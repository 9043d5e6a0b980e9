/*
 * Runs whole-plugin scenarios through TestServer, whose run() takes script lines such as a named
 * player's command, tick, click or look and returns the output checked by shows(). Each test opens
 * a server on its own temporary folder inside try-with-resources. The resuming test then opens a
 * second server on the same folder to check what the first left on disk.
 */
package de.lorvaren.paper;

import static de.lorvaren.paper.TestServer.shows;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.lorvaren.Round;

/** Record book, resuming, status and self-test, old data folder, nether. */
class DataJobsTest {
    @TempDir Path folder;

    private Path data(String file) { return folder.resolve("plugins/BlockjagdBingo").resolve(file); }

    @Test void recordBook() throws Exception {
        try (TestServer s = new TestServer(folder)) {
            // The third player has an English locale, so the record menus below appear in English.
            s.run("join Carol en_us", "Carol /bingo join green");
            s.duel();
            // The first five deck items are cells 0 to 4, the top row, so the next ticks end the
            // round with red first and a CLASSIC_LINE record.
            for (int cell = 0; cell < 5; cell++) s.give("Alice", s.plugin.round.deck.get(cell));
            shows(s.run("tick 10"), "BINGO! Platz 1: red");
            shows(Files.readString(data("records.yml")), "kind: CLASSIC_LINE", "name: Alice", "detail: Reihe 1");
            // The numbers before a colon are menu slots, which the following click lines use.
            shows(s.run("Carol /bingo records", "look Carol"), "menu: Blockjagd • Record book", "6: Category: Solo", "20: 5 × 5 • Fastest Bingo line");
            shows(s.run("click Carol 20", "look Carol"), "menu: Blockjagd • 5 × 5 • Bingo line", "9: #1 • 00:00:0", " • Alice [gold_ingot] | Players: Alice | Team: red");
            shows(s.run("click Carol 9", "look Carol"), "menu: Blockjagd • Record • Place 1", "25: Row 1 [map]", "Mobs: Normal");
            // Changing an active player's game mode ends record tracking for the round.
            shows(s.run("gamemode Bob creative"), "[Carol] [Blockjagd] Record tracking is off for the rest of this round: An active player's game mode was changed.");
            assertFalse(s.plugin.round.recordEligible);
            s.run("/bingo restart", "/bingo restart confirm", "Alice /bingo start");
            // After a restart and a new start, changing a rule mid-round also ends tracking.
            shows(s.run("/bingo set night-vision false"), "[Carol] [Blockjagd] Record tracking is off for the rest of this round: Game rules or item pool changed");
        }
    }

    @Test void resuming() throws Exception {
        List<String> deck, offers;
        String roundId;
        try (TestServer s = new TestServer(folder)) {
            s.duel("/bingo set mode RACE", "/bingo set target 6", "/banitem cake");
            // A copy is iterated because each find changes the offers.
            for (String id : List.copyOf(s.plugin.round.choices("red"))) s.give("Alice", id);
            // With target 6, the five finds earn a COLLECT record at 5 without ending the round.
            shows(s.run("tick 10"), "[Alice] [Blockjagd] Rekordbuch: 5 Items nach ");
            deck = List.copyOf(s.plugin.round.deck);
            offers = s.plugin.round.choices("red");
            roundId = s.plugin.round.recordContext.roundId();
        }
        // The second start still reports one result and rewrites a COLLECT entry, so the record
        // comes back from the saved round.
        Files.delete(data("records.yml"));
        try (TestServer s = new TestServer(folder)) {
            shows(s.output(), "Rekordbuch: 1 Ergebnisse");
            Round r = s.plugin.round;
            // Phase, mode, deck, offers and round id must survive the restart.
            assertEquals(List.of(Round.Phase.RUNNING, Round.Mode.RACE, deck, offers, roundId),
                    List.of(r.phase, r.mode, r.deck, r.choices("red"), r.recordContext.roundId()));
            assertTrue(r.banned.contains("cake"));
            shows(Files.readString(data("records.yml")), "kind: COLLECT", "goal: 5", "name: Alice");
            // Rejoining puts the player back in survival in the round world at 5 of 6.
            shows(s.run("join Alice de_de", "tick 20", "look Alice"), "* Alice: SURVIVAL at bingo_world", "red | 5/6", "action bar: 5/6 Items • Noch 1");
        }
    }

    @Test void statusAndSelfTest() throws Exception {
        try (TestServer s = new TestServer(folder)) {
            shows(s.run("/bingo status"), "[console] [Blockjagd] Lobby • 5 × 5 Bingo • 0 s • 0 occupied teams");
            s.duel();
            shows(s.run("tick 40", "Alice /bingo status"), "[Alice] [Blockjagd] Läuft • 5 × 5 Bingo • 2 s • 2 besetzte Teams");
            shows(s.run("Bob /bingo selftest"), "[Bob] [Blockjagd] Only operators can do this.");
            shows(s.run("/bingo selftest"), "[console] [Blockjagd] SELFTEST OK: ");
            // The self-test must not leave its state file behind.
            assertFalse(Files.exists(data("selftest-state.yml")));
        }
    }

    @Test void oldDataFolder() throws Exception {
        // This is the id that offline-mode servers derive from a name, so the state keyed by it
        // matches the joining player.
        String alice = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(StandardCharsets.UTF_8)).toString();
        Path old = Files.createDirectories(folder.resolve("plugins/LorvaRen"));
        Files.writeString(old.resolve("config.yml"), "mode: RACE\nrules:\n  target: 7\n");
        Files.writeString(old.resolve("state.yml"), "format: 1\nmode: RACE\nphase: LOBBY\nmembers:\n  " + alice
                + ": blue\nlobby:\n  x: 0\n  y: 120\n  z: 0\n");
        // With only the old folder present, its config and state are carried into the new folder,
        // and the lobby comes up in RACE with target 7.
        try (TestServer s = new TestServer(folder)) {
            shows(s.output(), "Blockjagd Bingo bereit");
            shows(Files.readString(data("config.yml")), "target: 7");
            shows(Files.readString(data("state.yml")), alice + ": blue");
            shows(s.run("join Alice de_de", "Alice /bingo status"), "[Alice] [Blockjagd] Lobby • Sammeljagd • Anzahlmodus • 0 s • 1 besetzte Teams");
        }
        Path other = folder.resolve("other");
        Files.createDirectories(other.resolve("plugins/LorvaRen"));
        Files.writeString(Files.createDirectories(other.resolve("plugins/BlockjagdBingo")).resolve("config.yml"), "mode: CLASSIC\n");
        // When the new folder already has a config but no state while the old one exists, the
        // plugin refuses to start and leaves the new config untouched.
        try (TestServer s = new TestServer(other)) {
            shows(s.output(), "Bingo konnte nicht geladen werden", "Neuer Konfigurationsordner ohne Spielstand vorhanden");
            assertFalse(s.plugin.isEnabled());
            assertFalse(Files.exists(other.resolve("plugins/BlockjagdBingo/state.yml")));
            assertEquals("mode: CLASSIC\n", Files.readString(other.resolve("plugins/BlockjagdBingo/config.yml")));
        }
    }

    @Test void netherForExpert() throws Exception {
        try (TestServer s = new TestServer(folder)) {
            shows(s.duel("/bingo set difficulty EXPERT", "portal Alice"), "* portal: nothing happens");
            assertNotNull(s.server.world("bingo_world_nether"));
            // Nether coordinates are overworld ones divided by 8, so (80, 16) becomes (10, 2); the
            // way back returns to 80, 64, 16.
            shows(s.run("move Alice 80 64 16", "portal Alice"), "* Alice at bingo_world_nether 10.0 64.0 2.0");
            shows(s.run("Alice /top"), "/top ist im Nether wegen des Bedrock-Dachs deaktiviert.");
            shows(s.run("portal Alice"), "* Alice at bingo_world 80.0 64.0 16.0");
            // A spectator does not travel through the portal.
            shows(s.run("gamemode Alice spectator", "portal Alice"), "* portal: nothing happens");
            assertTrue(Files.isDirectory(folder.resolve("bingo_world_nether")));
        }
    }
}
