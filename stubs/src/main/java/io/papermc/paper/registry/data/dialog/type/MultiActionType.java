/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package io.papermc.paper.registry.data.dialog.type;

public non-sealed interface MultiActionType extends DialogType {
    interface Builder {
        Builder columns(int columns);

        MultiActionType build();
    }
}
