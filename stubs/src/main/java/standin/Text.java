/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package standin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.ComponentLike;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/** Shows components as readable plain text, colour codes removed. */
public final class Text {
    private Text() {}

    public static String plain(ComponentLike component) {
        return component == null ? "" : LegacyComponentSerializer.legacySection().serialize(component.asComponent()).replaceAll("§.", "");
    }

    public static Component parse(String legacy) { return LegacyComponentSerializer.legacySection().deserialize(legacy); }
}
