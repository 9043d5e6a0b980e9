/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.event;

/**
 * Unlike Bukkit's Event, this declares no abstract getHandlers(), so subclasses need no
 * HandlerList.
 */
public abstract class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    public String getEventName() { return getClass().getSimpleName(); }
}
