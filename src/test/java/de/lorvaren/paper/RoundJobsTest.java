/*
 * Plays whole rounds of the plugin by typing console lines into a TestServer and checks both the
 * printed output fragments and the plugin's round state. Each test opens its own server in a fresh
 * temporary folder and closes it at the end. Most tests begin with duel, which puts Alice (German,
 * op) in red and Bob (English) in blue and has Alice start the round. Goals are handed over with
 * give, followed by a tick line before the output is read. The card is random, so tests read goals
 * from round.deck or round.choices rather than naming them.
 */
package de.lorvaren.paper;

import static de.lorvaren.paper.TestServer.shows;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Difficulty;
import org.bukkit.command.PluginCommand;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.lorvaren.GoalPool;
import de.lorvaren.Round;

/** Playing a round. */
class RoundJobsTest {
    /**
     * JUnit gives every test its own empty directory, so a config.yml or ban list saved by one
     * test never reaches another.
     */
    @TempDir Path folder;

    /** Moves a goal to a card square (the card is random). */
    private static void place(List<String> deck, int cell, String id) { Collections.swap(deck, cell, deck.indexOf(id)); }

    /**
     * On a 5×5 card indexed row by row from 0, cells 4, 8, 12, 16 and 20 (row r, column 4 − r)
     * form the anti-diagonal reported as "Diagonale 2".
     */
    @Test void classicBingo() throws Exception {
        try (TestServer s = new TestServer(folder)) {
            s.duel();
            List<String> deck = s.plugin.round.deck;
            for (int cell : new int[] {4, 8, 12, 16}) s.give("Alice", deck.get(cell));
            // Four of the five diagonal goals are collected, which must not yet end the round.
            shows(s.run("tick 10"), "[Bob] [Blockjagd] red collected ");
            assertEquals(4, s.plugin.round.teams.get("red").collected.size());
            s.give("Alice", deck.get(20));
            // The fifth goal completes the line; Alice is then turned into a spectator, which
            // leaves at most one active player, so the round ends as well.
            shows(s.run("tick 20", "look Alice"), "[Alice] [Blockjagd] BINGO! Platz 1: red", "[Bob] [Blockjagd] BINGO! Place 1: red",
                    "[Alice] [Blockjagd] Du schaust jetzt zu.", "[Alice] [← Vorheriger] [Spieler auswählen] [Nächster →]",
                    "Runde beendet: Es ist höchstens noch ein aktiver Spieler übrig.",
                    "* Alice: SPECTATOR", "★ SIEGER • red | Diagonale 2 5/5");
            assertEquals(Round.Phase.FINISHED, s.plugin.round.phase);
        }
    }

    /**
     * In RACE mode a team collects from its own list of offers instead of a card; with target 2
     * the second found offer wins.
     */
    @Test void collectHunt() throws Exception {
        try (TestServer s = new TestServer(folder)) {
            s.duel("/bingo set mode RACE", "/bingo set target 2");
            List<String> offers = s.plugin.round.choices("red");
            s.give("Alice", offers.get(0));
            shows(s.run("tick 30", "Alice /bingo card", "look Alice"), "20: ✓ Gefunden: ", "[lime_stained_glass_pane] | +1 Punkt! Danach: ", "(click 89): ✓ Gefunden: ", " • 1/2 Items • Noch 1 [compass]");
            // After a find, the team again has five offers and the found goal is no longer among
            // them.
            assertEquals(5, s.plugin.round.choices("red").size());
            assertFalse(s.plugin.round.choices("red").contains(offers.get(0)));
            // After 40 more ticks the "✓ Gefunden" marker is gone, so the mark on a found offer
            // only lasts a short time.
            assertFalse(s.run("tick 40", "look Alice").contains("✓ Gefunden"));
            s.give("Alice", offers.get(1));
            shows(s.run("tick 10"), "BINGO! Platz 1: red");
            // After a restart in TIMED mode with duration 5, each team collects one offer, so both
            // tie when time runs out and both appear as winners.
            s.run("/bingo restart", "/bingo set mode TIMED", "/bingo set duration 5", "Alice /bingo start");
            s.give("Alice", s.plugin.round.choices("red").get(0));
            s.give("Bob", s.plugin.round.choices("blue").get(0));
            shows(s.run("tick 100", "look Alice"), "[Alice] [Blockjagd] Zeit abgelaufen! [red, blue] • Gleiche Punktzahl = Gleichstand.",
                    "★ SIEGER • blue | 1 Items", "★ SIEGER • red | 1 Items");
        }
    }

