/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;

public interface World {
    enum Environment { NORMAL, NETHER, THE_END }

    String getName();
    Biome getBiome(int x, int y, int z);
    int getSeaLevel();
    Block getBlockAt(int x, int y, int z);
    int getHighestBlockYAt(int x, int z);
    int getHighestBlockYAt(int x, int z, HeightMap heightMap);
    Location getSpawnLocation();
    int getMaxHeight();
    int getMinHeight();
    long getSeed();
    Environment getEnvironment();
    <T> boolean setGameRule(GameRule<T> rule, T value);
    void setPVP(boolean pvp);
    Difficulty getDifficulty();
    void setDifficulty(Difficulty difficulty);
}
