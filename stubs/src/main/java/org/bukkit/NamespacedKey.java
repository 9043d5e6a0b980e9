/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit;

import java.util.Objects;

/** A "namespace:key" identifier; both parts are lower-case ids. */
public final class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (namespace == null || !namespace.matches("[a-z0-9._-]+")) throw new IllegalArgumentException("Invalid namespace: " + namespace);
        if (key == null || !key.matches("[a-z0-9/._-]+")) throw new IllegalArgumentException("Invalid key: " + key);
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    /** "ns:key", or "key" / ":key" for the minecraft namespace; null when not a valid key. */
    public static NamespacedKey fromString(String string) {
        if (string == null || string.isEmpty()) throw new IllegalArgumentException("Input string must not be empty or null");
        String[] parts = string.split(":", 3);
        if (parts.length > 2) return null;
        String ns = parts.length == 2 && !parts[0].isEmpty() ? parts[0] : "minecraft";
        String k = parts[parts.length - 1];
        return ns.matches("[a-z0-9._-]+") && k.matches("[a-z0-9/._-]+") ? new NamespacedKey(ns, k) : null;
    }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }

    @Override public boolean equals(Object o) { return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key); }
    @Override public int hashCode() { return Objects.hash(namespace, key); }
    @Override public String toString() { return namespace + ":" + key; }
}
