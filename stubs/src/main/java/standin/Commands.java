/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;

/** The server's command map: labels to commands, including the server's own stop and restart. */
public final class Commands implements CommandMap {
    private final Map<String, Command> known = new LinkedHashMap<>();
    private final StandinServer server;

    Commands(StandinServer server) {
        this.server = server;
        for (String name : List.of("stop", "restart")) {
            Command command = new Command(name) {
                @Override public boolean execute(CommandSender sender, String label, String[] args) {
                    if (!sender.isOp()) { sender.sendMessage(Text.parse("/" + name + " is for operators only.")); return true; }
                    server.out.println("[server] " + (name.equals("restart") ? "Restarting (no start script set up: stopping)" : "Stopping the server"));
                    server.stopRequested = true;
                    return true;
                }
            };
            known.put(name, command);
            known.put("minecraft:" + name, command);
        }
    }

    void register(String prefix, Command command) {
        // Bukkit's command map lowercases the label and prefix when registering, but this stub
        // stores them as given, so a name with capitals can't be found through getCommand, which
        // lowercases.
        known.putIfAbsent(command.getName(), command);
        known.put(prefix + ":" + command.getName(), command);
    }

    @Override public Map<String, Command> getKnownCommands() { return known; }
    @Override public Command getCommand(String name) { return known.get(name.toLowerCase(Locale.ROOT)); }

    /** Runs a typed command line (without the slash), as the server does for players and the console. */
    public void dispatch(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        String label = parts[0].toLowerCase(Locale.ROOT);
        String[] args = java.util.Arrays.copyOfRange(parts, 1, parts.length);
        if (args.length == 1 && args[0].isEmpty()) args = new String[0];
        Command command = getCommand(label);
        if (command == null) { sender.sendMessage(Text.parse("No such command: /" + label)); return; }
        try {
            command.execute(sender, label, args);
        } catch (RuntimeException error) {
            sender.sendMessage(Text.parse("/" + label + " failed with an error; see the server log."));
            if (command instanceof PluginCommand p) p.getPlugin().getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + label + "'", error);
        }
    }

    /** Tab completions for a partly typed line (without the slash). */
    public List<String> complete(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        Command command = getCommand(parts[0]);
        // While the line has no space yet, this stub offers no completions, whereas the Bukkit
        // command map completes command labels at that point.
        if (parts.length < 2 || command == null) return List.of();
        return command.tabComplete(sender, parts[0].toLowerCase(Locale.ROOT), java.util.Arrays.copyOfRange(parts, 1, parts.length));
    }
}
