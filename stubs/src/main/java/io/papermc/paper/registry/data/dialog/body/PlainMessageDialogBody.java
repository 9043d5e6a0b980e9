/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package io.papermc.paper.registry.data.dialog.body;

public non-sealed interface PlainMessageDialogBody extends DialogBody {
}
