/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit.potion;

import java.util.Objects;

/** An effect of a type with a duration (ticks) and an amplifier (0 = level I). */
public class PotionEffect {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean particles;
    private final boolean icon;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this(type, duration, amplifier, ambient, particles, particles);
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        // A null type is not checked here, whereas Bukkit rejects it with
        // IllegalArgumentException.
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.particles = particles;
        this.icon = icon;
    }

    public PotionEffectType getType() { return type; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }

    @Override public boolean equals(Object o) {
        return o instanceof PotionEffect e && e.type.equals(type) && e.duration == duration && e.amplifier == amplifier
                && e.ambient == ambient && e.particles == particles && e.icon == icon;
    }
    @Override public int hashCode() { return Objects.hash(type, duration, amplifier, ambient, particles, icon); }
    @Override public String toString() {
        return type.getKey().getKey() + ":" + duration + "t-x" + amplifier + (ambient ? " ambient" : "")
                + (particles ? "" : " no-particles") + (icon ? "" : " no-icon");
    }
}
