/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit;

import java.io.File;
import org.bukkit.command.CommandMap;

public interface Server {
    File getWorldContainer();
    CommandMap getCommandMap();
}
