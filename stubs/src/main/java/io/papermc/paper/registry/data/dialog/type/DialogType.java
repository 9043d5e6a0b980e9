/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package io.papermc.paper.registry.data.dialog.type;

import io.papermc.paper.registry.data.dialog.ActionButton;
import java.util.List;

public sealed interface DialogType permits MultiActionType {
    static MultiActionType.Builder multiAction(List<ActionButton> actions) {
        return standin.Dialogs.multiAction(actions);
    }
}
