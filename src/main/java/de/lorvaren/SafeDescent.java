/*
 * Finds the highest level at least two blocks below the feet where a player can stand, reading
 * cells through a caller-supplied Blocks lookup, and returns its y or empty.
 */
package de.lorvaren;

import java.util.OptionalInt;

public final class SafeDescent {
    public enum Cell { AIR, FLOOR, BLOCKED, BEDROCK, LAVA, DANGER }
    @FunctionalInterface public interface Blocks { Cell at(int x, int y, int z); }

    private SafeDescent() {}

    // Scans downward for a free two-block gap over solid floor under the whole player footprint.
    public static OptionalInt find(double x, double feet, double z, int minY, Blocks blocks) {
        int centerX = (int) Math.floor(x), centerZ = (int) Math.floor(z);
        // The footprint spans 0.3 on each side; the 1.0e-6 nudge keeps an edge lying exactly on a
        // block boundary out of the next block, so x = 10.3 covers only column 10, while x = 10.25
        // covers 9 and 10.
        int minX = (int) Math.floor(x - 0.3 + 1.0e-6), maxX = (int) Math.floor(x + 0.3 - 1.0e-6);
        int minZ = (int) Math.floor(z - 0.3 + 1.0e-6), maxZ = (int) Math.floor(z + 0.3 - 1.0e-6);
        for (int y = (int) Math.floor(feet) - 2; y >= minY + 1; y--) {
            Cell below = blocks.at(centerX, y - 1, centerZ), overhead = blocks.at(centerX, y + 1, centerZ);
            // Bedrock or lava next to the center column ends the whole search, not just this
            // level.
            if (below == Cell.BEDROCK || overhead == Cell.BEDROCK || below == Cell.LAVA || overhead == Cell.LAVA) return OptionalInt.empty();
            boolean safe = true;
            for (int xx = minX; xx <= maxX; xx++) for (int zz = minZ; zz <= maxZ; zz++) {
                if (blocks.at(xx, y, zz) != Cell.AIR || blocks.at(xx, y + 1, zz) != Cell.AIR || blocks.at(xx, y - 1, zz) != Cell.FLOOR) safe = false;
            }
            if (safe) return OptionalInt.of(y);
        }
        return OptionalInt.empty();
    }
}
