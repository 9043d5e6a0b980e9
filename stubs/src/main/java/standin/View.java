/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** An open inventory screen: the top inventory over the player's own. */
public record View(Inventory top, Pockets bottom, HumanEntity player) implements InventoryView {
    @Override public Inventory getTopInventory() { return top; }
    @Override public HumanEntity getPlayer() { return player; }

    /** The inventory and its index behind a raw slot number, as the client numbers them. */
    Slot slot(int raw) {
        if (top.getSize() == 5) {
            if (raw < 5) return new Slot(top, raw);
            if (raw < 9) return new Slot(bottom, 44 - raw);
            if (raw < 36) return new Slot(bottom, raw);
            if (raw < 45) return new Slot(bottom, raw - 36);
            return raw == 45 ? new Slot(bottom, 40) : null;
        }
        if (raw < top.getSize()) return new Slot(top, raw);
        int i = raw - top.getSize();
        return i < 27 ? new Slot(bottom, 9 + i) : i < 36 ? new Slot(bottom, i - 27) : null;
    }

    /** The raw slot number of a player inventory index in this view. */
    int raw(int index) {
        if (top.getSize() == 5) return index < 9 ? 36 + index : index < 36 ? index : index == 40 ? 45 : 44 - index;
        return index < 9 ? top.getSize() + 27 + index : index < 36 ? top.getSize() + index - 9 : -1;
    }

    record Slot(Inventory inventory, int index) {}
}
