package de.lorvaren.paper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import standin.Console;
import standin.StandinServer;

/** Starts the stand-in server in a folder with the plugin from the class path and types console lines. */
final class TestServer implements AutoCloseable {
    final Path folder;
    final StandinServer server;
    final BingoPlugin plugin;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Console console;
    /**
     * This is the length of output already returned by output(), so each call gives only what is
     * new.
     */
    private int read;

    TestServer(Path folder) throws Exception {
        this.folder = folder;
        // UTF-8 on both ends keeps umlauts and arrows intact.
        server = new StandinServer(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
        plugin = (BingoPlugin) server.start(null);
        console = new Console(server);
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) {
        for (String line : lines) console.run(line);
        return output();
    }

    /** What was printed since the last call. */
    String output() {
        String all = out.toString(StandardCharsets.UTF_8);
        String fresh = all.substring(read);
        read = all.length();
        return fresh;
    }

    /** Alice (op, German) joins red, Bob (English) blue; after the extra lines Alice starts the round; returns all output. */
    String duel(String... before) {
        // Players join their teams first, so the extra lines run in the lobby before the start.
        return run("join Alice op de_de", "join Bob en_us", "Alice /bingo join red", "Bob /bingo join blue")
                + run(before) + run("Alice /bingo start");
    }

    /** Gives a goal of the card (potion#x, enchanted_book#y) as the item it stands for. */
    String give(String player, String goal) { return run("give " + player + " " + goal.replace('#', ' ')); }

    /** Fails unless the output shows every fragment. */
    static void shows(String out, String... fragments) {
        // The failure message is built only when the check fails.
        for (String f : fragments) org.junit.jupiter.api.Assertions.assertTrue(out.contains(f), () -> "missing «" + f + "» in:\n" + out);
    }

    @Override public void close() { server.stop(); }
}
