/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

public sealed interface DialogBody permits PlainMessageDialogBody {
    static PlainMessageDialogBody plainMessage(Component contents) {
        return standin.Dialogs.plainMessage(contents);
    }
}
