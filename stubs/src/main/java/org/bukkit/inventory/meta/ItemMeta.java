/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.persistence.PersistentDataHolder;

/** Name, lore and custom data of an item (standin.Meta). */
public interface ItemMeta extends PersistentDataHolder {
    /** The custom name, or null. */
    Component displayName();
    void displayName(Component displayName);
    /** The lore lines, or null when there are none. */
    List<Component> lore();
    void lore(List<? extends Component> lore);
}
