/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.scoreboard;

import io.papermc.paper.scoreboard.numbers.NumberFormat;
import net.kyori.adventure.text.Component;

public interface Score {
    void setScore(int score);

    void customName(Component customName);

    void numberFormat(NumberFormat format);
}
