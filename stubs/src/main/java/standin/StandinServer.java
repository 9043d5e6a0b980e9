/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.scoreboard.ScoreboardManager;

/** The in-memory server: worlds, players, plugins, commands and ticks. Not a Minecraft rebuild: no physics, mobs or network. */
public final class StandinServer implements Server {
    private static StandinServer current;

    final PrintStream out;
    private final Path folder;
    private final Map<String, FlatWorld> worlds = new LinkedHashMap<>();
    final Map<String, StandinPlayer> known = new LinkedHashMap<>();
    private final Plugins plugins = new Plugins(this);
    private final Commands commands = new Commands(this);
    private final Scheduler scheduler = new Scheduler();
    private final Scoreboards scoreboards = new Scoreboards();
    long tick;
    boolean stopRequested;

    /** The console: operator, prints what it is told. */
    final CommandSender console = new CommandSender() {
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean isOp() { return true; }
        @Override public void sendMessage(Component message) { out.println("[console] " + Text.plain(message)); }
    };

    public StandinServer(Path folder, PrintStream out) {
        this.folder = folder.toAbsolutePath(); this.out = out;
        current = this;
        // Only one overworld named world with seed 0 is made; a default Paper server also loads a
        // nether and an end world and picks a random seed.
        new WorldCreator("world").seed(0).createWorld();
    }

    public static StandinServer get() {
        if (current == null) throw new IllegalStateException("No server is running");
        return current;
    }

    /** Loads the plugins (a jar, or the class path when jar is null) and fires ServerLoadEvent. */
    public org.bukkit.plugin.Plugin start(Path jar) throws Exception {
        org.bukkit.plugin.Plugin plugin = jar == null ? plugins.load(StandinServer.class.getClassLoader()) : plugins.load(jar);
        plugins.callEvent(new ServerLoadEvent(ServerLoadEvent.LoadType.STARTUP));
        out.println("[server] Done: " + worlds.keySet());
        return plugin;
    }

    public World world(String name) { return worlds.get(name); }
    public List<World> worlds() { return List.copyOf(worlds.values()); }
    public Collection<StandinPlayer> onlinePlayers() { return known.values().stream().filter(p -> p.online).toList(); }
    public Player player(UUID id) { return onlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null); }
    public Plugins pluginManager() { return plugins; }
    public Plugins plugins() { return plugins; }
    public Commands commands() { return commands; }
    public Scheduler scheduler() { return scheduler; }
    public ScoreboardManager scoreboardManager() { return scoreboards; }

    public World createWorld(WorldCreator creator) {
        return worlds.computeIfAbsent(creator.name(), name -> {
            try {
                out.println("[server] Preparing level \"" + name + "\"");
                return new FlatWorld(folder.resolve(name), name, creator.environment(), creator.seed());
            } catch (IOException e) { throw new UncheckedIOException(e); }
        });
    }

    @Override public File getWorldContainer() { return folder.toFile(); }
    @Override public CommandMap getCommandMap() { return commands; }

    public void tick() {
        tick++;
        scheduler.tick(tick);
        for (StandinPlayer p : onlinePlayers()) p.tick();
    }

    /** Disables the plugins and saves the worlds. */
    public void stop() {
        plugins.disableAll();
        try {
            for (FlatWorld w : worlds.values()) w.save();
            Files.createDirectories(folder.resolve("playerdata"));
            // Player data is kept as one plain text line per player name (world, x, y, z, game
            // mode), unlike a real server, which writes NBT files named by UUID.
            for (StandinPlayer p : known.values()) Files.writeString(folder.resolve("playerdata").resolve(p.getName() + ".txt"),
                    p.getWorld().getName() + " " + p.location.getX() + " " + p.location.getY() + " " + p.location.getZ() + " " + p.gameMode);
        } catch (IOException e) { out.println("[server] Could not save: " + e); }
        out.println("[server] Stopped");
        if (current == this) current = null;
    }

    /** A player as the server remembers them: where they were and their game mode, saved on stop. */
    StandinPlayer remember(String name) {
        return known.computeIfAbsent(name, n -> {
            StandinPlayer p = new StandinPlayer(this, n);
            Path file = folder.resolve("playerdata").resolve(n + ".txt");
            try {
                if (!Files.exists(file)) return p;
                // Only position and game mode come back; inventory, health and the rest start
                // fresh, and a saved world that is not loaded leaves the location as the new
                // player has it.
                String[] v = Files.readString(file).split(" ");
                if (world(v[0]) != null) p.location = new org.bukkit.Location(world(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2]), Double.parseDouble(v[3]));
                p.gameMode = org.bukkit.GameMode.valueOf(v[4]);
            } catch (IOException e) { throw new UncheckedIOException(e); }
            return p;
        });
    }
}
