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
    private int read;

    TestServer(Path folder) throws Exception {
        this.folder = folder;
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

    @Override public void close() { server.stop(); }
}
