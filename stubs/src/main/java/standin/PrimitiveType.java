/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package standin;

import org.bukkit.persistence.PersistentDataType;

/** A data type stored as itself (BYTE). */
public record PrimitiveType<T>(Class<T> type) implements PersistentDataType<T, T> {
    @Override public Class<T> getPrimitiveType() { return type; }
    @Override public Class<T> getComplexType() { return type; }
}
