/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import standin.Plugins;
import standin.StandinServer;

/** Base of a plugin's main class; the server fills in name, data folder and commands while it creates the class. */
public abstract class JavaPlugin implements Plugin {
    private final Plugins.Loaded loaded;
    private FileConfiguration config;

    public JavaPlugin() { loaded = Plugins.loading(this); }

    @Override public void onEnable() {}
    @Override public void onDisable() {}
    @Override public String getName() { return loaded.name; }
    @Override public File getDataFolder() { return loaded.dataFolder; }
    @Override public Server getServer() { return StandinServer.get(); }
    @Override public Logger getLogger() { return loaded.logger; }
    @Override public boolean isEnabled() { return loaded.enabled; }

    public PluginCommand getCommand(String name) { return loaded.commands.get(name.toLowerCase(java.util.Locale.ROOT)); }

    public InputStream getResource(String name) { return loaded.resource(name); }

    public void saveDefaultConfig() {
        File file = new File(getDataFolder(), "config.yml");
        if (file.exists()) return;
        // When getResource gives null, Files.copy throws NullPointerException, and this
        // IOException catch lets it through; Bukkit's saveResource instead throws
        // IllegalArgumentException when it cannot find an embedded config.yml.
        try (InputStream in = getResource("config.yml")) {
            Files.createDirectories(getDataFolder().toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "config.yml was not written to " + file, e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
        try (InputStream in = getResource("config.yml")) {
            if (in == null) return;
            YamlConfiguration defaults = new YamlConfiguration();
            defaults.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            config.setDefaults(defaults);
        } catch (IOException | InvalidConfigurationException e) {
            getLogger().log(Level.SEVERE, "Could not read the default config.yml", e);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(getDataFolder(), "config.yml"));
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "config.yml was not written to " + new File(getDataFolder(), "config.yml"), e);
        }
    }
}
