package de.lorvaren.paper;

import de.lorvaren.Round;
import de.lorvaren.Settings;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;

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
    static final class Menu implements InventoryHolder {
        final Inventory inventory;
        final BingoPlugin plugin;
        final UUID owner;
        final String title;
        final Map<Integer, Runnable> actions = new TreeMap<>();
        final Map<Integer, String> names = new TreeMap<>();
        final Consumer<Menu> renderer;
        Menu(BingoPlugin plugin, Player player, String title, Consumer<Menu> renderer) {
            this.plugin = plugin;
            this.owner = player.getUniqueId();
            this.title = title;
            this.renderer = renderer;
            this.inventory = Bukkit.createInventory(this, 54, BingoPlugin.text("Blockjagd • " + title));
            refresh();
        }

        void frame() {
            for (int i = 0; i < 54; i++) {
                ItemStack pane = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
                pane.editMeta(meta -> {
                    meta.displayName(BingoPlugin.text("§8Rahmen / Bedienbereich"));
                    meta.lore(List.of(BingoPlugin.text("§7Kein Bingo-Feld")));
                });
                inventory.setItem(i, pane);
            }
        }
        @Override public Inventory getInventory() { return inventory; }
        void refresh() { inventory.clear(); actions.clear(); names.clear(); renderer.accept(this); }
        void button(int slot, String material, String name, Runnable action, String... lore) {
            stackButton(slot, new ItemStack(BingoPlugin.material(material)), name, action, lore);
        }
        void stackButton(int slot, ItemStack stack, String name, Runnable action, String... lore) {
            ItemStack item = stack.clone();
            item.editMeta(meta -> {
                meta.displayName(BingoPlugin.text(name));
                meta.lore(Arrays.stream(lore).map(BingoPlugin::text).toList());
            });
            inventory.setItem(slot, item);
            names.put(slot, name);
            if (action != null) actions.put(slot, action);
        }

        // Shows the menu as a dialog: clickable entries become buttons, the rest plain text.
        void showSpectator(Player player) {
            List<ActionButton> buttons = new ArrayList<>();
            for (Map.Entry<Integer, Runnable> entry : actions.entrySet()) {
                int slot = entry.getKey();
                buttons.add(ActionButton.builder(BingoPlugin.text(names.get(slot))).width(250)
                        .action(DialogAction.customClick((response, audience) -> {
                            if (!(audience instanceof Player target) || !target.getUniqueId().equals(owner)) return;
                            Bukkit.getScheduler().runTask(plugin, () -> {
                                if (!target.isOnline() || !plugin.isEnabled()) return;
                                entry.getValue().run();
                            });
                        }, ClickCallback.Options.builder().uses(1).lifetime(Duration.ofMinutes(5)).build()))
                        .build());
            }
            List<DialogBody> body = new ArrayList<>();
            for (Map.Entry<Integer, String> entry : names.entrySet()) {
                if (!actions.containsKey(entry.getKey())) body.add(DialogBody.plainMessage(BingoPlugin.text(entry.getValue())));
            }
            player.showDialog(Dialog.create(factory -> factory.empty().base(DialogBase.builder(BingoPlugin.text("Blockjagd • " + title))
                            .body(body).canCloseWithEscape(true).build())
                    .type(DialogType.multiAction(buttons).columns(1).build())));
        }
    }

    static void open(BingoPlugin plugin, Player player, String title, Consumer<Menu> renderer) {
        Menu menu = new Menu(plugin, player, title, renderer);
        if (player.getGameMode() == GameMode.SPECTATOR) menu.showSpectator(player);
        else player.openInventory(menu.inventory);
    }
    static void update(Menu menu, Player player) {
        menu.refresh();
        if (player.getGameMode() == GameMode.SPECTATOR) menu.showSpectator(player);
    }

    static void handleClick(BingoPlugin plugin, InventoryClickEvent event) {
        if (!(event.getView().getTopInventory().getHolder() instanceof Menu menu)) return;
        if (!(event.getWhoClicked() instanceof Player player) || !player.getUniqueId().equals(menu.owner)) {
            event.setCancelled(true); return;
        }
        int slot = event.getRawSlot();
        if (slot < 0 || slot >= 54) {
            if (event.isShiftClick() || event.getClick() == ClickType.DOUBLE_CLICK) event.setCancelled(true);
            return;
        }
        event.setCancelled(true);
        if (!event.isLeftClick() && !event.isRightClick()) return;
        Runnable action = menu.actions.get(slot);
        if (action != null) Bukkit.getScheduler().runTask(plugin, () -> {
            if (player.isOnline() && player.getOpenInventory().getTopInventory().getHolder() == menu) action.run();
        });
    }

    static void refreshOpen(BingoPlugin plugin) {
        for (Player player : plugin.players()) if (player.getOpenInventory().getTopInventory().getHolder() instanceof Menu menu) {
            menu.refresh();
        }
    }

    static void home(BingoPlugin plugin, Player player) {
        open(plugin, player, plugin.round.phase.toString(), menu -> {
            menu.button(20, "white_banner", "Teams", () -> teams(plugin, player));
            menu.button(22, "map", "Karte / Sammelziele", () -> card(plugin, player));
            menu.button(24, "ender_eye", "Zuschauen", () -> watch(plugin, player));
            menu.button(30, "compass", "Menü-Kompass erhalten", () -> plugin.ensureControl(player), "Alternativ jederzeit: Schleichen + F");
            if (BingoPlugin.admin(player)) {
                menu.button(40, "repeater", "Admin: Einstellungen", () -> settings(plugin, player));
                menu.button(42, "lime_dye", "Spiel starten", () -> plugin.requestStart(player));
                if (plugin.round.phase == Round.Phase.FINISHED) menu.button(44, "grass_block", "Nächste Runde", () -> { if (BingoPlugin.admin(player)) plugin.restart(player); });
            }
        });
    }

    static final List<String> WOOL = List.of("red_wool", "blue_wool", "green_wool", "yellow_wool", "cyan_wool", "magenta_wool", "orange_wool", "white_wool");
    static void teams(BingoPlugin plugin, Player player) {
        open(plugin, player, "Team auswählen", menu -> {
            for (int i = 0; i < Round.COLORS.size(); i++) {
                String team = Round.COLORS.get(i);
                long count = plugin.round.members.values().stream().filter(team::equals).count();
                menu.button(10 + i, WOOL.get(i), team + " • " + count + " Spieler", () -> { plugin.join(player, team); update(menu, player); }, "Teamgröße unbegrenzt", team.equals(plugin.team(player)) ? "Dein Team" : "Klicken zum Beitreten");
            }
            menu.button(49, "arrow", "Zurück", () -> home(plugin, player));
        });
    }

    static void confirmSolo(BingoPlugin plugin, Player player) {
        open(plugin, player, "Sicher alleine starten?", menu -> {
            menu.button(20, "lime_dye", "Ja, alleine starten", () -> plugin.confirmSoloStart(player), "Du spielst diese Runde alleine.", "Ohne Teamwahl wirst du Team Rot zugewiesen.");
            menu.button(24, "red_dye", "Nein, auf Mitspieler warten", () -> { player.closeInventory(); player.closeDialog(); });
        });
    }

    static void confirm(BingoPlugin plugin, Player player) {
        open(plugin, player, "Nicht alle haben ein Team. Sicher starten?", menu -> {
            menu.button(20, "lime_dye", "Automatisch zuweisen und starten", () -> { if (BingoPlugin.admin(player)) plugin.start(true); });
            menu.button(22, "clock", "Auf Spieler warten", () -> { player.closeInventory(); player.closeDialog(); });
            menu.button(24, "ender_eye", "Ohne Zuweisung starten", () -> { if (BingoPlugin.admin(player)) plugin.start(false); }, "Spieler ohne Team schauen zu.");
        });
    }

    static void card(BingoPlugin plugin, Player player) {
        if (plugin.round.deck.isEmpty()) { plugin.tell(player, "Die Karte wird beim Spielstart aufgedeckt."); return; }
        open(plugin, player, plugin.round.mode == Round.Mode.CLASSIC ? "5 × 5 Bingo" : "Sammeljagd • fünf Ziele", menu -> {
            menu.frame();
            String team = plugin.team(player);
            if (team == null) { menu.button(22, "barrier", "Zuschauer haben keine eigene Karte", null); menu.button(49, "arrow", "Zurück", () -> home(plugin, player)); return; }
            Round.Team data = plugin.round.teams.get(team);
            List<String> visible = plugin.round.mode == Round.Mode.CLASSIC ? plugin.round.deck.subList(0, 25) : plugin.round.choices(team);
            for (int i = 0; i < visible.size(); i++) {
                String item = visible.get(i);
                String recentItem = plugin.round.mode == Round.Mode.CLASSIC ? null : plugin.round.recentFound(team, i);
                boolean collected = data.collected.contains(item);
                // Classic: 5 × 5 grid in columns 2–6; otherwise one row starting at slot 20
                int slot = plugin.round.mode == Round.Mode.CLASSIC ? (i / 5) * 9 + 2 + (i % 5) : 20 + i;
                String display = recentItem == null ? item : recentItem;
                if (display.isEmpty()) {
                    menu.button(slot, "gray_stained_glass_pane", "Alle Ziele erledigt", null);
                } else {
                    boolean completed = collected || recentItem != null;
                    String icon = completed ? "lime_stained_glass_pane" : display;
                    String prefix = completed ? "§a✓ Gefunden: " : "";
                    menu.stackButton(slot, new ItemStack(BingoPlugin.material(icon)),
                            prefix + plugin.itemNames.display(BingoPlugin.material(display)), () -> Recipes.open(plugin, player, display, 0),
                            recentItem == null ? (collected ? "Bereits gesammelt" : "Im Inventar sammeln • zählt automatisch fürs Team") : "+1 Punkt! Danach: " + (item.isEmpty() ? "Alle Ziele erledigt" : plugin.itemNames.display(BingoPlugin.material(item))),
                            "Klicken: Rezept / Herstellung ansehen");
                }
            }
            menu.button(9, "arrow", "§eHauptmenü", () -> home(plugin, player), "Bedienknopf – kein Bingo-Feld");
            menu.button(27, "clock", "§e" + plugin.progressText(team), null, "Anzeige – kein Bingo-Feld");
            menu.button(26, "compass", "§eMenü-Kompass erhalten", () -> plugin.ensureControl(player), "Alternativ: Schleichen + F");
            if (plugin.round.mode == Round.Mode.CLASSIC) {
                int line = plugin.round.bestLine(team);
                menu.button(17, "gold_ingot", "Beste Linie: " + Round.lineName(line) + " • " + plugin.round.lineCount(team, line) + "/5", null);
                menu.button(35, "compass", "Wunschlinie: " + (data.focusedLine < 0 ? "frei" : Round.lineName(data.focusedLine)), () -> {
                    data.focusedLine = (data.focusedLine + 1) % 12; plugin.saveState(); update(menu, player);
                }, "Klicken: nächste Reihe / Spalte / Diagonale", "Jede fertige Linie zählt weiterhin.");
            }
        });
    }

    static void settings(BingoPlugin plugin, Player player) {
        if (!BingoPlugin.admin(player)) return;
        open(plugin, player, "Admin • Regeln in der Lobby ändern", menu -> {
            Settings s = plugin.settings;
            // Applies a change only for admins while the round is still in the lobby
            Consumer<Runnable> change = action -> {
                if (BingoPlugin.admin(player) && plugin.round.phase == Round.Phase.LOBBY) { action.run(); plugin.saveSettings(); update(menu, player); }
            };
            menu.button(10, "map", "Spielart: " + (plugin.round.mode == Round.Mode.CLASSIC ? "5 × 5 Bingo" : "Sammeljagd mit 5 Angeboten"), () -> change.accept(() -> plugin.round.mode = plugin.round.mode == Round.Mode.CLASSIC ? Round.Mode.RACE : Round.Mode.CLASSIC));
            menu.button(13, "target", "Sammeljagd-Ziel: " + (plugin.round.mode == Round.Mode.TIMED ? "Nach Zeit" : "Anzahl an Items"), () -> change.accept(() -> { if (plugin.round.mode != Round.Mode.CLASSIC) plugin.round.mode = plugin.round.mode == Round.Mode.TIMED ? Round.Mode.RACE : Round.Mode.TIMED; }), "Erst Sammeljagd als Spielart auswählen.");
            menu.button(11, "diamond", "Zielanzahl: " + s.target, () -> change.accept(() -> s.target = s.target >= plugin.availablePool().size() ? 5 : Math.min(plugin.availablePool().size(), s.target + 5)));
            menu.button(12, "clock", "Zeitlimit: " + s.durationSeconds / 60 + " Minuten", () -> change.accept(() -> s.durationSeconds = s.durationSeconds >= 7200 ? 300 : s.durationSeconds + 300));
            menu.button(14, "feather", "Fallschaden: " + s.fallDamage, () -> change.accept(() -> s.fallDamage = !s.fallDamage));
            menu.button(15, "iron_sword", "Schaden allgemein: " + s.damage, () -> { if (BingoPlugin.admin(player)) { s.damage = !s.damage; plugin.saveSettings(); update(menu, player); } }, "Auch während der Runde änderbar");
            menu.button(25, "lava_bucket", "Lava-Schaden: " + (s.lavaDamage ? "an" : "aus"), () -> { if (BingoPlugin.admin(player)) { s.lavaDamage = !s.lavaDamage; plugin.saveSettings(); update(menu, player); } }, "Lava und unmittelbares Nachbrennen", "Andere Feuerquellen bleiben separat gefährlich");
            menu.button(30, "ender_eye", "Nachtsicht für alle: " + (s.nightVision ? "an" : "aus"), () -> { if (BingoPlugin.admin(player)) { s.nightVision = !s.nightVision; plugin.saveSettings(); plugin.applyRules(); update(menu, player); } }, "Dauerhaft hell sehen, ohne Blinken", "Auch während der Runde änderbar");
            menu.button(16, "cooked_beef", "Hunger: " + s.hunger, () -> change.accept(() -> s.hunger = !s.hunger));
            menu.button(19, "diamond_sword", "PvP: " + s.pvp, () -> change.accept(() -> s.pvp = !s.pvp));
            menu.button(20, "chest", "Inventar behalten: " + s.keepInventory, () -> change.accept(() -> s.keepInventory = !s.keepInventory));
            menu.button(21, "ender_pearl", "/top: " + s.top, () -> change.accept(() -> s.top = !s.top));
            menu.button(22, "pointed_dripstone", "/down: " + s.down, () -> { if (BingoPlugin.admin(player)) { s.down = !s.down; plugin.saveSettings(); update(menu, player); } }, "Auch während der Runde umschaltbar");
            menu.button(33, "zombie_head", "Monster-Schwierigkeit: " + s.mobDifficulty, () -> {
                if (BingoPlugin.admin(player)) { s.mobDifficulty = Settings.MobDifficulty.values()[(s.mobDifficulty.ordinal()+1) % 4]; plugin.saveSettings(); plugin.applyRules(); update(menu, player); }
            }, "Friedlich → Leicht → Normal → Schwer", "Gilt für alle Monster, auch Zombies", "Friedlich entfernt feindliche Monster");
            menu.button(31, "barrier", "Admin: Items bannen", () -> banItems(plugin, player, false, 0, null));
            menu.button(32, "lime_dye", "Admin: Items freigeben", () -> banItems(plugin, player, true, 0, null));
            menu.button(23, "sugar", "Schnelligkeit: " + s.speed, () -> change.accept(() -> s.speed = (s.speed + 1) % 4));
            menu.button(24, "golden_pickaxe", "Eile: " + s.haste, () -> change.accept(() -> s.haste = (s.haste + 1) % 4));
            menu.button(28, "redstone_torch", "Autostart: " + s.autoStart, () -> change.accept(() -> { s.autoStart = !s.autoStart; plugin.lobbyTicks = 0; }));
            menu.button(29, "clock", "Autostart nach: " + s.autoStartSeconds + " s", () -> change.accept(() -> { s.autoStartSeconds = s.autoStartSeconds >= 600 ? 15 : s.autoStartSeconds + 15; plugin.lobbyTicks = 0; }));
            menu.button(40, "lime_dye", "Spiel starten", () -> plugin.requestStart(player));
            menu.button(49, "arrow", "Zurück", () -> home(plugin, player));
            if (plugin.round.phase == Round.Phase.RUNNING) menu.button(44, "barrier", "Runde beenden", () -> { if (BingoPlugin.admin(player)) plugin.stopRound(); });
        });
    }


    static void banItems(BingoPlugin plugin, Player player, boolean unban, int page, List<Material> results) {
        if (!BingoPlugin.admin(player)) return;
        List<Material> all;
        if (results != null) all = results;
        else if (unban) all = plugin.bannedItems.stream().map(BingoPlugin::material)
                .sorted(Comparator.comparing(plugin.itemNames::display)).toList();
        else {
            List<String> sourceIds;
            if (plugin.round.deck.isEmpty()) sourceIds = plugin.availablePool();
            else if (plugin.round.mode == Round.Mode.CLASSIC) sourceIds = plugin.round.deck.subList(0, 25);
            else sourceIds = plugin.round.activeTeams().stream()
                    .flatMap(team -> plugin.round.choices(team).stream()).filter(id -> !id.isEmpty()).distinct().toList();
            all = sourceIds.stream().map(BingoPlugin::material).toList();
        }
        int visibleSlots = 45;
        int pages = Math.max(1, (all.size() + visibleSlots - 1) / visibleSlots);
        int safePage = Math.max(0, Math.min(page, pages - 1));
        open(plugin, player, (unban ? "ADMIN • Item freigeben" : "ADMIN • Item bannen") + " • " + (safePage + 1) + "/" + pages, menu -> {
            for (int i = safePage * visibleSlots; i < Math.min(all.size(), (safePage + 1) * visibleSlots); i++) {
                Material material = all.get(i);
                String id = material.getKey().getKey();
                menu.button(i - safePage * visibleSlots, id, plugin.itemNames.display(material), () -> confirmBan(plugin, player, id, unban),
                        unban ? "Dieses Item wieder im Pool erlauben" : "Dieses Sammelziel dauerhaft sperren");
            }
            if (all.isEmpty()) menu.button(22, "barrier", unban ? "Keine Items gesperrt" : "Keine passenden Ziele", null);
            if (safePage > 0) menu.button(45, "arrow", "Vorherige Seite", () -> banItems(plugin, player, unban, safePage - 1, results));
            menu.button(49, "repeater", "Admin-Einstellungen", () -> settings(plugin, player));
            if (safePage + 1 < pages) menu.button(53, "arrow", "Nächste Seite", () -> banItems(plugin, player, unban, safePage + 1, results));
        });
    }


    static void confirmBan(BingoPlugin plugin, Player player, String item, boolean unban) {
        if (!BingoPlugin.admin(player)) return;
        open(plugin, player, plugin.itemNames.display(BingoPlugin.material(item)) + (unban ? " freigeben?" : " dauerhaft bannen?"), menu -> {
            menu.button(22, item, plugin.itemNames.display(BingoPlugin.material(item)), null,
                    unban ? "Wird wieder als Ziel zugelassen" : "Betroffene Ziele werden direkt ersetzt",
                    "Bereits verdiente Fortschritte bleiben erhalten");
            menu.button(20, "lime_dye", "Ja, bestätigen", () -> { plugin.changeBan(player, item, unban); banItems(plugin, player, unban, 0, null); });
            menu.button(24, "red_dye", "Abbrechen", () -> banItems(plugin, player, unban, 0, null));
        });
    }

    static void watch(BingoPlugin plugin, Player player) {
        if (player.getGameMode() != GameMode.SPECTATOR) { plugin.tell(player, "Zuschauen ist nach Zieleinlauf oder ohne Team möglich."); return; }
        open(plugin, player, "Zuschauen", menu -> {
            List<Player> targets = plugin.watchTargets();
            if (targets.isEmpty()) { menu.button(22, "barrier", "Keine aktiven Spieler", null); menu.button(49, "arrow", "Zurück", () -> home(plugin, player)); return; }
            int index = Math.floorMod(plugin.watchIndex.getOrDefault(player.getUniqueId(), 0), targets.size());
            menu.button(20, "arrow", "← Vorheriger Spieler", () -> { plugin.changeWatch(player, -1); watch(plugin, player); });
            menu.button(22, "player_head", targets.get(index).getName(), () -> { player.setSpectatorTarget(targets.get(index)); player.closeDialog(); });
            menu.button(24, "arrow", "Nächster Spieler →", () -> { plugin.changeWatch(player, 1); watch(plugin, player); });
            menu.button(40, "ender_pearl", "Freie Kamera", () -> { player.setSpectatorTarget(null); player.closeDialog(); });
            menu.button(49, "arrow", "Hauptmenü", () -> home(plugin, player));
        });
    }

}
