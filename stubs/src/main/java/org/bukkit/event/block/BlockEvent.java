/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public abstract class BlockEvent extends Event {
    /**
     * Unlike Bukkit, there is no public getBlock(); only subclasses can read the block.
     */
    protected final Block block;
    protected BlockEvent(Block block) { this.block = block; }
}