    @Test void recipeScreen() throws Exception {
        try (TestServer s = new TestServer(folder)) {
            s.duel("/bingo set difficulty EXPERT");
            List<String> deck = s.plugin.round.deck;
            // The four goals are fixed on cells 0–3; the clicks below show that these cells sit at
            // menu slots 2–5 (cell 0 → slot 2 opens the Werkbank recipe).
            place(deck, 0, "crafting_table"); place(deck, 1, "iron_ingot"); place(deck, 2, "potion#strength"); place(deck, 3, "enchanted_book#mending");
            s.run("Alice /bingo card");
            shows(s.run("click Alice 2", "look Alice"), "menu: Blockjagd • Rezept • Werkbank", "4: Werkbank • Anordnung beachten",
                    "10: Eichenbretter [oak_planks] | Linksklick: Rezept dieser Zutat öffnen | Rechtsklick: Alternative 1/3", "24: 1 × Werkbank");
            // A right click on an ingredient slot steps through its alternatives, here from oak to
            // spruce planks (1/3 → 2/3).
            shows(s.run("click Alice 10 right", "look Alice"), "10: Fichtenbretter [spruce_planks] | Linksklick: Rezept dieser Zutat öffnen | Rechtsklick: Alternative 2/3");
            shows(s.run("click Alice 11", "look Alice"), "menu: Blockjagd • Rezept • Eichenbretter", "Kein Herstellungsrezept", "47: Zurück zum vorherigen Rezept");
            // Slot 47 goes back to the recipe opened before.
            shows(s.run("click Alice 47"), "(menu) Blockjagd • Rezept • Werkbank");
            // After slot 48, clicking card slot 3 opens the iron ingot again, so 48 leads back to
            // the card; iron has two smelting recipes, paged with slot 53.
            shows(s.run("click Alice 48", "click Alice 3", "look Alice"), "4: Ofen • 10 Sekunden", "20: Roheisen", "49: Rezept 1/2");
            shows(s.run("click Alice 53", "look Alice"), "4: Schmelzofen • 5 Sekunden", "45: Vorheriges Rezept", "49: Rezept 2/2");
            shows(s.run("click Alice 48", "click Alice 4", "look Alice"), "Braustand • Flasche + Zutat • Lohenstaub als Brennstoff", "19: Seltsamer Trank");
            shows(s.run("click Alice 48", "click Alice 5", "look Alice"), "Reparatur: Bibliothekar-Handel / Angeln / Beute");
        }
    }

    @Test void rules() throws Exception {
        try (TestServer s = new TestServer(folder)) {
            // An unknown key and an unreadable value are both refused with the same message.
            for (String bad : new String[] {"speed 9", "hunger maybe"}) shows(s.run("/bingo set " + bad), "[console] [Blockjagd] Invalid setting or value.");
            shows(s.run("/bingo set fall-damage true", "/bingo set haste 2", "/bingo set mob-difficulty HARD"), "[console] [Blockjagd] Saved: fall-damage = true");
            s.run("/bingo set difficulty EXPERT");
            // Bans the first 26 goals of the EASY pool, so the settings clicks in duel end with
            // the refusal "Too many banned goals for Easy".
            GoalPool.EASY.subList(0, 26).forEach(id -> s.run("/banitem " + id));
            shows(s.duel("Alice /bingo settings", "click Alice 16", "click Alice 34"), "[Bob] [Blockjagd] Too many banned goals for Easy.");
            // The saved config holds both the values set here and defaults such as hunger: true.
            shows(Files.readString(folder.resolve("plugins/BlockjagdBingo/config.yml")), "fall-damage: true", "haste: 2", "hunger: true", "mob-difficulty: HARD");
            // Fall damage is taken, damage between players is cancelled while health stays at
            // 20.0, a death drops no items, and food stays at 5 after the ticks.
            shows(s.run("give Alice dirt", "tick 20", "damage Alice fall", "damage Bob entity_attack by Alice", "die Alice", "food Alice 5", "tick 20", "look Alice"), "Alice took 4.0 damage (FALL)", "* damage cancelled, health 20.0", "Alice died; dropped 0 items",
                    "food 5", "(click 36) in hand: dirt", "haste 2 (");
            // mob-difficulty HARD is applied to the game world itself.
            assertEquals(Difficulty.HARD, s.plugin.world.getDifficulty());
            // pvp can only be changed in the lobby, and the round is running here.
            shows(s.run("/bingo set pvp true"), "This rule can only be changed in the lobby.");
            shows(s.run("/bingo set night-vision false", "tick 20", "look Alice"), "Saved: night-vision = false");
            // Turning night vision off also removes the effect from a player who already has it.
            assertFalse(s.run("look Alice").contains("night_vision"));
        }
    }

