/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.configuration;

/** Thrown when a configuration text cannot be parsed or has the wrong shape. */
public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String msg) { super(msg); }

    public InvalidConfigurationException(String msg, Throwable cause) { super(msg, cause); }
}
