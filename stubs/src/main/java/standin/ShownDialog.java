/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package standin;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import java.util.List;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.NamespacedKey;

/** A dialog built by Dialog.create: keeps what the client would display and lets a test press its buttons. */
public final class ShownDialog implements Dialog {
    private final int id;
    private final Dialogs.Base base;
    private final DialogType type;

    ShownDialog(int id, Dialogs.Base base, DialogType type) {
        this.id = id;
        this.base = base;
        this.type = type;
    }

    @Override public NamespacedKey getKey() { return NamespacedKey.fromString("standin:dialog/" + id); }

    public Component title() { return base.title(); }

    /** Texts of the plain-message bodies, in order. */
    public List<Component> body() {
        return base.body().stream().map(b -> ((Dialogs.PlainMessage) b).contents()).toList();
    }

    private List<ActionButton> actions() { return ((Dialogs.MultiAction) type).actions(); }

    /** Button labels, in order. */
    public List<Component> buttons() {
        return actions().stream().map(b -> ((Dialogs.Button) b).label()).toList();
    }

    /** Presses button {@code index} as {@code who}'s client would; a spent or expired callback does nothing. */
    public void click(int index, Audience who) {
        if (((Dialogs.Button) actions().get(index)).action() instanceof Dialogs.CustomClick click) click.click(who);
    }

    @Override public String toString() {
        return "ShownDialog[" + Text.plain(title()) + ", " + buttons().stream().map(Text::plain).toList() + "]";
    }
}
