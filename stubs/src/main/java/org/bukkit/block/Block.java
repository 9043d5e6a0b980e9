/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.util.VoxelShape;

public interface Block {
    Material getType();
    void setType(Material type, boolean applyPhysics);
    Block getRelative(int x, int y, int z);
    boolean isPassable();
    boolean isLiquid();
    VoxelShape getCollisionShape();
}
