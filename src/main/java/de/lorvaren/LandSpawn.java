package de.lorvaren;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiPredicate;

/** Deterministic search of candidate columns around a point; safety is decided by the injected probe. */
public final class LandSpawn {
    public record Column(int x, int z) {}
    /** The start column first, then eight directions at growing radii. */
    public static List<Column> candidates(int x, int z) {
        // 73 columns: the start, then for each radius the four axis directions before the four
        // diagonals, which lie radius·√2 away.
        List<Column> result = new ArrayList<>(); result.add(new Column(x, z));
        for (int radius : new int[]{8, 24, 64, 128, 256, 512, 1024, 2048, 4096})
            for (int[] direction : new int[][]{{1, 0}, {0, 1}, {-1, 0}, {0, -1}, {1, 1}, {-1, 1}, {-1, -1}, {1, -1}})
                result.add(new Column(x + direction[0] * radius, z + direction[1] * radius));
        return List.copyOf(result);
    }
    public static Optional<Column> find(int x, int z, BiPredicate<Integer, Integer> safe) {
        // Stops probing at the first safe column; empty if none of the 73 pass.
        return candidates(x, z).stream().filter(c -> safe.test(c.x, c.z)).findFirst();
    }
}
