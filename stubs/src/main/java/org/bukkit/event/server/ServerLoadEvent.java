/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.event.server;

import org.bukkit.event.Event;

public class ServerLoadEvent extends Event {
    public enum LoadType { STARTUP, RELOAD }

    private final LoadType type;
    public ServerLoadEvent(LoadType type) { this.type = type; }
    public LoadType getType() { return type; }
}
