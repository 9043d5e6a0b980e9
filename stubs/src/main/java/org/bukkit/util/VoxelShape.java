/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.util;

import java.util.Collection;

public interface VoxelShape {
    Collection<BoundingBox> getBoundingBoxes();
}
