/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.util;

/**
 * This stub holds no coordinates, unlike Bukkit's Vector, whose no-argument constructor gives x, y
 * and z of 0.
 */
public class Vector {
    public Vector() {}
}
