/*
 * Holds the round options with their defaults and decides which damage events are cancelled.
 */
package de.lorvaren;

public final class Settings {
    public boolean top = true, down = true, fallDamage, damage = true, hunger, pvp, keepInventory = true, nightVision = true, lavaDamage;
    public enum MobDifficulty {
        PEACEFUL("Friedlich"),
        EASY("Leicht"),
        NORMAL("Normal"),
        HARD("Schwer");
        private final String label;
        MobDifficulty(String label) { this.label = label; }
        @Override public String toString() { return label; }
    }
    public GoalPool.Difficulty difficulty = GoalPool.Difficulty.NORMAL;
    public MobDifficulty mobDifficulty = MobDifficulty.NORMAL;
    public boolean autoStart;

    public enum DamageKind { FALL, LAVA, LAVA_AFTERBURN, OTHER }

    /**
     * True when any one holds: the safe phase, damage off entirely, fall damage off for a fall,
     * lava damage off for lava or afterburn, or PvP off for a player attack.
     */
    public boolean blocksDamage(DamageKind kind, boolean safePhase, boolean playerAttack) {
        return safePhase || !damage || !fallDamage && kind == DamageKind.FALL || !lavaDamage && (kind == DamageKind.LAVA || kind == DamageKind.LAVA_AFTERBURN) || !pvp && playerAttack;
    }
    public int autoStartSeconds = 90, target = 20, durationSeconds = 30 * 60, speed = 0, haste = 0;
}
