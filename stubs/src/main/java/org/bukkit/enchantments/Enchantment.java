/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.enchantments;

import org.bukkit.Keyed;

/** An enchantment type (the server's instances live in standin.Enchantments). */
public abstract class Enchantment implements Keyed {
}
