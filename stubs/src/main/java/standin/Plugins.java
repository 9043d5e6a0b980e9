/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.yaml.snakeyaml.Yaml;

/** Loads plugins from plugin.yml, keeps their listeners and hands events to them in priority order. */
public final class Plugins implements PluginManager {
    /** What the server knows of one plugin; JavaPlugin reads it while its constructor runs. */
    public static final class Loaded {
        public final String name;
        public final File dataFolder;
        public final Logger logger;
        public final Map<String, PluginCommand> commands = new LinkedHashMap<>();
        public boolean enabled;
        final Function<String, InputStream> resources;
        Plugin plugin;

        Loaded(String name, File dataFolder, Logger logger, Function<String, InputStream> resources) {
            this.name = name; this.dataFolder = dataFolder; this.logger = logger; this.resources = resources;
        }
        public InputStream resource(String path) { return resources.apply(path); }
    }

    private record Registration(Listener listener, Method method, EventHandler info, Plugin plugin) {}

    private static Loaded pending;
    private final StandinServer server;
    private final List<Loaded> plugins = new ArrayList<>();
    private final List<Registration> handlers = new ArrayList<>();

    Plugins(StandinServer server) { this.server = server; }

    public static Loaded loading(Plugin plugin) {
        if (pending == null) throw new IllegalStateException("A plugin's main class is created by the server only");
        Loaded result = pending; pending = null; result.plugin = plugin;
        return result;
    }

    /** Loads a plugin jar: plugin.yml and classes come from the jar. */
    public Plugin load(Path jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toUri().toURL()}, Plugins.class.getClassLoader());
        return load(loader, path -> {
            try {
                URL url = loader.findResource(path);
                return url == null ? null : url.openStream();
            } catch (IOException e) { return null; }
        });
    }

    /** Loads the plugin whose plugin.yml the class loader offers (tests: the class path). */
    public Plugin load(ClassLoader loader) throws Exception {
        return load(loader, loader::getResourceAsStream);
    }

    @SuppressWarnings("unchecked")
    private Plugin load(ClassLoader loader, Function<String, InputStream> resources) throws Exception {
        Map<String, Object> description;
        try (InputStream in = resources.apply("plugin.yml")) {
            if (in == null) throw new IOException("plugin.yml not found");
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        File folder = server.getWorldContainer().toPath().resolve("plugins").resolve(name).toFile();
        Loaded loaded = new Loaded(name, folder, logger(name, server.out), resources);
        if (description.get("commands") instanceof Map<?, ?> map)
            for (Object command : map.keySet()) loaded.commands.put(command.toString().toLowerCase(Locale.ROOT), null);
        pending = loaded;
        Plugin plugin;
        try {
            plugin = (Plugin) Class.forName(String.valueOf(description.get("main")), true, loader).getConstructor().newInstance();
        } finally { pending = null; }
        for (String label : new ArrayList<>(loaded.commands.keySet())) {
            PluginCommand command = new PluginCommand(label, plugin);
            loaded.commands.put(label, command);
            server.commands().register(name.toLowerCase(Locale.ROOT), command);
        }
        plugins.add(loaded);
        server.out.println("[server] Loading " + name + " (" + description.get("version") + ")");
        // Each plugin is enabled right after it loads, and plugin.yml's depend and softdepend
        // entries are not read; Paper orders loading by them.
        loaded.enabled = true;
        try {
            plugin.onEnable();
        } catch (Throwable error) {
            loaded.logger.log(Level.SEVERE, "Error occurred while enabling " + name, error);
            disablePlugin(plugin);
        }
        return plugin;
    }

    static Logger logger(String name, PrintStream out) {
        Logger logger = Logger.getLogger("standin." + name + "." + System.identityHashCode(out));
        logger.setUseParentHandlers(false);
        for (Handler h : logger.getHandlers()) logger.removeHandler(h);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
                out.println("[" + name + "] " + level + record.getMessage());
                for (Throwable t = record.getThrown(); t != null; t = t.getCause()) {
                    out.println("    " + t);
                    if (System.getenv("STANDIN_TRACE") != null) for (StackTraceElement e : t.getStackTrace()) out.println("      at " + e);
                }
            }
            @Override public void flush() { out.flush(); }
            @Override public void close() {}
        });
        return logger;
    }

    Loaded loaded(Plugin plugin) { return plugins.stream().filter(l -> l.plugin == plugin).findFirst().orElse(null); }

    @Override public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, so a non-public method marked @EventHandler is never
        // registered, whereas Bukkit also registers the listener class's own non-public handler
        // methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            handlers.add(new Registration(listener, method, info, plugin));
        }
        handlers.sort(Comparator.comparing(h -> h.info.priority()));
    }

    /** Hands the event to every enabled listener that takes it, lowest priority first. */
    public <T extends Event> T callEvent(T event) {
        for (Registration h : List.copyOf(handlers)) {
            if (!h.method.getParameterTypes()[0].isInstance(event) || !h.plugin.isEnabled()) continue;
            if (h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                loaded(h.plugin).logger.log(Level.SEVERE, h.plugin.getName() + " failed while handling " + event.getEventName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event;
    }

    @Override public void disablePlugin(Plugin plugin) {
        Loaded loaded = loaded(plugin);
        if (loaded == null || !loaded.enabled) return;
        server.out.println("[server] Disabling " + loaded.name);
        try {
            plugin.onDisable();
        } catch (Throwable error) {
            loaded.logger.log(Level.SEVERE, "Error occurred while disabling " + loaded.name, error);
        }
        loaded.enabled = false;
        handlers.removeIf(h -> h.plugin == plugin);
        server.scheduler().cancel(plugin);
    }

    void disableAll() { for (Loaded l : List.copyOf(plugins)) disablePlugin(l.plugin); }
}
