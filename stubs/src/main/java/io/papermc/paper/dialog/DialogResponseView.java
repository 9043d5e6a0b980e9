/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package io.papermc.paper.dialog;

public interface DialogResponseView {
}
