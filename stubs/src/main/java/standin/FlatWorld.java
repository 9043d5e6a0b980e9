/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Difficulty;
import org.bukkit.GameRule;
import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.VoxelShape;

/** A flat world: bedrock at the bottom, stone, three dirt layers, grass on top, plains everywhere. Changed blocks persist in its folder. */
public final class FlatWorld implements World {
    static final Biome PLAINS = () -> NamespacedKey.minecraft("plains");
    private record Pos(int x, int y, int z) {}

    private final String name;
    private final Environment environment;
    private final long seed;
    private final Path folder;
    private final Map<Pos, Material> changed = new LinkedHashMap<>();
    private Difficulty difficulty = Difficulty.NORMAL;

    FlatWorld(Path folder, String name, Environment environment, long seed) throws IOException {
        this.folder = folder; this.name = name;
        Path file = folder.resolve("standin-world.txt");
        if (Files.exists(file)) {
            List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            String[] head = lines.getFirst().split(" ");
            this.seed = Long.parseLong(head[0]); this.environment = Environment.valueOf(head[1]);
            for (String line : lines.subList(1, lines.size())) {
                String[] p = line.split(" ");
                changed.put(new Pos(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])), Material.valueOf(p[3]));
            }
        } else {
            this.seed = seed; this.environment = environment;
            Files.createDirectories(folder);
            save();
        }
    }

    void save() throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add(seed + " " + environment.name());
        changed.forEach((p, m) -> lines.add(p.x + " " + p.y + " " + p.z + " " + m.name()));
        Files.write(folder.resolve("standin-world.txt"), lines, StandardCharsets.UTF_8);
    }

    Material generated(int y) {
        int min = getMinHeight();
        return y == min ? Material.BEDROCK : y < 60 && y > min ? Material.STONE : y >= 60 && y < 63 ? Material.DIRT : y == 63 ? Material.GRASS_BLOCK : Material.AIR;
    }

    public Material type(int x, int y, int z) {
        if (y < getMinHeight() || y >= getMaxHeight()) return Material.AIR;
        return changed.getOrDefault(new Pos(x, y, z), generated(y));
    }

    public void set(int x, int y, int z, Material type) {
        if (y < getMinHeight() || y >= getMaxHeight()) return;
        if (type == generated(y)) changed.remove(new Pos(x, y, z)); else changed.put(new Pos(x, y, z), type);
    }

    @Override public String getName() { return name; }
    @Override public Biome getBiome(int x, int y, int z) { return PLAINS; }
    @Override public int getSeaLevel() { return 63; }
    @Override public Block getBlockAt(int x, int y, int z) { return new FlatBlock(this, x, y, z); }
    @Override public int getHighestBlockYAt(int x, int z) { return getHighestBlockYAt(x, z, HeightMap.WORLD_SURFACE); }
    @Override public int getHighestBlockYAt(int x, int z, HeightMap map) {
        for (int y = getMaxHeight() - 1; y > getMinHeight(); y--) {
            Material m = type(x, y, z);
            if (map == HeightMap.WORLD_SURFACE ? !m.isAir() : m.isSolid() || m == Material.WATER || m == Material.LAVA) return y;
        }
        return getMinHeight();
    }
    @Override public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }
    @Override public int getMaxHeight() { return environment == Environment.NETHER ? 256 : 320; }
    @Override public int getMinHeight() { return environment == Environment.NETHER ? 0 : -64; }
    @Override public long getSeed() { return seed; }
    @Override public Environment getEnvironment() { return environment; }
    /**
     * The rule and value are ignored here and true is returned, whereas a real world stores the
     * rule so that later reads report the new value.
     */
    @Override public <T> boolean setGameRule(GameRule<T> rule, T value) { return true; }
    /**
     * PvP is not recorded here, unlike a real world, which keeps the setting.
     */
    @Override public void setPVP(boolean pvp) {}
    @Override public Difficulty getDifficulty() { return difficulty; }
    @Override public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
    @Override public String toString() { return name; }

    /** One block position of a flat world. */
    record FlatBlock(FlatWorld world, int x, int y, int z) implements Block {
        @Override public Material getType() { return world.type(x, y, z); }
        /**
         * applyPhysics is ignored, so no neighbour updates happen, unlike a real block with
         * physics applied.
         */
        @Override public void setType(Material type, boolean applyPhysics) { world.set(x, y, z, type); }
        @Override public Block getRelative(int dx, int dy, int dz) { return new FlatBlock(world, x + dx, y + dy, z + dz); }
        @Override public boolean isPassable() { return !getType().isSolid(); }
        @Override public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }
        @Override public VoxelShape getCollisionShape() {
            List<BoundingBox> boxes = getType().isSolid() ? List.of(new BoundingBox(0, 0, 0, 1, 1, 1)) : List.of();
            return () -> boxes;
        }
    }
}