    @Test void itemBans() throws Exception {
        try (TestServer s = new TestServer(folder)) {
            s.run("/bingo set difficulty EASY");
            List<String> bans = new ArrayList<>(GoalPool.EASY.subList(26, 50));
            // "book" is typed as "Book" so the ban must still resolve that name.
            bans.replaceAll(id -> "/banitem " + (id.equals("book") ? "Book" : id));
            shows(s.duel(bans.toArray(String[]::new)), "[Bob] [Blockjagd] Dried Kelp has been banned as a goal.", "[Bob] [Blockjagd] Book has been banned as a goal.");
            assertEquals(26, s.plugin.availablePool().size());
            // The German word "liste" is accepted as well as the English one.
            shows(s.run("/banitem liste"), "Banned items: ", "Dried Kelp");
            shows(s.run("tab Alice /banitem werk"), "[Alice] tab: Werkbank");
            String id = s.plugin.round.deck.get(0);
            assertEquals(26, s.plugin.round.deck.size());
            s.give("Alice", id + " 0");
            // Alice holds the card goal in slot 0; banning the held item takes it off the card and
            // saves it in config.yml.
            shows(s.run("hold Alice 0", "Alice /banitem hand"), " wurde als Sammelziel gesperrt.", " has been banned as a goal. Affected squares were replaced");
            assertFalse(s.plugin.round.deck.subList(0, 25).contains(id));
            shows(Files.readString(folder.resolve("plugins/BlockjagdBingo/config.yml")), "- " + id);
            s.give("Alice", s.plugin.round.deck.get(1) + " 1");
            // A further ban would leave 24 goals, below the 25 a card needs, so it is refused.
            shows(s.run("Alice /banitem 2"), "Mindestens 25 Ziele müssen im Pool bleiben.");
            shows(s.run("/unbanitem Dried Kelp"), "[Alice] [Blockjagd] Getrockneter Seetang ist wieder als Sammelziel freigegeben.");
            // A goal can be banned by part of its German name ("Reparatur") and set free again by
            // another part.
            shows(s.run("/banitem Reparatur", "/unbanitem Verzaubertes Buch"), "[Alice] [Blockjagd] Verzaubertes Buch • Reparatur ist wieder als Sammelziel freigegeben.");
        }
    }

    @Test void topAndDown() throws Exception {
        try (TestServer s = new TestServer(folder)) {
            s.duel();
            // /down needs a gap two blocks high below the player; at first there is none.
            shows(s.run("Alice /down"), "Keine sichere Höhle mit zwei freien Blöcken Höhe direkt unter dir gefunden.");
            // Clearing y 40 and 41 under Alice (x 12) makes that gap, and /down places her at y
            // 40.
            shows(s.run("setblock 12 40 0 air", "setblock 12 41 0 air", "Alice /down", "look Alice"), "* Alice: SURVIVAL at bingo_world 12.5 40.0 0.5");
            shows(s.run("Alice /top", "look Alice"), "* Alice: SURVIVAL at bingo_world 12.5 64.0 0.5");
            // /top is refused while the game is paused and for spectators.
            shows(s.run("/bingo pause", "Alice /top", "/bingo pause"), "/top ist gerade nicht verfügbar");
            shows(s.run("gamemode Bob spectator", "Bob /top"), "[Bob] [Blockjagd] /top is not available right now");
            shows(s.run("/bingo set down false", "Alice /down"), "/down ist gerade nicht verfügbar.");
            // Alice is still at y 64, so the refused /down did not move her.
            shows(s.run("look Alice"), "at bingo_world 12.5 64.0 0.5");
        }
    }

