/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package standin;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.registry.RegistryBuilderFactory;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.DialogRegistryEntry;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.action.DialogActionCallback;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.body.PlainMessageDialogBody;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import io.papermc.paper.registry.data.dialog.type.MultiActionType;
import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;

/** Builders and value types behind the dialog API; {@link ShownDialog} is the built dialog. */
public final class Dialogs {
    private Dialogs() {}

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public static Dialog create(Consumer<RegistryBuilderFactory<Dialog, ? extends DialogRegistryEntry.Builder>> value) {
        EntryBuilder[] made = new EntryBuilder[1];
        value.accept(() -> {
            if (made[0] != null) throw new IllegalStateException("empty() may be called only once");
            return made[0] = new EntryBuilder();
        });
        if (made[0] == null) throw new IllegalStateException("the dialog builder was never requested");
        if (made[0].base == null || made[0].type == null) throw new IllegalStateException("a dialog needs a base and a type");
        return new ShownDialog(NEXT_ID.incrementAndGet(), (Base) made[0].base, made[0].type);
    }

    static final class EntryBuilder implements DialogRegistryEntry.Builder {
        DialogBase base;
        DialogType type;

        @Override public DialogRegistryEntry.Builder base(DialogBase base) { this.base = Objects.requireNonNull(base, "base"); return this; }
        @Override public DialogRegistryEntry.Builder type(DialogType type) { this.type = Objects.requireNonNull(type, "type"); return this; }
    }

    record Base(Component title, List<DialogBody> body, boolean canCloseWithEscape) implements DialogBase {}

    public static DialogBase.Builder baseBuilder(Component title) {
        Objects.requireNonNull(title, "title");
        return new DialogBase.Builder() {
            List<DialogBody> body = List.of();
            boolean escape = true;

            @Override public DialogBase.Builder body(List<? extends DialogBody> body) { this.body = List.copyOf(body); return this; }
            @Override public DialogBase.Builder canCloseWithEscape(boolean value) { escape = value; return this; }
            @Override public DialogBase build() { return new Base(title, body, escape); }
        };
    }

    record Button(Component label, int width, DialogAction action) implements ActionButton {}

    public static ActionButton.Builder buttonBuilder(Component label) {
        Objects.requireNonNull(label, "label");
        return new ActionButton.Builder() {
            int width = 150;
            DialogAction action;

            @Override public ActionButton.Builder width(int width) {
                if (width < 1 || width > 1024) throw new IllegalArgumentException("width must be between 1 and 1024: " + width);
                this.width = width;
                return this;
            }
            @Override public ActionButton.Builder action(DialogAction action) { this.action = action; return this; }
            @Override public ActionButton build() { return new Button(label, width, action); }
        };
    }

    /** A custom-click action: the callback with its use count and expiry, shared by every viewer like Paper's registered callback. */
    static final class CustomClick implements DialogAction.CustomClickAction {
        final DialogActionCallback callback;
        final int uses;
        final Instant expires;
        int used;

        CustomClick(DialogActionCallback callback, ClickCallback.Options options) {
            this.callback = callback;
            this.uses = options.uses();
            this.expires = Instant.now().plus(options.lifetime());
        }

        /** Runs the callback unless its uses are spent or its lifetime is over; true if it ran. */
        boolean click(Audience who) {
            synchronized (this) {
                if (Instant.now().isAfter(expires) || (uses != ClickCallback.UNLIMITED_USES && used >= uses)) return false;
                used++;
            }
            // Every click passes the one shared RESPONSE view, which carries no input values,
            // whereas Paper builds a view from what the player entered in the dialog.
            callback.accept(RESPONSE, who);
            return true;
        }
    }

    static final DialogResponseView RESPONSE = new DialogResponseView() {
        @Override public String toString() { return "DialogResponseView[no inputs]"; }
    };

    public static DialogAction.CustomClickAction customClick(DialogActionCallback callback, ClickCallback.Options options) {
        return new CustomClick(Objects.requireNonNull(callback, "callback"), Objects.requireNonNull(options, "options"));
    }

    record PlainMessage(Component contents) implements PlainMessageDialogBody {}

    public static PlainMessageDialogBody plainMessage(Component contents) {
        return new PlainMessage(Objects.requireNonNull(contents, "contents"));
    }

    record MultiAction(List<ActionButton> actions, int columns) implements MultiActionType {}

    public static MultiActionType.Builder multiAction(List<ActionButton> actions) {
        List<ActionButton> copy = List.copyOf(actions);
        if (copy.isEmpty()) throw new IllegalArgumentException("a multi-action dialog needs at least one action");
        return new MultiActionType.Builder() {
            int columns = 2;

            @Override public MultiActionType.Builder columns(int columns) {
                if (columns < 1) throw new IllegalArgumentException("columns must be positive: " + columns);
                this.columns = columns;
                return this;
            }
            @Override public MultiActionType build() { return new MultiAction(copy, columns); }
        };
    }
}
