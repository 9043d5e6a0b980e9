/*
 * Runs lobby scenarios on TestServer: first start, joining with German or English locales, and
 * language choice. It also covers team choice and its lock once a round runs, menu navigation with
 * inventory moves cancelled, and the checks that refuse or confirm a round start. de_de players
 * get German messages, en_us players English ones.
 */
package de.lorvaren.paper;

import static de.lorvaren.paper.TestServer.shows;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.lorvaren.Round;
import standin.SimpleScoreboard;

/** Plugin start, joining, language, teams, menus and compass, starting a round. */
class LobbyJobsTest {
    @TempDir Path folder;

    private Path data(String file) { return folder.resolve("plugins/BlockjagdBingo").resolve(file); }

    @Test void pluginStart() throws Exception {
        try (TestServer s = new TestServer(folder)) {
            // First start creates the three data files and a lobby in bingo_world standing on
            // glass.
            shows(s.output(), "[BlockjagdBingo] Blockjagd Bingo bereit: Paper-Plugin, ", "Welt bingo_world; Rekordbuch: 0 Ergebnisse");
            for (String f : new String[] {"config.yml", "state.yml", "records.yml"}) assertTrue(Files.exists(data(f)), f);
            assertEquals("bingo_world", s.plugin.lobby.getWorld().getName());
            assertEquals(Material.GLASS, s.plugin.lobby.getBlock().getRelative(0, -1, 0).getType());
            shows(s.run("/bingo status"), "[console] [Blockjagd] Lobby • 5 × 5 Bingo");
            // A new player without a team is prompted for one in the action bar.
            shows(s.run("join Alice op de_de", "tick 20", "look Alice"), "action bar: Lobby • Team: bitte wählen");
        }
    }

    @Test void joiningPlayers() throws Exception {
        try (TestServer s = new TestServer(folder)) {
            // Joiners enter adventure mode at the lobby point 0.5 120 0.5 and get the compass in
            // hotbar slot 8, whose click slot depends on the open view: 44 here, 89 with a menu
            // open.
            shows(s.run("join Alice de_de", "look Alice"), "[Alice] [Blockjagd] Willkommen bei Blockjagd Bingo!",
                    "[Alice] [Blockjagd] Deutsch / English: /bingo language • Sprache: Deutsch", "* Alice: ADVENTURE at bingo_world 0.5 120.0 0.5",
                    "inventory 8 (click 44): Blockjagd Bingo [compass] | Rechtsklick: Karte oder Sammelziele öffnen", "sidebar: BLOCKJAGD BINGO");
            shows(s.run("join Bob en_us", "look Bob"), "[Bob] [Blockjagd] Welcome to Blockjagd Bingo!",
                    "inventory 8 (click 44): Blockjagd Bingo [compass] | Right-click: open the card");
        }
    }

    @Test void language() throws Exception {
        try (TestServer s = new TestServer(folder)) {
            // An unknown code only prints usage, and sprache is accepted alongside language.
            shows(s.run("join Bob en_us", "Bob /bingo language xx"), "[Bob] [Blockjagd] Example: /bingo language en, de or auto");
            shows(s.run("Bob /bingo sprache de", "Bob /bingo status"), "[Bob] [Blockjagd] Sprache gespeichert: Deutsch", "0 besetzte Teams");
            shows(Files.readString(data("languages.properties")), "=de");
            // auto removes the saved choice and falls back to the en_us locale.
            shows(s.run("Bob /bingo language auto"), "[Bob] [Blockjagd] Language saved: English");
            assertFalse(Files.readString(data("languages.properties")).contains("=de"));
            // While a player is automatic, a later locale change takes effect at once.
            shows(s.run("locale Bob de_de", "Bob /bingo status"), "[Bob] [Blockjagd] Lobby • 5 × 5 Bingo • 0 s • 0 besetzte Teams");
        }
    }

