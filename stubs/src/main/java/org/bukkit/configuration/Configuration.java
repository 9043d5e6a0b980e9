/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.configuration;

/** A root section that may fall back to a second configuration for missing values. */
public interface Configuration extends ConfigurationSection {
    void setDefaults(Configuration defaults);
}
