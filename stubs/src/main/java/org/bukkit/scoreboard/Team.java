/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.scoreboard;

import net.kyori.adventure.text.format.NamedTextColor;

public interface Team {
    void color(NamedTextColor color);

    void setAllowFriendlyFire(boolean enabled);

    void addEntry(String entry);

    boolean removeEntry(String entry);
}
