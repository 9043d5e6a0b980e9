/*
 * Builds the plugin's menus as 54-slot chest inventories whose holder is a Menu, or, for players
 * in spectator mode, as a dialog with one button per clickable slot. Each menu function passes
 * open a renderer lambda. The Menu constructor runs that lambda through refresh, which clears the
 * slot maps and refills them through button and stackButton, so re-rendering after a state change
 * is just another refresh via update or refreshOpen. Chest clicks arrive in handleClick, which
 * finds the Menu through the top inventory's holder, cancels item movement and runs the slot's
 * action on a later server tick. Dialog clicks take a similar deferred path inside showSpectator.
 * Most actions either open another menu or change plugin state and then re-render the current one.
 */
package de.lorvaren.paper;

import static de.lorvaren.paper.BingoPlugin.admin;
import static de.lorvaren.paper.BingoPlugin.text;

import de.lorvaren.Round;
import de.lorvaren.Settings;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.action.DialogAction;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.kyori.adventure.text.event.ClickCallback;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

final class Menus {
    /**
     * Holder and model of one open menu: the chest inventory plus per-slot labels and actions, all
     * rebuilt by the renderer on each refresh.
     */
    static final class Menu implements InventoryHolder {
        final Inventory inventory;
        /**
         * Slot-to-action maps; TreeMap keeps slots in ascending order, which fixes the order of
         * dialog buttons. handleClick consults rightActions first for right clicks and falls back
         * to actions.
         */
        final Map<Integer, Runnable> actions = new TreeMap<>(), rightActions =
                new TreeMap<>();
        final BingoPlugin plugin;
        /**
         * Only this player may trigger actions, both in handleClick and in dialog callbacks;
         * refresh looks the Player up again from this UUID each time.
         */
        final UUID owner;
        final String title;
        /**
         * Label of every filled slot, with or without an action; the dialog uses it for button
         * captions and for text lines.
         */
        final Map<Integer, String> names = new TreeMap<>();
        /**
         * Receives this menu on every refresh and must place all slots again, because refresh
         * empties the inventory and maps before calling it.
         */
        final java.util.function.Consumer<Menu> renderer;

        Menu(
                BingoPlugin plugin, Player player, String title,
                java.util.function.Consumer<Menu> renderer
        ) {
            this.plugin = plugin;
            this.owner = player.getUniqueId();
            this.title = title;
            this.renderer = renderer;
            // Passing this as holder is what lets handleClick and refreshOpen recognise the
            // inventory as a Menu.
            inventory = Bukkit.createInventory(this, 54, text("Blockjagd • " + title));
            // Renders immediately, so a Menu is filled before open shows it; every field the
            // renderer may read is already set at this point.
            refresh();
        }

        /**
         * Fills all 54 slots with black panes as a background; buttons placed afterwards overwrite
         * single slots. The panes get no names entry and no action, so a spectator dialog shows
         * nothing for them.
         */
        void frame() {
            for (int i = 0; i < 54; i++) {
                ItemStack p = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
                p.editMeta(m -> {
                    m.displayName(text(plugin.tr(owner, "§8Rahmen / Bedienbereich")));
                    m.lore(List.of(text(plugin.tr(owner, "§7Kein Bingo-Feld"))));
                });
                inventory.setItem(i, p);
            }
        }

        public Inventory getInventory() {
            return inventory;
        }

        /**
         * Clearing all three maps before rendering keeps stale actions from surviving a re-render
         * in which a slot is no longer used.
         */
        void refresh() {
            inventory.clear();
            actions.clear();
            rightActions.clear();
            names.clear();
            renderer.accept(this);
            Player p = Bukkit.getPlayer(owner);
            // The language button is added after the renderer, so it replaces whatever the
            // renderer put in slot 46, such as a frame pane, and it is skipped while the owner is
            // offline.
            if (p != null)
                button(
                        46, "name_tag", "§bDeutsch / English",
                        () -> Menus.language(plugin, p),
                        plugin.tr(p, "Nur deine Anzeige wird geändert.")
                );
        }

        /**
         * mat is either a material-style name or a goal id; both go unchanged to GoalItems.icon to
         * build the icon.
         */
        void button(
                int slot, String mat, String name, Runnable action, String... lore
        ) {
            stackButton(slot, GoalItems.icon(mat), name, action, lore);
        }

        /**
         * Places an item with the given name and lore lines; a null action makes the slot
         * display-only, which the dialog shows as plain text.
         */
        void stackButton(
                int slot, ItemStack source, String name, Runnable action,
                String... lore
        ) {
            // Editing a clone leaves the caller's source stack unchanged.
            ItemStack item = source.clone();
            item.editMeta(m -> {
                m.displayName(text(name));
                m.lore(Arrays.stream(lore).map(BingoPlugin::text).toList());
            });
            inventory.setItem(slot, item);
            names.put(slot, name);
            if (action != null)
                actions.put(slot, action);
        }