    @Test void pauseStopRestart() throws Exception {
        TestServer s = new TestServer(folder);
        try (s) {
            s.duel();
            shows(s.run("/bingo pause"), "[Alice] [Blockjagd] Wertung und Rundentimer pausiert.");
            long frozen = s.plugin.round.elapsedTicks;
            s.give("Alice", s.plugin.round.deck.get(0));
            // While paused, collecting is not scored, the round timer does not advance, and a move
            // request leaves Alice where she is.
            shows(s.run("tick 20", "move Alice 20 64 0"), "* Alice at bingo_world 12.5 64.0 0.5");
            assertEquals(frozen, s.plugin.round.elapsedTicks);
            assertTrue(s.plugin.round.teams.get("red").collected.isEmpty());
            // Once play resumes, the item Alice already holds is scored.
            shows(s.run("/bingo pause", "tick 10"), "Spiel fortgesetzt.", "[Bob] [Blockjagd] red collected ");
            assertSame(s.plugin.getCommand("restart"), s.server.getCommandMap().getCommand("restart"));
            // A confirmation left open for 600 ticks expires.
            shows(s.run("/bingo restart", "tick 600", "/bingo restart confirm"), "[console] [Blockjagd] Confirmation expired.");
            shows(s.run("Alice /restart"), "(menu) Blockjagd • Wirklich restarten? Runde läuft noch!");
            // Slot 20 confirms the restart; players are sent to a new area in adventure mode
            // before the next start.
            shows(s.run("click Alice 20", "look Alice"), "Neue Runde in einer neuen Gegend.", "* Alice: ADVENTURE at bingo_world 12000.5 120.0 4000.5");
            shows(s.run("Alice /bingo start", "/bingo stop", "look Bob"), "[Bob] [Blockjagd] The host ended the round.", "* Bob: SPECTATOR");
            assertEquals(Round.Phase.FINISHED, s.plugin.round.phase);
        }
        // Once the server has stopped, "restart" no longer resolves to a plugin command.
        assertFalse(s.server.getCommandMap().getCommand("restart") instanceof PluginCommand);
    }

    @Test void spectating() throws Exception {
        try (TestServer s = new TestServer(folder)) {
            s.run("join Carol en_us");
            // Carol joined without a team, so the start asks for confirmation first; slot 24
            // confirms, and Carol then spectates.
            shows(s.duel(), "(menu) Blockjagd • Nicht alle haben ein Team. Sicher starten?");
            shows(s.run("click Alice 24", "look Carol"), "* Carol: SPECTATOR at bingo_world 12.5 64.0 0.5");
            shows(s.run("Carol /bingo spectate", "look Carol"), "dialog: Blockjagd • Spectate", "[1] ← Previous player", "[4] Free camera");
            // watch next and prev step through the players in a cycle (Alice → Bob → Alice).
            shows(s.run("Carol /bingo watch next", "look Carol"), "watching Alice");
            shows(s.run("Carol /bingo watch next", "look Carol"), "watching Bob");
            shows(s.run("Carol /bingo watch prev", "look Carol"), "watching Alice");
            // Slot 4 of the dialog (free camera) stops following a player.
            assertFalse(s.run("click Carol 4", "look Carol").contains("watching"));
        }
    }

    @Test void liveDisplays() throws Exception {
        try (TestServer s = new TestServer(folder)) {
            s.duel();
            s.give("Alice", s.plugin.round.deck.get(0));
            // Each player sees their own team's progress in their own language: Alice sees red 1/5
            // in German, Bob sees blue 0/5 in English.
            shows(s.run("tick 20", "look Alice"), "sidebar: BLOCKJAGD BINGO / red | Reihe 1 1/5  1 / blue | Reihe 1 0/5  0",
                    "action bar: Reihe 1 1/5 • 00:0", "Blockjagd • Reihe 1 1/5 • 00:0");
            shows(s.run("look Bob"), "sidebar: BLOCKJAGD BINGO / red | Row 1 1/5  1 / blue | Row 1 0/5  0",
                    "action bar: Row 1 0/5 • 00:0", "Blockjagd • Row 1 0/5 • 00:0");
        }
    }
}