    @Test void teams() throws Exception {
        try (TestServer s = new TestServer(folder)) {
            s.run("join Alice op de_de", "Alice /bingo teams");
            // Slot 11 of the teams menu is blue; the choice is saved to state.yml and mirrored in
            // a scoreboard team.
            shows(s.run("click Alice 11", "look Alice"), "[Alice] [Blockjagd] Dein Team: blue", "11: blue • 1 Spieler [blue_wool] | Teamgröße unbegrenzt | Dein Team");
            shows(Files.readString(data("state.yml")), ": blue");
            assertEquals("bv_blue", ((SimpleScoreboard) s.plugin.board).teamOf("Alice"));
            shows(s.run("Alice /bingo join pink"), "Teamwahl nur in der Lobby");
            // Starting alone asks for confirmation, given by slot 20.
            shows(s.run("Alice /bingo start", "click Alice 20"), "(menu) Blockjagd • Sicher alleine starten?", "Los geht's!");
            shows(s.run("Alice /bingo join red"), "Teamwahl nur in der Lobby");
            // The team stays blue after the refused switch.
            assertEquals("blue", s.plugin.team(s.plugin.players().get(0)));
        }
    }

    @Test void menusAndCompass() throws Exception {
        try (TestServer s = new TestServer(folder)) {
            // Using the held compass opens the lobby menu, whose slot 40 holds the admin settings.
            shows(s.run("join Alice op de_de", "hold Alice 8", "use Alice", "look Alice"), "menu: Blockjagd • Lobby", "40: Admin: Einstellungen [repeater]");
            shows(s.run("click Alice 20 right"), "(menu) Blockjagd • Team auswählen");
            shows(s.run("click Alice 49", "click Alice 40"), "(menu) Blockjagd • Admin • Regeln in der Lobby ändern");
            shows(s.run("click Alice 46"), "(menu) Blockjagd • Sprache / Language");
            // A click on the compass inside the menu is cancelled, and the menu comes back on the
            // next tick.
            shows(s.run("click Alice 89", "tick"), "* click cancelled\n[Alice] (menu) Blockjagd • Lobby");
            // Drags, dropping and hand swapping are cancelled, but a swap while sneaking opens the
            // menu.
            shows(s.run("give Alice dirt", "drag Alice 81 20", "drag Alice 89 88"), "* drag cancelled\n* drag cancelled");
            shows(s.run("drop Alice", "swap Alice"), "* drop cancelled\n* swap cancelled");
            shows(s.run("hold Alice 0", "sneak Alice on", "swap Alice"), "(menu) Blockjagd • Lobby");
            // The compass is still in slot 8 afterwards.
            shows(s.run("look Alice"), "inventory 8 (click 89): Blockjagd Bingo [compass]");
        }
    }

    @Test void startingARound() throws Exception {
        try (TestServer s = new TestServer(folder)) {
            s.run("join Carol en_us", "give Carol dirt", "/bingo set difficulty EXPERT", "/bingo set mob-difficulty PEACEFUL");
            shows(s.duel(), "(menu) Blockjagd • Nicht alle haben ein Team. Sicher starten?");
            // EXPERT with peaceful mobs is refused because the nether goals need monsters, and the
            // round stays in the lobby.
            shows(s.run("click Alice 20"), "[Alice] [Blockjagd] Sehr schwer benötigt für die Nether-Ziele Monster.");
            assertEquals(Round.Phase.LOBBY, s.plugin.round.phase);
            shows(s.run("/bingo set mob-difficulty EASY", "Alice /bingo start", "click Alice 20"), "[Carol] [Blockjagd] Let's go!");
            String out = s.run("look Carol", "look Bob");
            // The teamless joiner goes to green, both players start in survival at 12.5 64 0.5,
            // and the dirt given in the lobby is gone.
            shows(out, "* Carol: SURVIVAL at bingo_world 12.5 64.0 0.5", "* Bob: SURVIVAL at bingo_world 12.5 64.0 0.5");
            assertFalse(out.contains("dirt"), out);
            assertEquals("green", s.plugin.team(s.plugin.players().get(0)));
            s.run("/bingo stop", "/bingo restart", "/bingo set mob-difficulty PEACEFUL", "/bingo set autostart-seconds 1", "/bingo set autostart true");
            String refused = s.run("tick 30");
            // Autostart with peaceful mobs reports the refusal once in 30 ticks: splitting on it
            // gives two parts.
            assertEquals(2, refused.split("Sehr schwer benötigt").length, refused);
            // With the difficulty fixed, autostart goes ahead within 20 ticks.
            shows(s.run("/bingo set mob-difficulty EASY", "tick 20"), "[Carol] [Blockjagd] Let's go!");
        }
    }
}
