/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package io.papermc.paper.scoreboard.numbers;

import net.kyori.adventure.text.ComponentLike;

public interface NumberFormat {
    static FixedFormat fixed(ComponentLike component) {
        return standin.Scoreboards.fixed(component);
    }
}
