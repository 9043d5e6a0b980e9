/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.body.DialogBody;
import java.util.List;
import net.kyori.adventure.text.Component;

public interface DialogBase {
    static Builder builder(Component title) {
        return standin.Dialogs.baseBuilder(title);
    }

    interface Builder {
        Builder body(List<? extends DialogBody> body);

        Builder canCloseWithEscape(boolean canCloseWithEscape);

        DialogBase build();
    }
}
