/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit;

/** Describes a world to load or create. */
public class WorldCreator {
    private final String name;
    private World.Environment environment = World.Environment.NORMAL;
    private long seed = new java.util.Random().nextLong();

    public WorldCreator(String name) { this.name = name; }
    public WorldCreator environment(World.Environment environment) { this.environment = environment; return this; }
    public WorldCreator seed(long seed) { this.seed = seed; return this; }
    public String name() { return name; }
    public World.Environment environment() { return environment; }
    public long seed() { return seed; }
    public World createWorld() { return standin.StandinServer.get().createWorld(this); }
}
