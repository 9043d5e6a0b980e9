/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;
    protected Command(String name) { this.name = name; }
    public String getName() { return name; }
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) { return List.of(); }
}
