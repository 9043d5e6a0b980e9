/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.configuration;

import java.util.Objects;

/** In-memory root section; getters without an explicit default consult {@link #setDefaults}. */
public class MemoryConfiguration extends MemorySection implements Configuration {
    Configuration defaults;

    public MemoryConfiguration() {}

    @Override
    public void setDefaults(Configuration defaults) {
        this.defaults = Objects.requireNonNull(defaults, "defaults");
    }
}
