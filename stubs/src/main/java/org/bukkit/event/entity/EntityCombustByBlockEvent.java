/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class EntityCombustByBlockEvent extends EntityCombustEvent {
    private final Block combuster;
    public EntityCombustByBlockEvent(Block combuster, Entity combustee, float duration) { super(combustee, duration); this.combuster = combuster; }
    public Block getCombuster() { return combuster; }
}
