/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.text.event.ClickCallback;

public sealed interface DialogAction permits DialogAction.CustomClickAction {
    static CustomClickAction customClick(DialogActionCallback callback, ClickCallback.Options options) {
        return standin.Dialogs.customClick(callback, options);
    }

    non-sealed interface CustomClickAction extends DialogAction {
    }
}
