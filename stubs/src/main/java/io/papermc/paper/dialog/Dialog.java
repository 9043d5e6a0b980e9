/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package io.papermc.paper.dialog;

import io.papermc.paper.registry.RegistryBuilderFactory;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;
import java.util.function.Consumer;
import net.kyori.adventure.dialog.DialogLike;
import org.bukkit.Keyed;

public interface Dialog extends Keyed, DialogLike {
    static Dialog create(Consumer<RegistryBuilderFactory<Dialog, ? extends DialogRegistryEntry.Builder>> value) {
        return standin.Dialogs.create(value);
    }
}
