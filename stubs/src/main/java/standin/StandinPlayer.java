/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.kyori.adventure.dialog.DialogLike;
import net.kyori.adventure.text.Component;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.util.Vector;

/** A connected player as the server sees it; what the client would show is kept and printed. */
public final class StandinPlayer implements Player {
    private final StandinServer server;
    private final String name;
    private final UUID id;
    final Pockets inventory = new Pockets(this);
    private final Chest crafting = new Chest(this, 5, Component.text("Crafting"));
    boolean op, online, sneaking;
    String locale;
    ItemStack cursor;
    GameMode gameMode = GameMode.SURVIVAL;
    Location location, respawn;
    Vector velocity = new Vector();
    float fallDistance, saturation = 5, exp;
    double health = 20;
    int food = 20, fireTicks, level;
    final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    Scoreboard scoreboard;
    Entity spectating;
    View view;
    ShownDialog dialog;
    Component actionBar;
    final List<String> sounds = new ArrayList<>();

    StandinPlayer(StandinServer server, String name) {
        this.server = server; this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        this.view = new View(crafting, inventory, this);
    }

    private void show(String text) { server.out.println("[" + name + "] " + text); }

    @Override public String getName() { return name; }
    @Override public boolean isOp() { return op; }
    @Override public UUID getUniqueId() { return id; }
    @Override public String getLocale() { return locale; }
    @Override public boolean isOnline() { return online; }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Location getLocation() { return location.clone(); }
    /**
     * Always returns true and only moves the stored location, unlike Paper, where teleport fires a
     * PlayerTeleportEvent that a listener can cancel so the call returns false.
     */
    @Override public boolean teleport(Location target) {
        location = target.clone();
        return true;
    }
    @Override public void setVelocity(Vector velocity) { this.velocity = velocity; }
    @Override public void setFallDistance(float distance) { fallDistance = distance; }
    @Override public void setFireTicks(int ticks) { fireTicks = ticks; }
    @Override public boolean isInLava() { return location.getBlock().getType() == Material.LAVA; }
    @Override public boolean isSneaking() { return sneaking; }
    @Override public GameMode getGameMode() { return gameMode; }
    @Override public void setGameMode(GameMode mode) {
        if (mode == gameMode || server.plugins().callEvent(new PlayerGameModeChangeEvent(this, mode)).isCancelled()) return;
        gameMode = mode;
        if (mode != GameMode.SPECTATOR) spectating = null;
    }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public InventoryView getOpenInventory() { return view; }
    @Override public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        view = new View(inventory, this.inventory, this);
        show("(menu) " + Text.plain(inventory instanceof Chest c ? c.title() : null));
        return view;
    }
    @Override public void closeInventory() {
        // A cursor item with no empty slot to go into is discarded here, while the game drops it
        // at the player's feet, and no InventoryCloseEvent is fired, unlike Paper.
        if (cursor != null) { int free = inventory.firstEmpty(); if (free >= 0) inventory.setItem(free, cursor); cursor = null; }
        view = new View(crafting, inventory, this);
    }
    @Override public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(Material.AIR) : cursor; }
    @Override public void setSpectatorTarget(Entity entity) {
        spectating = entity;
        if (entity instanceof Player target) location = target.getLocation();
    }
    @Override public void setFoodLevel(int level) { food = level; }
    @Override public void setSaturation(float saturation) { this.saturation = saturation; }
    /**
     * Accepts any value, unlike Bukkit, which throws IllegalArgumentException for health below
     * zero or above the maximum.
     */
    @Override public void setHealth(double health) { this.health = health; }
    @Override public void setLevel(int level) { this.level = level; }
    @Override public void setExp(float exp) { this.exp = exp; }
    @Override public void setRespawnLocation(Location location, boolean force) { respawn = location == null ? null : location.clone(); }
    @Override public Collection<PotionEffect> getActivePotionEffects() { return List.copyOf(effects.values()); }
    @Override public boolean addPotionEffect(PotionEffect effect) { effects.put(effect.getType(), effect); return true; }
    @Override public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    /**
     * Only records the sound and ignores location, category, volume and pitch.
     */
    @Override public void playSound(Location at, Sound sound, SoundCategory category, float volume, float pitch) { sounds.add(String.valueOf(sound)); }
    @Override public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }

    @Override public void sendMessage(Component message) { show(Text.plain(message)); }
    @Override public void sendActionBar(Component message) { actionBar = message; }
    @Override public void showDialog(DialogLike dialog) {
        this.dialog = (ShownDialog) dialog;
        show("(dialog) " + Text.plain(this.dialog.title()));
    }
    @Override public void closeDialog() { dialog = null; }

    /** One server tick: fire burns out, effects run down. */
    void tick() {
        if (fireTicks > 0) fireTicks--;
        // Each rebuilt effect loses its ambient and particle flags, unlike the server, which keeps
        // an effect's settings as it runs down.
        effects.replaceAll((type, e) -> new PotionEffect(type, e.getDuration() - 1, e.getAmplifier(), false, false));
        effects.values().removeIf(e -> e.getDuration() <= 0);
    }

    @Override public String toString() { return name; }
}
