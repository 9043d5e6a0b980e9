/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import net.kyori.adventure.text.Component;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityCombustByBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLocaleChangeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;

/**
 * The server console: `java -jar paper-standin.jar FOLDER PLUGIN.jar`, then one line per action until `stop`.
 * Lines starting with / are console commands; every other line is what a player does at the client.
 */
public final class Console {
    private static final Set<String> NO_EXTRA_TICK = Set.of("look", "tab", "tick", "stop");
    private final StandinServer server;

    public Console(StandinServer server) { this.server = server; }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) { System.out.println("usage: java -jar paper-standin.jar SERVER_FOLDER PLUGIN_JAR"); System.exit(2); }
        StandinServer server = new StandinServer(Path.of(args[0]), System.out);
        server.start(Path.of(args[1]));
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !server.stopRequested && (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            console.run(line.stripLeading());
        }
        server.stop();
    }

    /** Runs one input line; every action but look, tab and tick is followed by one server tick. */
    public void run(String line) {
        String[] w = line.split(" ");
        try {
            if (line.startsWith("/")) server.commands().dispatch(server.console, line.substring(1));
            else act(w, line);
        } catch (RuntimeException e) {
            server.out.println("* " + e);
        }
        if (!line.startsWith("/") && NO_EXTRA_TICK.contains(w[0]) || server.stopRequested) return;
        server.tick();
    }

    private StandinPlayer player(String name) {
        StandinPlayer p = server.known.get(name);
        if (p == null || !p.online) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private <T extends Event> T call(T event) { return server.plugins().callEvent(event); }

    private void note(String text) { server.out.println("* " + text); }

    private World world(String name) {
        if (name != null) return java.util.Objects.requireNonNull(server.world(name), "no world " + name);
        return server.onlinePlayers().stream().findFirst().map(StandinPlayer::getWorld).orElse(server.world("world"));
    }

    private void act(String[] w, String line) {
        switch (w[0]) {
            case "stop" -> server.stopRequested = true;
            case "tick" -> { for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) server.tick(); }
            case "join" -> join(w);
            case "quit" -> {
                StandinPlayer p = player(w[1]);
                call(new PlayerQuitEvent(p));
                p.closeInventory(); p.online = false;
                note(p.getName() + " left the game");
            }
            case "tab" -> {
                StandinPlayer p = player(w[1]);
                server.out.println("[" + p.getName() + "] tab: " + String.join(", ", server.commands().complete(p, line.substring(line.indexOf('/') + 1))));
            }
            case "give" -> give(player(w[1]), Arrays.copyOfRange(w, 2, w.length));
            case "hold" -> player(w[1]).inventory.held = Integer.parseInt(w[2]);
            case "use" -> {
                StandinPlayer p = player(w[1]);
                Block block = w.length >= 5 ? p.getWorld().getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])) : null;
                ItemStack hand = p.inventory.getItemInMainHand();
                PlayerInteractEvent e = call(new PlayerInteractEvent(p, block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK, hand.getType().isAir() ? null : hand, block, EquipmentSlot.HAND));
                if (e.useItemInHand() == Event.Result.DENY) note("item use denied");
            }
            case "swap" -> {
                StandinPlayer p = player(w[1]);
                ItemStack main = p.inventory.getItemInMainHand(), off = p.inventory.getItemInOffHand();
                if (call(new PlayerSwapHandItemsEvent(p, off, main)).isCancelled()) { note("swap cancelled"); return; }
                p.inventory.setItem(p.inventory.held, off); p.inventory.setItem(40, main);
            }
            case "sneak" -> player(w[1]).sneaking = w[2].equals("on");
            case "drop" -> drop(player(w[1]));
            case "click" -> click(player(w[1]), Arrays.copyOfRange(w, 2, w.length));
            case "drag" -> drag(player(w[1]), Arrays.copyOfRange(w, 2, w.length));
            case "damage" -> damage(player(w[1]), EntityDamageEvent.DamageCause.valueOf(w[2].toUpperCase(Locale.ROOT)), w.length > 4 ? player(w[4]) : null);
            case "combust" -> {
                StandinPlayer p = player(w[1]);
                Block feet = p.getLocation().getBlock();
                if (feet.getType() != Material.LAVA) throw new IllegalArgumentException(p.getName() + " is not in lava");
                if (call(new EntityCombustByBlockEvent(feet, p, 15)).isCancelled()) note("combustion cancelled"); else { p.fireTicks = 300; note(p.getName() + " is burning"); }
            }
            case "food" -> {
                StandinPlayer p = player(w[1]);
                int level = Integer.parseInt(w[2]);
                if (call(new FoodLevelChangeEvent(p, level)).isCancelled()) note("food change cancelled: " + p.food); else p.food = level;
            }
            case "die" -> die(player(w[1]));
            case "move" -> {
                StandinPlayer p = player(w[1]);
                Location from = p.getLocation();
                Location to = new Location(p.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), from.getYaw(), from.getPitch());
                PlayerMoveEvent e = call(new PlayerMoveEvent(p, from, to));
                if (!e.isCancelled() && e.getTo() != null) p.location = e.getTo().clone();
                note(p.getName() + " at " + p.getLocation());
            }
            case "break" -> {
                StandinPlayer p = player(w[1]);
                Block b = p.getWorld().getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                Material type = b.getType();
                if (call(new BlockBreakEvent(b, p)).isCancelled()) { note("break cancelled"); return; }
                b.setType(Material.AIR, true);
                // A broken block goes straight into the player's first empty slot as one item, and
                // only in survival, unlike Paper, which drops an item entity into the world;
                // whether that block drops anything there also depends on the tool.
                if (p.gameMode == GameMode.SURVIVAL && type.isItem() && p.inventory.firstEmpty() >= 0) p.inventory.setItem(p.inventory.firstEmpty(), new ItemStack(type));
                note(p.getName() + " broke " + type.getKey().getKey());
            }
            case "place" -> {
                StandinPlayer p = player(w[1]);
                Block b = p.getWorld().getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                Material old = b.getType();
                // The placed block is not taken from the player's hand here, so nothing is used
                // up; on the real server, placing in survival uses up one item from the held
                // stack.
                b.setType(material(w[5]), true);
                if (call(new BlockPlaceEvent(b, p)).isCancelled()) { b.setType(old, true); note("place cancelled"); }
            }
            case "portal" -> {
                StandinPlayer p = player(w[1]);
                // The destination is passed as null, so the player moves only if a listener sets
                // one; the real server works out the portal exit itself before firing the event.
                PlayerPortalEvent e = call(new PlayerPortalEvent(p, p.getLocation(), null, PlayerTeleportEvent.TeleportCause.NETHER_PORTAL));
                if (e.isCancelled() || e.getTo() == null) note("portal: nothing happens");
                else { p.teleport(e.getTo()); note(p.getName() + " at " + p.getLocation()); }
            }
            case "locale" -> {
                StandinPlayer p = player(w[1]);
                p.locale = w[2];
                call(new PlayerLocaleChangeEvent(p, w[2]));
            }
            case "gamemode" -> player(w[1]).setGameMode(GameMode.valueOf(w[2].toUpperCase(Locale.ROOT)));
            case "setblock" -> world(w.length > 5 ? w[5] : null).getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])).setType(material(w[4]), false);
            case "look" -> look(player(w[1]));
            default -> {
                if (w.length < 2 || !w[1].startsWith("/")) throw new IllegalArgumentException("unknown line: " + line);
                server.commands().dispatch(player(w[0]), line.substring(line.indexOf('/') + 1));
            }
        }
    }

    private static Material material(String id) {
        Material m = Material.matchMaterial(id);
        if (m == null) throw new IllegalArgumentException("unknown material " + id);
        return m;
    }

    private void join(String[] w) {
        StandinPlayer p = server.remember(w[1]);
        if (p.online) throw new IllegalArgumentException(w[1] + " is already online");
        p.op = false;
        for (String option : Arrays.copyOfRange(w, 2, w.length)) if (option.equals("op")) p.op = true; else p.locale = option;
        if (p.locale == null) p.locale = "en_us";
        if (p.location == null) p.location = server.world("world").getSpawnLocation();
        p.online = true;
        note(p.getName() + " joined the game" + (p.op ? " (op)" : "") + ", locale " + p.locale);
        call(new PlayerJoinEvent(p));
    }

    private void give(StandinPlayer p, String[] w) {
        ItemStack item = new ItemStack(material(w[0]));
        int slot = p.inventory.firstEmpty();
        for (String option : Arrays.copyOfRange(w, 1, w.length)) {
            if (option.matches("\\d+")) slot = Integer.parseInt(option);
            else if (item.getType() == Material.POTION) item.editMeta(m -> ((PotionMeta) m).setBasePotionType(PotionType.valueOf(option.toUpperCase(Locale.ROOT))));
            else item.editMeta(m -> ((EnchantmentStorageMeta) m).addStoredEnchant(java.util.Objects.requireNonNull(Registry.ENCHANTMENT.get(NamespacedKey.minecraft(option)), option), 1, true));
        }
        if (slot < 0) throw new IllegalArgumentException("inventory full");
        p.inventory.setItem(slot, item);
        note(p.getName() + " got " + describe(item) + " in slot " + slot);
    }

    private void drop(StandinPlayer p) {
        ItemStack hand = p.inventory.getItemInMainHand();
        if (hand.getType().isAir()) { note("nothing in hand"); return; }
        Item drop = new Item() {
            @Override public ItemStack getItemStack() { return hand; }
            @Override public String getName() { return hand.getType().getKey().getKey(); }
            @Override public boolean isOp() { return false; }
        };
        if (call(new PlayerDropItemEvent(p, drop)).isCancelled()) { note("drop cancelled"); return; }
        p.inventory.setItem(p.inventory.held, null);
        note(p.getName() + " dropped " + describe(hand));
    }

    private void click(StandinPlayer p, String[] w) {
        if (p.dialog != null) {
            ShownDialog dialog = p.dialog;
            int button = Integer.parseInt(w[0]);
            if (button < 1 || button > dialog.buttons().size()) throw new IllegalArgumentException("the dialog has buttons 1-" + dialog.buttons().size());
            p.dialog = null;
            dialog.click(button - 1, p);
            return;
        }
        int raw = Integer.parseInt(w[0]);
        View.Slot slot = p.view.slot(raw);
        if (slot == null) throw new IllegalArgumentException("no slot " + raw);
        ClickType type = w.length < 2 ? ClickType.LEFT : switch (w[1]) {
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            case "key" -> ClickType.NUMBER_KEY;
            default -> throw new IllegalArgumentException("click type: right, shift or key N");
        };
        int key = type == ClickType.NUMBER_KEY ? Integer.parseInt(w[2]) - 1 : -1;
        ItemStack current = slot.inventory().getItem(slot.index());
        if (call(new InventoryClickEvent(p.view, raw, type, key, current)).isCancelled()) { note("click cancelled"); return; }
        if (type == ClickType.NUMBER_KEY) {
            slot.inventory().setItem(slot.index(), p.inventory.getItem(key));
            p.inventory.setItem(key, current);
        } else if (type == ClickType.SHIFT_LEFT && current != null) {
            org.bukkit.inventory.Inventory other = slot.inventory() == p.inventory ? p.view.top() : p.inventory;
            // Shift-click moves the whole stack into the first empty slot among the first 36 of
            // the other inventory, without merging onto matching stacks as the game does.
            for (int i = 0; i < Math.min(other.getSize(), 36); i++) if (other.getItem(i) == null) {
                other.setItem(i, current); slot.inventory().setItem(slot.index(), null); break;
            }
        } else {
            // Left and right clicks both swap the cursor with the slot here; the game splits or
            // merges stacks, and a right click in the game picks up or places half or one item.
            slot.inventory().setItem(slot.index(), p.cursor);
            p.cursor = current;
        }
    }

    /** Drags the stack at raw slot FROM over the TO slots; if the drag stands, the stack lands in the first TO slot. */
    private void drag(StandinPlayer p, String[] w) {
        View.Slot from = p.view.slot(Integer.parseInt(w[0])), to = p.view.slot(Integer.parseInt(w[1]));
        if (from == null || to == null) throw new IllegalArgumentException("no such slot");
        ItemStack cursor = from.inventory().getItem(from.index());
        if (cursor == null) throw new IllegalArgumentException("nothing at " + w[0]);
        Set<Integer> raw = new java.util.LinkedHashSet<>();
        for (String slot : Arrays.copyOfRange(w, 1, w.length)) raw.add(Integer.parseInt(slot));
        if (call(new InventoryDragEvent(p.view, cursor, raw)).isCancelled()) { note("drag cancelled"); return; }
        // The whole stack lands only in the first target slot, while the game spreads a dragged
        // stack across all dragged slots.
        from.inventory().setItem(from.index(), null);
        to.inventory().setItem(to.index(), cursor);
    }

    private void damage(StandinPlayer p, EntityDamageEvent.DamageCause cause, StandinPlayer attacker) {
        // Every damage line deals a fixed 4 points whatever the cause or attacker, unlike the real
        // server, which computes the amount from the source, armour and effects.
        double amount = 4;
        EntityDamageEvent e = attacker == null ? new EntityDamageEvent(p, cause, amount) : new EntityDamageByEntityEvent(attacker, p, cause, amount);
        if (call(e).isCancelled()) { note("damage cancelled, health " + p.health); return; }
        p.health = Math.max(0, p.health - amount);
        note(p.getName() + " took " + amount + " damage (" + cause + "), health " + p.health);
        if (p.health == 0) die(p);
    }

    private void die(StandinPlayer p) {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : p.inventory.getContents()) if (item != null) drops.add(item);
        PlayerDeathEvent death = call(new PlayerDeathEvent(p, drops, Math.min(100, p.level * 7)));
        // Drops are only counted and reported; no item entities or experience orbs are spawned, as
        // they would be on a real server.
        if (!death.getKeepInventory()) p.inventory.clear();
        if (!death.getKeepLevel()) { p.level = 0; p.exp = 0; }
        note(p.getName() + " died; dropped " + death.getDrops().size() + " items and " + death.getDroppedExp() + " exp");
        PlayerRespawnEvent respawn = call(new PlayerRespawnEvent(p, p.respawn != null ? p.respawn : server.world("world").getSpawnLocation()));
        p.teleport(respawn.getRespawnLocation());
        p.health = 20; p.food = 20; p.fireTicks = 0; p.effects.clear();
        note(p.getName() + " respawned at " + p.getLocation());
    }

    static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        StringBuilder kind = new StringBuilder(item.getType().getKey().getKey());
        if (meta instanceof PotionMeta potion && potion.getBasePotionType() != null) kind.append('#').append(potion.getBasePotionType().name().toLowerCase(Locale.ROOT));
        if (meta instanceof EnchantmentStorageMeta book) book.getStoredEnchants().keySet().forEach(e -> kind.append('#').append(e.getKey().getKey()));
        if (item.getAmount() > 1) kind.append(" x").append(item.getAmount());
        String name = meta != null && meta.displayName() != null ? Text.plain(meta.displayName()) + " [" + kind + "]" : kind.toString();
        List<Component> lore = meta == null ? null : meta.lore();
        return lore == null || lore.isEmpty() ? name : name + " | " + String.join(" | ", lore.stream().map(Text::plain).toList());
    }

    private void look(StandinPlayer p) {
        var out = server.out;
        out.println("* " + p.getName() + ": " + p.gameMode + " at " + p.getLocation() + ", health " + p.health + ", food " + p.food
                + (p.spectating != null ? ", watching " + p.spectating.getName() : ""));
        if (p.dialog != null) {
            out.println("  dialog: " + Text.plain(p.dialog.title()));
            p.dialog.body().forEach(b -> out.println("    " + Text.plain(b)));
            List<Component> buttons = p.dialog.buttons();
            for (int i = 0; i < buttons.size(); i++) out.println("    [" + (i + 1) + "] " + Text.plain(buttons.get(i)));
        }
        if (p.view.top() instanceof Chest chest && chest.getHolder() != p) {
            out.println("  menu: " + Text.plain(chest.title()));
            for (int i = 0; i < chest.getSize(); i++) {
                ItemStack item = chest.getItem(i);
                if (item != null && item.getType() != Material.BLACK_STAINED_GLASS_PANE) out.println("    " + i + ": " + describe(item));
            }
        }
        if (p.scoreboard instanceof SimpleScoreboard board && !board.sidebar().isEmpty()) out.println("  sidebar: " + String.join(" / ", board.sidebar()));
        if (p.actionBar != null) out.println("  action bar: " + Text.plain(p.actionBar));
        for (int i = 0; i < 41; i++) {
            ItemStack item = p.inventory.getItem(i);
            if (item != null) out.println("  inventory " + i + " (click " + p.view.raw(i) + ")" + (i == p.inventory.held ? " in hand" : "") + ": " + describe(item));
        }
        if (!p.effects.isEmpty()) out.println("  effects: " + String.join(", ", p.effects.values().stream().map(e -> e.getType().getKey().getKey() + " " + (e.getAmplifier() + 1) + " (" + e.getDuration() + " ticks)").toList()));
    }
}
