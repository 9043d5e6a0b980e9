/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit;

public interface Sound {
    Sound UI_TOAST_CHALLENGE_COMPLETE = new Sound() { @Override public String toString() { return "ui.toast.challenge_complete"; } };
}
