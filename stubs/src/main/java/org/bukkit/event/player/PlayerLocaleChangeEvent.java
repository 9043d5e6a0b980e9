/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLocaleChangeEvent extends PlayerEvent {
    /**
     * The locale is dropped, while Bukkit keeps it for getLocale().
     */
    public PlayerLocaleChangeEvent(Player who, String locale) { super(who); }
}
