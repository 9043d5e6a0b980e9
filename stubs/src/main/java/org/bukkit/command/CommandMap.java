/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.command;

import java.util.Map;

public interface CommandMap {
    Map<String, Command> getKnownCommands();
    Command getCommand(String name);
}
