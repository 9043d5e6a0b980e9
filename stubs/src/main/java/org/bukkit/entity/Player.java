/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.entity;

import java.util.Collection;
import java.util.UUID;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.util.Vector;

public interface Player extends HumanEntity {
    UUID getUniqueId();
    @Deprecated String getLocale();
    boolean isOnline();
    World getWorld();
    Location getLocation();
    boolean teleport(Location location);
    void setVelocity(Vector velocity);
    void setFallDistance(float distance);
    void setFireTicks(int ticks);
    boolean isInLava();
    boolean isSneaking();
    GameMode getGameMode();
    void setGameMode(GameMode mode);
    InventoryView getOpenInventory();
    InventoryView openInventory(Inventory inventory);
    void closeInventory();
    ItemStack getItemOnCursor();
    void setSpectatorTarget(Entity entity);
    void setFoodLevel(int level);
    void setSaturation(float saturation);
    void setHealth(double health);
    void setLevel(int level);
    void setExp(float exp);
    void setRespawnLocation(Location location, boolean force);
    Collection<PotionEffect> getActivePotionEffects();
    boolean addPotionEffect(PotionEffect effect);
    void removePotionEffect(PotionEffectType type);
    void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);
    void setScoreboard(Scoreboard scoreboard);
}
