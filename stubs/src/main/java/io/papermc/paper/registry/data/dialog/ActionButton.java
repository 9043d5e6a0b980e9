/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.action.DialogAction;
import net.kyori.adventure.text.Component;

public interface ActionButton {
    static Builder builder(Component label) {
        return standin.Dialogs.buttonBuilder(label);
    }

    interface Builder {
        Builder width(int width);

        Builder action(DialogAction action);

        ActionButton build();
    }
}
