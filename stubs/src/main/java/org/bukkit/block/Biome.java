/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.block;

import org.bukkit.Keyed;

public interface Biome extends Keyed {
}
