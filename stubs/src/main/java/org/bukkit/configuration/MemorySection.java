/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/** Section backed by an insertion-ordered map; child sections are MemorySections, Maps/Lists are stored as given. */
public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String fullPath;

    protected MemorySection() {
        root = this;
        fullPath = "";
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        MemorySection p = (MemorySection) parent;
        root = p.root;
        fullPath = p.fullPath.isEmpty() ? path : p.fullPath + "." + path;
    }

    /**
     * The separator here is always '.', whereas Bukkit takes it from the root configuration's
     * options.
     */
    private static String[] split(String path) { return path.split("\\.", -1); }

    /** Own value at path (no defaults); sections are walked, raw Maps are not. */
    private Object find(String path) {
        if (path.isEmpty()) return this;
        String[] parts = split(path);
        MemorySection s = this;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(s.map.get(parts[i]) instanceof MemorySection next)) return null;
            s = next;
        }
        return s.map.get(parts[parts.length - 1]);
    }

    /** Value at the same absolute path in the root's default configuration, if any. */
    private Object defaultAt(String path) {
        Configuration d = root instanceof MemoryConfiguration mc ? mc.defaults : null;
        return d == null ? null : d.get(fullPath.isEmpty() ? path : fullPath + "." + path);
    }

    private <T> T pick(String path, Function<Object, T> conv, T zero) {
        T v = conv.apply(find(path));
        if (v == null) v = conv.apply(defaultAt(path));
        return v != null ? v : zero;
    }

    private <T> T pickOr(String path, Function<Object, T> conv, T def) {
        T v = conv.apply(find(path));
        return v != null ? v : def;
    }

    private static String asString(Object o) {
        return o instanceof String s ? s
                : o instanceof Number || o instanceof Boolean || o instanceof Character ? String.valueOf(o) : null;
    }

    private static Integer asInt(Object o) { return o instanceof Number n ? n.intValue() : null; }

    private static Long asLong(Object o) { return o instanceof Number n ? n.longValue() : null; }

    private static Boolean asBoolean(Object o) { return o instanceof Boolean b ? b : null; }

    private static List<?> asList(Object o) { return o instanceof List<?> l ? l : null; }

    @Override
    public Set<String> getKeys(boolean deep) {
        // Keys from the defaults are never added here; Bukkit adds them when the root's options
        // ask to copy defaults.
        return new LinkedHashSet<>(getValues(deep).keySet());
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> {
            out.put(k, v);
            if (deep && v instanceof MemorySection s) s.getValues(true).forEach((ck, cv) -> out.put(k + "." + ck, cv));
        });
        return out;
    }

    @Override
    public Object get(String path) {
        Object v = find(path);
        return v != null ? v : defaultAt(path);
    }

    @Override
    public void set(String path, Object value) {
        // An empty path is accepted here and stored as a key of its own, whereas Bukkit rejects it
        // with IllegalArgumentException.
        String[] parts = split(path);
        MemorySection s = this;
        for (int i = 0; i < parts.length - 1; i++) {
            if (s.map.get(parts[i]) instanceof MemorySection next) s = next;
            else if (value == null) return;
            else s = (MemorySection) s.createSection(parts[i]);
        }
        String last = parts[parts.length - 1];
        if (value == null) s.map.remove(last);
        else s.map.put(last, value);
    }

    @Override
    public ConfigurationSection createSection(String path) {
        String[] parts = split(path);
        MemorySection s = this;
        for (int i = 0; i < parts.length; i++) {
            if (i < parts.length - 1 && s.map.get(parts[i]) instanceof MemorySection next) { s = next; continue; }
            MemorySection child = new MemorySection(s, parts[i]);
            s.map.put(parts[i], child);
            s = child;
        }
        return s;
    }

    @Override public String getString(String path) { return pick(path, MemorySection::asString, null); }
    @Override public String getString(String path, String def) { return pickOr(path, MemorySection::asString, def); }
    @Override public int getInt(String path) { return pick(path, MemorySection::asInt, 0); }
    @Override public int getInt(String path, int def) { return pickOr(path, MemorySection::asInt, def); }
    @Override public long getLong(String path) { return pick(path, MemorySection::asLong, 0L); }
    @Override public long getLong(String path, long def) { return pickOr(path, MemorySection::asLong, def); }
    @Override public boolean getBoolean(String path) { return pick(path, MemorySection::asBoolean, false); }
    @Override public boolean getBoolean(String path, boolean def) { return pickOr(path, MemorySection::asBoolean, def); }
    @Override public List<?> getList(String path) { return pick(path, MemorySection::asList, null); }
    @Override public boolean isList(String path) { return get(path) instanceof List; }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) for (Object o : list) {
            if (o instanceof String s) out.add(s);
            else if (o instanceof Boolean || o instanceof Character || o instanceof Byte || o instanceof Short
                    || o instanceof Integer || o instanceof Long || o instanceof Float || o instanceof Double)
                out.add(String.valueOf(o));
        }
        return out;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) for (Object o : list) if (o instanceof Map<?, ?> m) out.add(m);
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        // Only the section's own values count, so a section that exists only in the defaults gives
        // null; Bukkit instead creates a matching section for it.
        return find(path) instanceof ConfigurationSection s ? s : null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "', values=" + map + "]";
    }
}
