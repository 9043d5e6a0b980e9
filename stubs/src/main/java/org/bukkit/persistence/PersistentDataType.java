/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.persistence;

/** How a value (complex type C) is stored (primitive type P). */
public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = new standin.PrimitiveType<>(Byte.class);

    Class<P> getPrimitiveType();
    Class<C> getComplexType();
}
