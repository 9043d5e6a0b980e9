/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.command;

import java.util.List;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) { super(name); this.owner = owner; }
    public Plugin getPlugin() { return owner; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    @Override public boolean execute(CommandSender sender, String label, String[] args) {
        if (!owner.isEnabled()) {
            // Bukkit throws a CommandException when the owning plugin is disabled; this stub sends
            // a message and reports the command as handled.
            sender.sendMessage(standin.Text.parse("/" + label + " is unavailable: " + owner.getName() + " is disabled."));
            return true;
        }
        return executor.onCommand(sender, this, label, args);
    }
    @Override public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (completer == null || !owner.isEnabled()) return List.of();
        List<String> result = completer.onTabComplete(sender, this, alias, args);
        return result == null ? List.of() : result;
    }
}