        /**
         * Zeigt die Schaltflächen des Menüs als Dialog statt als Truhe an;
         * Felder ohne Aktion werden als Text angezeigt.
         */
        void showSpectator(Player player) {
            // Buttons follow the ascending slot order of actions, so the dialog reads in the
            // chest's row-by-row order.
            List<ActionButton> buttons = new ArrayList<>();
            for (var entry : actions.entrySet()) {
                int slot = entry.getKey();
                // Each callback can be used once and expires after five minutes; a dialog reissued
                // by open or update gets fresh callbacks.
                buttons.add(ActionButton.builder(text(names.get(slot))).width(250).action(DialogAction.customClick((response, audience) -> {
                    // Any audience other than the owning player is ignored.
                    if (
                        !(audience instanceof Player clicker) || !clicker.getUniqueId()
                            .equals(owner)
                    )
                        return;
                    // The action runs on the main thread on a later tick, and only if the clicker
                    // is still online and the plugin still enabled at that time.
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        if (
                            clicker.isOnline() && plugin.isEnabled()
                        )
                            entry.getValue().run();
                    });
                }, ClickCallback.Options.builder().uses(1)
                        .lifetime(Duration.ofMinutes(5))
                        .build())).build());
            }
            List<io.papermc.paper.registry.data.dialog.body.DialogBody> body =
                    new ArrayList<>();
            // Display-only slots, those with a name but no action, become plain text lines in the
            // dialog body, again in slot order.
            for (var name :
                    names.entrySet())
                if (!actions.containsKey(name.getKey()))
                    body.add(io.papermc.paper.registry.data.dialog.body.DialogBody.plainMessage(text(name.getValue())));
            // The dialog carries the same title prefix as the chest, can be closed with Escape and
            // lays buttons out in one column.
            player.showDialog(Dialog.create(b -> b.empty()
                    .base(io.papermc.paper.registry.data.dialog.DialogBase.builder(
                            text("Blockjagd • " + title)
                    )
                            .body(body)
                            .canCloseWithEscape(true)
                            .build())
                    .type(io.papermc.paper.registry.data.dialog.type.DialogType.multiAction(buttons)
                            .columns(1)
                            .build())));
        }
    }

    /**
     * The game mode at the moment of opening decides between dialog and chest; constructing the
     * Menu has already rendered it.
     */
    static void open(
            BingoPlugin plugin, Player player, String title, java.util.function.Consumer<Menu> renderer
    ) {
        var menu = new Menu(plugin, player, title, renderer);
        if (player.getGameMode() == GameMode.SPECTATOR)
            menu.showSpectator(player);
        else
            player.openInventory(menu.inventory);
    }

    /**
     * A chest view shows new contents directly because the same Inventory is cleared and refilled.
     * A dialog is built from a snapshot of names and actions, so spectators need it shown again.
     */
    static void update(Menu menu, Player player) {
        menu.refresh();
        if (player.getGameMode() == GameMode.SPECTATOR)
            menu.showSpectator(player);
    }

    /**
     * Routes clicks for Menu inventories: it lets the player's own inventory work normally, blocks
     * any movement into or out of the menu, and runs the action for the clicked slot.
     */
    static void handleClick(
            BingoPlugin plugin, InventoryClickEvent event
    ) {
        // Clicks in any view whose top inventory is not a Menu are left untouched.
        if (
            !(event.getView()
                    .getTopInventory()
                    .getHolder() instanceof Menu menu)
        )
            return;
        // Any clicker other than the owner gets the click cancelled and nothing runs.
        if (
            !(event.getWhoClicked() instanceof Player p)
                    || !p.getUniqueId()
                    .equals(menu.owner)
        ) {
            event.setCancelled(true);
            return;
        }
        int slot = event.getRawSlot();
        // Raw slots 0 to 53 are the menu itself; higher values are the clicker's own inventory and
        // negative values lie outside the window. Plain clicks there stay allowed, but
        // shift-clicks and double-clicks are cancelled because they can move items into the menu
        // or collect items out of it.
        if (slot < 0 || slot >= 54) {
            if (event.isShiftClick() || event.getClick() == ClickType.DOUBLE_CLICK)
                event.setCancelled(true);
            return;
        }
        // Every click inside the menu is cancelled so no icon can be taken or swapped, even on
        // slots without an action.
        event.setCancelled(true);
        // Only left and right clicks, including their shift variants, go on; number keys, drop,
        // middle click and similar types stop here.
        if (!event.isLeftClick() && !event.isRightClick())
            return;
        // For example, a right click on slot 22 with no rightActions entry runs actions.get(22); a
        // left click never looks at rightActions.
        Runnable a =
                event.isRightClick()
                ? menu.rightActions.getOrDefault(
                        slot, menu.actions.get(slot)
                ) : menu.actions.get(slot);
        if (a == null)
            return;
        // The action waits for a later tick and is dropped if the player has left or the top
        // inventory no longer belongs to this exact Menu, so it never runs for a menu closed or
        // replaced in the meantime.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (
                p.isOnline()
                        && p.getOpenInventory()
                        .getTopInventory()
                        .getHolder()
                        == menu
            )
                a.run();
        });
    }

    /**
     * Re-renders the chest of every player in plugin.players() who has a Menu open, so the
     * renderers read current plugin state; dialogs already on screen are not shown again here.
     */
    static void refreshOpen(BingoPlugin plugin) {
        for (Player p :
                plugin.players()) {
            if (
                p.getOpenInventory()
                        .getTopInventory()
                        .getHolder() instanceof Menu m
            )
                m.refresh();
        }
    }

    /**
     * Main menu; its title comes from i18n.state for the player's language and the round phase.
     */
    static void home(BingoPlugin plugin, Player p) {
        open(
                plugin, p,
                plugin.i18n.state(
                        plugin.language(p),
                        plugin.round.phase
                ),
                m -> {
            m.button(20, "white_banner", plugin.tr(p, "Teams"), () -> teams(plugin, p));
            m.button(22, "map", plugin.tr(p, "Karte / Sammelziele"), () -> card(plugin, p));
            m.button(24, "ender_eye", plugin.tr(p, "Zuschauen"), () -> watch(plugin, p));
            m.button(
                    32, "enchanted_book", plugin.tr(p, "§6Rekordbuch"),
                    () -> RecordMenus.home(
                            plugin, p, plugin.settings.difficulty,
                            plugin.recordTeamSize(p)
                    ),
                    plugin.tr(p, "Bestzeiten, Meilensteine und Zeitmodus-Rekorde")
            );
            m.button(
                    30, "compass", plugin.tr(p, "Menü-Kompass erhalten"),
                    () -> plugin.ensureControl(p), plugin.tr(p, "Alternativ jederzeit: Schleichen + F")
            );
            // Admin buttons are only placed when the viewer is an admin at render time.
            if (admin(p)) {
                m.button(40, "repeater", plugin.tr(p, "Admin: Einstellungen"), () -> settings(plugin, p));
                m.button(42, "lime_dye", plugin.tr(p, "Spiel starten"), () -> plugin.requestStart(p));
                // Admin rights are checked again on click, so a menu rendered earlier does nothing
                // if the player has lost them since.
                m.button(44, "grass_block", plugin.tr(p, "Nächste Runde"), () -> {
                    if (admin(p))
                        plugin.restart(p);
                });
            }
        }
        );
    }

    /**
     * Language picker with two fixed languages and an automatic mode.
     */
    static void language(BingoPlugin plugin, Player p) {
        open(
                plugin, p, plugin.tr(p, "Sprache / Language"),
                        m -> {
                    m.frame();
                    // When automatic is active, neither fixed language is marked as selected even
                    // if it matches the resolved language; the automatic button carries the mark
                    // instead.
                    boolean auto = plugin.languages.automatic(p.getUniqueId());
                    m.button(
                            20, "lime_dye", "Deutsch",
                            () -> plugin.chooseLanguage(p, de.lorvaren.Language.DE),
                            plugin.tr(
                                    p, !auto && plugin.language(p) == de.lorvaren.Language.DE
                                       ? "Aktuell ausgewählt" : "Klicken zum Auswählen"
                            ),
                            plugin.tr(p, "Auswahl wird dauerhaft gespeichert.")
                    );
                    m.button(
                            24, "light_blue_dye", "English",
                            () -> plugin.chooseLanguage(p, de.lorvaren.Language.EN),
                            plugin.tr(
                                    p, !auto && plugin.language(p) == de.lorvaren.Language.EN
                                       ? "Aktuell ausgewählt" : "Klicken zum Auswählen"
                            ),
                            plugin.tr(p, "Auswahl wird dauerhaft gespeichert.")
                    );
                    // A null language selects automatic mode; the second lore line shows the label
                    // of the language currently resolved for the player.
                    m.button(
                            22, "compass", plugin.tr(p, "Automatisch (Minecraft-Sprache)"),
                            () -> plugin.chooseLanguage(p, null),
                            plugin.tr(p, auto ? "Aktuell ausgewählt" : "Klicken zum Auswählen"),
                            plugin.tr(p, "Sprache: ") + plugin.language(p).label
                    );
                    m.button(49, "arrow", plugin.tr(p, "Hauptmenü"), () -> home(plugin, p));
                }
        );
    }

    /**
     * Icons for the team colours, matched to Round.COLORS by index.
     */
    static final List<String> WOOL = List.of(
            "red_wool", "blue_wool", "green_wool", "yellow_wool", "cyan_wool",
            "magenta_wool", "orange_wool", "white_wool"
    );

    static void teams(BingoPlugin plugin, Player viewer) {
        open(
                plugin, viewer, plugin.tr(viewer, "Team auswählen"),
                        m -> {
                    // One button per colour from slot 10 on; e.g. the colour at index 2 sits in
                    // slot 12 with the green_wool icon.
                    for (int i = 0; i < Round.COLORS.size(); i++) {
                        String c = Round.COLORS.get(i);
                        // Counts the entries of round.members whose value equals this colour.
                        long count =
                                plugin.round.members.values()
                                        .stream()
                                        .filter(c::equals)
                                        .count();
                        m.button(
                                10 + i, WOOL.get(i), c + " • " + count
                                                     + plugin.tr(viewer, " Spieler"),
                                () -> {
                                    // After joining, update re-renders this same menu so the
                                    // counts and the own-team marker reflect the change.
                                    plugin.join(viewer, c);
                                    update(m, viewer);
                                }, plugin.tr(viewer, "Teamgröße unbegrenzt"),
                                c.equals(plugin.team(viewer)) ? plugin.tr(viewer, "Dein Team")
                                                        : plugin.tr(viewer, "Klicken zum Beitreten")
                        );
                    }
                    m.button(49, "arrow", plugin.tr(viewer, "Zurück"), () -> home(plugin, viewer));
                }
        );
    }

    /**
     * Asks before preparing a new round while one is still running.
     */
    static void confirmRestart(BingoPlugin plugin, Player p) {
        open(
                plugin, p,
                plugin.tr(p, "Wirklich restarten? Runde läuft noch!"),
                        m -> {
                    // Slot 22 has no action and acts as the warning; in a dialog it appears as
                    // text.
                    m.button(
                            22, "tnt", plugin.tr(p, "Die Runde läuft noch!"), null,
                            plugin.tr(p, "Der aktuelle Fortschritt wird zurückgesetzt."),
                            plugin.tr(p, "Teams und Einstellungen bleiben erhalten.")
                    );
                    m.button(
                            20, "lime_dye", plugin.tr(p, "Ja, neue Runde vorbereiten"),
                            () -> plugin.confirmRestart(p)
                    );
                    m.button(
                            24, "red_dye", plugin.tr(p, "Abbrechen und weiterspielen"),
                            () -> {
                                // Cancelling drops the pending restart stored under the player's
                                // name, then closes both chest and dialog, because this menu may
                                // be showing as either.
                                plugin.pendingRestarts.remove(p.getName());
                                p.closeInventory();
                                p.closeDialog();
                            }
                    );
                }
        );
    }

    /**
     * Two-choice prompt before starting with a single player; the decline button only closes the
     * menu.
     */
    static void confirmSolo(BingoPlugin plugin, Player p) {
        open(
                plugin, p,
                plugin.tr(p, "Sicher alleine starten?"),
                        m -> {
                    m.button(
                            20, "lime_dye", plugin.tr(p, "Ja, alleine starten"),
                            () -> plugin.confirmSoloStart(p),
                            plugin.tr(p, "Du spielst diese Runde alleine."),
                            plugin.tr(p, "Ohne Teamwahl wirst du Team Rot zugewiesen.")
                    );
                    m.button(
                            24, "red_dye", plugin.tr(p, "Nein, auf Mitspieler warten"),
                            () -> {
                                p.closeInventory();
                                p.closeDialog();
                            }
                    );
                }
        );
    }

    /**
     * Prompt used when not every player has a team; start(true) belongs to the auto-assign button
     * and start(false) to starting without assignment.
     */
    static void confirm(BingoPlugin plugin, Player p) {
        open(
                plugin, p,
                plugin.tr(p, "Nicht alle haben ein Team. Sicher starten?"),
                        m -> {
                    m.button(
                            20, "lime_dye", plugin.tr(p, "Automatisch zuweisen und starten"),
                            () -> {
                                // Both start buttons check admin rights again at click time.
                                if (admin(p))
                                    plugin.start(true);
                            }
                    );
                    m.button(
                            22, "clock", plugin.tr(p, "Auf Spieler warten"),
                            () -> {
                                p.closeInventory();
                                p.closeDialog();
                            }
                    );
                    m.button(
                            24, "ender_eye", plugin.tr(p, "Ohne Zuweisung starten"), () -> {
                        if (admin(p))
                            plugin.start(false);
                    }, plugin.tr(p, "Spieler ohne Team schauen zu.")
                    );
                }
        );
    }

    /**
     * Shows the viewer's team card: a 5 × 5 grid in classic mode, a row of current choices
     * otherwise.
     */
    static void card(BingoPlugin plugin, Player p) {
        // An empty deck yields only a chat message, and no menu opens.
        if (plugin.round.deck.isEmpty()) {
            plugin.tell(
                    p, plugin.tr(p, "Die Karte wird beim Spielstart aufgedeckt.")
            );
            return;
        }
        open(
                plugin, p,
                plugin.round.mode == Round.Mode.CLASSIC ? plugin.tr(p, "5 × 5 Bingo")
                                   : plugin.tr(p, "Sammeljagd • fünf Ziele"),
                        m -> {
                    // The frame goes in first so every later button overwrites a pane.
                    m.frame();
                    String c = plugin.team(p);
                    // Without a team only a notice and a back button are shown, and the renderer
                    // stops there.
                    if (c == null) {
                        m.button(
                                22, "barrier",
                                plugin.tr(p, "Zuschauer haben keine eigene Karte"),
                                null
                        );
                        m.button(49, "arrow", plugin.tr(p, "Zurück"), () -> home(plugin, p));
                        return;
                    }
                    var t = plugin.round.teams.get(c);
                    // Classic mode shows the first 25 deck entries, which needs a deck of at least
                    // 25; other modes show this team's list from round.choices.
                    List<String> list =
                            plugin.round.mode == Round.Mode.CLASSIC ? plugin.round.deck.subList(0, 25)
                                              : plugin.round.choices(c);
                    for (int i = 0; i < list.size(); i++) {
                        String id = list.get(i);
                        // Outside classic mode, recentFound for this choice index, when non-null,
                        // replaces the shown goal with the recently found item, while id remains
                        // the goal that follows.
                        String recent =
                                plugin.round.mode == Round.Mode.CLASSIC ? null
                                                          : plugin.round.recentFound(c, i);
                        boolean done = t.collected.contains(id);
                        // Classic maps index i to row i / 5 and column 2 + i % 5, e.g. i = 0 →
                        // slot 2, i = 7 → 9 + 2 + 2 = 13, i = 24 → 36 + 2 + 4 = 42. Other modes
                        // place choice i at slot 20 + i.
                        int slot =
                                plugin.round.mode == Round.Mode.CLASSIC ? i / 5 * 9 + 2 + i % 5
                                                          : 20 + i;
                        // The first lore line follows the state: after a recent find it names the
                        // next goal, or says all goals are done when id is empty; a collected goal
                        // says so; otherwise it explains that holding the item counts for the
                        // team.
                        String shown = recent == null ? id : recent;
                        // An empty string marks a finished choice and gets a grey pane without
                        // action; otherwise the slot shows the goal icon, or a lime pane when it
                        // is collected or was just found, and clicking calls Recipes.open with the
                        // shown goal and 0.
                        if (shown.isEmpty())
                            m.button(
                                    slot, "gray_stained_glass_pane",
                                    plugin.tr(p, "Alle Ziele erledigt"), null
                            );
                        else
                            m.button(
                                    slot,
                                    done || recent != null ? "lime_stained_glass_pane"
                                                           : shown,
                                    (done || recent != null ? plugin.tr(
                                            p, "§a✓ Gefunden: "
                                    ) : "") + plugin.goalName(
                                            p, shown
                                    ),
                                    () -> Recipes.open(
                                            plugin, p, shown, 0
                                    ),
                                    recent != null ? plugin.tr(
                                            p, "+1 Punkt! Danach: "
                                    ) + (id.isEmpty() ? plugin.tr(
                                    p, "Alle Ziele erledigt"
                            ) : plugin.goalName(p, id))
                                                       : done ? plugin.tr(
                                                    p, "Bereits gesammelt"
                                            )
                                                              : plugin.tr(
                                                                      p,
                                                                      "Im Inventar sammeln • "
                                                                      + "zählt "
                                                                      + "automatisch "
                                                                      + "fürs Team"
                                                              ),
                                    plugin.tr(p, "Klicken: Rezept / Herstellung ansehen")
                            );
                    }
                    // The remaining controls sit in slots 8, 9, 17, 26, 27 and 35, which are in
                    // columns 0 and 8, so they never overlap the grid's columns 2 to 6.
                    m.button(
                            8, "enchanted_book", plugin.tr(p, "§6Rekordbuch"),
                            () -> RecordMenus.home(
                                    plugin, p,
                                    plugin.settings.difficulty,
                                    plugin.recordTeamSize(p)
                            ),
                            plugin.tr(p, "Bestzeiten und Ranglisten")
                    );
                    m.button(
                            9, "arrow", plugin.tr(p, "§eHauptmenü"), () -> home(plugin, p),
                            plugin.tr(p, "Bedienknopf – kein Bingo-Feld")
                    );
                    // Display-only progress line from plugin.progressText for the team.
                    m.button(
                            27, "clock", "§e" + plugin.progressText(
                                    p, c
                            ), null,
                            plugin.tr(p, "Anzeige – kein Bingo-Feld")
                    );
                    m.button(
                            26, "compass", plugin.tr(p, "§eMenü-Kompass erhalten"),
                            () -> plugin.ensureControl(p),
                            plugin.tr(p, "Alternativ: Schleichen + F")
                    );
                    if (
                        plugin.round.mode == Round.Mode.CLASSIC
                    ) {
                        // bestLine gives a line index for the team and lineCount how many of its
                        // cells are done, shown against 5.
                        int best = plugin.round.bestLine(c);
                        m.button(
                                17, "gold_ingot", plugin.tr(p, "Beste Linie: ")
                                                  + plugin.i18n.line(
                                        plugin.language(p), best
                                ) + " • "
                                                  + plugin.round.lineCount(
                                        c, best
                                ) + "/5",
                                null
                        );
                        m.button(
                                35, "compass", plugin.tr(p, "Wunschlinie: ")
                                                   + (t.focusedLine < 0 ? plugin.tr(
                                                p, "frei"
                                        ) : plugin.i18n.line(
                                                plugin.language(p), t.focusedLine
                                        )),
                                () -> {
                                    // Cycles the wish line through 0 to 11: -1 (free) becomes 0
                                    // and 11 wraps to 0. The team object is changed directly, then
                                    // state is saved and this menu re-rendered.
                                    t.focusedLine =
                                            (t.focusedLine + 1)
                                            % 12;
                                    plugin.saveState();
                                    update(m, p);
                                },
                                plugin.tr(
                                        p, "Klicken: nächste Reihe / Spalte / Diagonale"
                                ), plugin.tr(p, "Jede fertige Linie zählt weiterhin.")
                        );
                    }
                }
        );
    }

    /**
     * The admin check here only gates opening; every action checks again when clicked.
     */
    static void settings(BingoPlugin plugin, Player p) {
        if (!admin(p))
            return;
        open(
                plugin, p,
                plugin.tr(
                        p, "Admin • Regeln in der Lobby ändern"
                ),
                        m -> {
                    Settings s = plugin.settings;
                    // Wrapper for lobby-only settings: it does nothing unless the clicker is an
                    // admin and the round is in LOBBY, and after the change it saves the settings
                    // and re-renders.
                    java.util.function.Consumer<Runnable> edit =
                            r -> {
                        if (
                            !admin(p)
                                    || plugin.round.phase
                                       != Round.Phase.LOBBY
                        )
                            return;
                        r.run();
                        plugin.saveSettings();
                        update(m, p);
                    };
                    // Any mode other than CLASSIC maps to CLASSIC, so TIMED also switches to
                    // CLASSIC, and CLASSIC switches to RACE.
                    m.button(
                            10, "map", plugin.tr(p, "Spielart: ")
                                       + (plugin.round.mode == Round.Mode.CLASSIC
                                          ? plugin.tr(
                                   p, "5 × 5 Bingo"
                           ) : plugin.tr(p, "Sammeljagd mit 5 Angeboten")),
                            () -> edit.accept(
                                    () -> plugin.round.mode =
                                            plugin.round.mode
                                            == Round.Mode.CLASSIC
                                            ? Round.Mode.RACE
                                            : Round.Mode.CLASSIC
                            )
                    );
                    // Only flips between RACE and TIMED; in classic mode the click still saves and
                    // re-renders but changes nothing. The label reads "Nach Zeit" only for TIMED
                    // and the item-count text otherwise, classic included.
                    m.button(
                            13, "target", plugin.tr(p, "Sammeljagd-Ziel: ") + (plugin.round.mode
                                                            == Round.Mode.TIMED
                                                            ? plugin.tr(
                            p, "Nach Zeit"
                    ) : plugin.tr(p, "Anzahl an Items")), () -> edit.accept(() -> {
                        if (
                            plugin.round.mode != Round.Mode.CLASSIC
                        )
                            plugin.round.mode =
                                    plugin.round.mode
                                    == Round.Mode.TIMED
                                    ? Round.Mode.RACE : Round.Mode.TIMED;
                    }), plugin.tr(p, "Erst Sammeljagd als Spielart auswählen.")
                    );
                    // The difficulty change goes through edit, so it is likewise limited to the
                    // lobby.
                    m.button(
                            34, "netherite_ingot", plugin.tr(p, "Item-Schwierigkeit: ")
                                                       + plugin.i18n.difficulty(
                                            plugin.language(p), s.difficulty
                                    ), () -> edit.accept(plugin::changeDifficulty),
                            plugin.tr(p, "Leicht → Normal → Schwer → Sehr schwer"),
                            plugin.tr(p, "Sehr schwer: Nether, Reparatur und Tränke"),
                            plugin.tr(p, "Getrennt von der Monster-Schwierigkeit")
                    );
                    // Steps by 5 and is capped at the pool size, then wraps to 5; with a pool of
                    // 23: 5 → 10 → 15 → 20 → 23 → 5.
                    m.button(
                            11, "diamond", plugin.tr(p, "Zielanzahl: ") + s.target,
                            () -> edit.accept(
                                    () -> s.target =
                                            s.target
                                            >= plugin.availablePool()
                                            .size()
                                            ? 5
                                            : Math.min(
                                                    plugin.availablePool()
                                                            .size(), s.target + 5
                                            )
                            )
                    );
                    // Steps by 300 seconds up to 7200, then wraps to 300; the label shows whole
                    // minutes, e.g. 7200 / 60 = 120.
                    m.button(
                            12, "clock",
                            plugin.tr(p, "Zeitlimit: ")
                            + s.durationSeconds / 60 + plugin.tr(
                                    p, " Minuten"
                            ),
                            () -> edit.accept(
                                    () -> s.durationSeconds =
                                            s.durationSeconds
                                            >= 7200
                                            ? 300
                                            : s.durationSeconds
                                              + 300
                            )
                    );
                    m.button(
                            14, "feather", plugin.tr(p, "Fallschaden: ")
                                           + plugin.onOff(p, s.fallDamage),
                            () -> edit.accept(
                                    () -> s.fallDamage =
                                            !s.fallDamage
                            )
                    );
                    // This toggle checks only admin rights and skips edit's lobby check, so it
                    // also works during a running round; lava damage, night vision, /down and
                    // monster difficulty below follow the same pattern.
                    m.button(
                            15, "iron_sword", plugin.tr(p, "Schaden allgemein: ")
                                              + plugin.onOff(p, s.damage), () -> {
                        if (!admin(p))
                            return;
                        s.damage = !s.damage;
                        plugin.saveSettings();
                        update(m, p);
                    }, plugin.tr(p, "Auch während der Runde änderbar")
                    );
                    m.button(
                            25, "lava_bucket", plugin.tr(p, "Lava-Schaden: ") + (s.lavaDamage
                                                            ? plugin.tr(
                            p, "an"
                    ) : plugin.tr(p, "aus")), () -> {
                        if (!admin(p))
                            return;
                        s.lavaDamage = !s.lavaDamage;
                        plugin.saveSettings();
                        update(m, p);
                    }, plugin.tr(p, "Lava und unmittelbares Nachbrennen"),
                            plugin.tr(p, "Andere Feuerquellen bleiben separat gefährlich")
                    );
                    // Besides saving, this toggle calls plugin.applyRules before re-rendering, as
                    // the monster difficulty button does.
                    m.button(
                            30, "ender_eye", plugin.tr(p, "Nachtsicht für alle: ") + (s.nightVision
                                                                ? plugin.tr(
                            p, "an"
                    ) : plugin.tr(p, "aus")), () -> {
                        if (!admin(p))
                            return;
                        s.nightVision = !s.nightVision;
                        plugin.saveSettings();
                        plugin.applyRules();
                        update(m, p);
                    }, plugin.tr(
                            p, "Dauerhaft hell sehen, ohne Blinken"
                    ),
                            plugin.tr(p, "Auch während der Runde änderbar")
                    );
                    m.button(
                            16, "cooked_beef", plugin.tr(p, "Hunger: ") + plugin.onOff(p, s.hunger),
                            () -> edit.accept(() -> s.hunger = !s.hunger)
                    );
                    m.button(
                            19, "diamond_sword", plugin.tr(p, "PvP: ") + plugin.onOff(p, s.pvp),
                            () -> edit.accept(() -> s.pvp = !s.pvp)
                    );
                    m.button(
                            20, "chest", plugin.tr(p, "Inventar behalten: ")
                                         + plugin.onOff(p, s.keepInventory),
                            () -> edit.accept(
                                    () -> s.keepInventory =
                                            !s.keepInventory
                            )
                    );
                    m.button(
                            21, "ender_pearl", "/top: " + plugin.onOff(p, s.top),
                            () -> edit.accept(() -> s.top = !s.top)
                    );
                    m.button(
                            22, "pointed_dripstone", "/down: " + plugin.onOff(
                                    p, s.down
                    ), () -> {
                        if (!admin(p))
                            return;
                        s.down = !s.down;
                        plugin.saveSettings();
                        update(m, p);
                    }, plugin.tr(p, "Auch während der Runde umschaltbar")
                    );
                    m.button(
                            33, "zombie_head", plugin.tr(p, "Monster-Schwierigkeit: ") + plugin.mobName(
                                    p, s.mobDifficulty
                            ), () -> {
                        if (!admin(p))
                            return;
                        // Moves to the next MobDifficulty by ordinal and wraps after ordinal 3,
                        // e.g. 3 → 0.
                        s.mobDifficulty =
                                Settings.MobDifficulty
                                        .values()[(s.mobDifficulty.ordinal() + 1)
                                                  % 4];
                        plugin.saveSettings();
                        plugin.applyRules();
                        update(m, p);
                    }, plugin.tr(p, "Friedlich → Leicht → Normal → Schwer"),
                            plugin.tr(p, "Gilt für alle Monster, auch Zombies"),
                            plugin.tr(p, "Friedlich entfernt feindliche Monster")
                    );
                    // Both ban buttons open the list unfiltered at page 0; false gives the ban
                    // view, true (slot 32) the unban view.
                    m.button(
                            31, "barrier", plugin.tr(p, "Admin: Items bannen"),
                            () -> banItems(plugin, p, false, 0, null)
                    );
                    m.button(
                            32, "lime_dye", plugin.tr(p, "Admin: Items freigeben"),
                            () -> banItems(plugin, p, true, 0, null)
                    );
                    // Speed and haste each cycle 0 → 1 → 2 → 3 → 0.
                    m.button(
                            23, "sugar", plugin.tr(p, "Schnelligkeit: ") + s.speed,
                            () -> edit.accept(
                                    () -> s.speed = (s.speed + 1) % 4
                            )
                    );
                    m.button(
                            24, "golden_pickaxe", plugin.tr(p, "Eile: ") + s.haste,
                            () -> edit.accept(
                                    () -> s.haste = (s.haste + 1) % 4
                            )
                    );
                    m.button(
                            28, "redstone_torch", plugin.tr(p, "Autostart: ")
                                                  + plugin.onOff(
                                            p, s.autoStart
                                    ), () -> edit.accept(
                            () -> {
                        s.autoStart = !s.autoStart;
                        // Changing autostart resets plugin.lobbyTicks to 0, as the delay button
                        // below does too.
                        plugin.lobbyTicks = 0;
                    }
                    )
                    );
                    m.button(
                            29, "clock", plugin.tr(p, "Autostart nach: ")
                                         + s.autoStartSeconds
                                         + " s", () -> edit.accept(
                            () -> {
                        // Steps by 15 seconds up to 600, then wraps to 15.
                        s.autoStartSeconds =
                                s.autoStartSeconds
                                        >= 600 ? 15
                                        : s.autoStartSeconds + 15;
                        plugin.lobbyTicks = 0;
                    }
                    )
                    );
                    // Restart and start call the plugin directly, outside edit, so these buttons
                    // are not limited to the lobby.
                    m.button(
                            43, "grass_block", plugin.tr(p, "Neue Runde vorbereiten"),
                            () -> plugin.restart(p),
                            plugin.tr(
                                    p, "Laufende Runde: erst nach Bestätigung"
                            )
                    );
                    m.button(
                            40, "lime_dye", plugin.tr(p, "Spiel starten"),
                            () -> plugin.requestStart(p)
                    );
                    m.button(49, "arrow", plugin.tr(p, "Zurück"), () -> home(plugin, p));
                    // The stop button exists only while the round is RUNNING and checks admin
                    // rights again on click.
                    if (
                        plugin.round.phase
                                == Round.Phase.RUNNING
                    )
                        m.button(
                                44, "barrier", plugin.tr(p, "Runde beenden"), () -> {
                            if (admin(p))
                                plugin.stopRound();
                        }
                        );
                }
        );
    }

    /**
     * Paged admin list for banning or unbanning goals; page is clamped into range and filtered,
     * when given, overrides the default list.
     */
    static void banItems(
            BingoPlugin plugin, Player p, boolean remove, int page,
            List<Material> filtered
    ) {
        if (!admin(p))
            return;
        List<String> ids;
        // Three sources: a given Material list turned into key paths, or for the unban view the
        // banned ids sorted by display name for this viewer, or the goals currently in play.
        if (filtered != null)
            ids =
                    filtered.stream()
                            .map(m -> m.getKey()
                                    .getKey())
                            .toList();
        else if (remove)
            ids =
                    plugin.bannedItems.stream()
                            .sorted(Comparator.comparing(id -> plugin.goalName(
                                    p, id
                            )))
                            .toList();
        else {
            // Without a deck the whole available pool is offered; classic offers the first 25 deck
            // entries; other modes take each active team's choices, dropping empty strings and
            // duplicates.
            ids =
                    plugin.round.deck.isEmpty() ? plugin.availablePool()
                                        : plugin.round.mode == Round.Mode.CLASSIC
                                          ? plugin.round.deck.subList(
                                            0, 25
                                    )
                                          : plugin.round.activeTeams()
                                                  .stream()
                                                  .flatMap(c -> plugin.round.choices(
                                                          c
                                                  )
                                                          .stream()
                                                  )
                                                  .filter(s -> !s.isEmpty())
                                                  .distinct()
                                                  .toList();
        }
        int perPage = 45;
        // Ceiling division with at least one page: 100 ids give (100 + 44) / 45 = 3 pages, and a
        // requested page 7 is clamped to index 2, showing ids 90 to 99. ids is computed once, so a
        // later refresh re-renders from the same list.
        int pages = Math.max(1, (ids.size() + perPage - 1) / perPage);
        int current = Math.max(0, Math.min(page, pages - 1));
        open(
                plugin, p, (remove ? plugin.tr(p, "ADMIN • Item freigeben")
                                   : plugin.tr(p, "ADMIN • Item bannen")) + " • " + (current
                                                                                         + 1) + "/"
                           + pages,
                        m -> {
                    // Items fill slots 0 to 44; e.g. on page index 2, id 90 lands in slot 0.
                    for (int i = current * perPage; i < Math.min(
                            ids.size(), (current + 1) * perPage
                    ); i++) {
                        String id = ids.get(i);
                        // The id serves both as icon material for GoalItems.icon and as the goal
                        // whose name is shown.
                        m.button(
                                i - current * perPage, id, plugin.goalName(
                                        p, id
                                ),
                                () -> confirmBan(
                                        plugin, p, id, remove
                                ),
                                remove ? plugin.tr(
                                        p,
                                        "Dieses Item wieder im Pool erlauben"
                                )
                                       : plugin.tr(
                                               p, "Dieses Sammelziel dauerhaft sperren"
                                       )
                        );
                    }
                    // The notice in slot 22 can only appear when no item occupies that slot.
                    if (ids.isEmpty())
                        m.button(
                                22, "barrier", remove ? plugin.tr(
                                        p, "Keine Items gesperrt"
                                )
                                      : plugin.tr(
                                              p, "Keine passenden Ziele"
                                      ),
                                null
                        );
                    // The page arrows pass filtered along so a filtered list stays filtered while
                    // paging.
                    if (
                        current > 0
                    )
                        m.button(
                                45, "arrow", plugin.tr(
                                        p, "Vorherige Seite"
                                ), () -> banItems(
                                        plugin, p, remove, current - 1, filtered
                                )
                        );
                    m.button(49, "repeater", plugin.tr(p, "Admin-Einstellungen"), () -> settings(plugin, p));
                    if (
                        current
                                + 1
                                < pages
                    )
                        m.button(
                                53, "arrow", plugin.tr(
                                        p, "Nächste Seite"
                                ), () -> banItems(
                                        plugin, p, remove, current + 1, filtered
                                )
                        );
                }
        );
    }

    /**
     * Confirmation for one ban or unban, opened from banItems.
     */
    static void confirmBan(
            BingoPlugin plugin, Player p, String id, boolean remove
    ) {
        if (!admin(p))
            return;
        open(
                plugin, p, plugin.goalName(p, id)
                           + (remove ? plugin.tr(p, " freigeben?")
                                     : plugin.tr(p, " dauerhaft bannen?")),
                        m -> {
                    // Display-only preview of the item; in a dialog it shows as text.
                    m.button(
                            22, id, plugin.goalName(p, id), null,
                            remove ? plugin.tr(
                                    p, "Wird wieder als Ziel zugelassen"
                            ) : plugin.tr(
                                    p, "Betroffene Ziele werden direkt ersetzt"
                            ),
                            plugin.tr(
                                    p, "Bereits verdiente Fortschritte bleiben erhalten"
                            )
                    );
                    // After changeBan the unfiltered list of the same kind opens at page 0, built
                    // anew so it reflects the change.
                    m.button(
                            20, "lime_dye", plugin.tr(p, "Ja, bestätigen"), () -> {
                        plugin.changeBan(p, id, remove);
                        banItems(plugin, p, remove, 0, null);
                    }
                    );
                    // Cancelling returns to page 0 of the unfiltered list, dropping any earlier
                    // filter and page.
                    m.button(
                            24, "red_dye", plugin.tr(p, "Abbrechen"),
                            () -> banItems(plugin, p, remove, 0, null)
                    );
                }
        );
    }

    /**
     * Spectator control for choosing whom to follow.
     */
    static void watch(BingoPlugin plugin, Player p) {
        // Non-spectators get only a chat message; since the menu is opened only in spectator mode,
        // open always shows it as a dialog at that moment.
        if (
            p.getGameMode() != GameMode.SPECTATOR
        ) {
            plugin.tell(
                    p, plugin.tr(
                            p, "Zuschauen ist nach Zieleinlauf oder ohne Team möglich."
                    )
            );
            return;
        }
        open(
                plugin, p, plugin.tr(p, "Zuschauen"), m -> {
            // The target list is taken at render time, and the buttons below refer to this
            // snapshot.
            List<Player> targets = plugin.watchTargets();
            m.button(
                    48, "enchanted_book", plugin.tr(p, "Rekordbuch"),
                    () -> RecordMenus.home(
                            plugin, p, plugin.settings.difficulty,
                            plugin.recordTeamSize(p)
                    )
            );
            if (targets.isEmpty()) {
                m.button(
                        22, "barrier", plugin.tr(p, "Keine aktiven Spieler"), null
                );
                m.button(49, "arrow", plugin.tr(p, "Zurück"), () -> home(plugin, p));
                return;
            }
            // floorMod keeps the stored index within range even when negative or stale: stored -1
            // with 3 targets gives 2, stored 5 gives 2.
            int index =
                    Math.floorMod(
                            plugin.watchIndex.getOrDefault(
                                    p.getUniqueId(), 0
                            ), targets.size()
                    );
            // Previous and next step the stored index through changeWatch and then reopen this
            // menu, which reads the new index.
            m.button(
                    20, "arrow", plugin.tr(p, "← Vorheriger Spieler"), () -> {
                plugin.changeWatch(p, -1);
                watch(plugin, p);
            }
            );
            // Follows the target at the rendered index from the snapshot list, then closes the
            // dialog.
            m.button(
                    22, "player_head", targets.get(index).getName(), () -> {
                plugin.watchPlayer(p, targets.get(index));
                p.closeDialog();
            }
            );
            m.button(
                    24, "arrow", plugin.tr(p, "Nächster Spieler →"), () -> {
                plugin.changeWatch(p, 1);
                watch(plugin, p);
            }
            );
            // Clearing the spectator target leaves the camera free, then closes the dialog.
            m.button(
                    40, "ender_pearl", plugin.tr(p, "Freie Kamera"), () -> {
                p.setSpectatorTarget(null);
                p.closeDialog();
            }
            );
            m.button(49, "arrow", plugin.tr(p, "Hauptmenü"), () -> home(plugin, p));
        }
        );
    }
}
