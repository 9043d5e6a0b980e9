/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import standin.StandinServer;

/** Static access to the running server. */
public final class Bukkit {
    private Bukkit() {}

    public static World getWorld(String name) { return StandinServer.get().world(name); }
    public static List<World> getWorlds() { return StandinServer.get().worlds(); }
    public static Collection<? extends Player> getOnlinePlayers() { return StandinServer.get().onlinePlayers(); }
    public static Player getPlayer(UUID id) { return StandinServer.get().player(id); }
    public static PluginManager getPluginManager() { return StandinServer.get().pluginManager(); }
    public static BukkitScheduler getScheduler() { return StandinServer.get().scheduler(); }
    public static ScoreboardManager getScoreboardManager() { return StandinServer.get().scoreboardManager(); }
    public static Inventory createInventory(InventoryHolder owner, int size, Component title) { return new standin.Chest(owner, size, title); }
    public static List<Recipe> getRecipesFor(ItemStack result) { return standin.BuiltinRecipes.recipesFor(result); }
}
