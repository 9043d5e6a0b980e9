/* Part of the stand-in for the Paper server (stubs/): only what the Blockjagd Bingo plugin calls. */
package org.bukkit;

import java.util.Locale;

/** Block and item types. The flag letters give Minecraft's properties: i item, b block, s solid (blocks movement),
 *  o occluding (full opaque cube), g falls (gravity), x interactable (right-click does something), L legacy. */
public enum Material implements Keyed {
    AIR("ib"), AMETHYST_SHARD("i"), ANCIENT_DEBRIS("ibso"), ANVIL("ibsgx"), ARROW("i"), BAKED_POTATO("i"),
    BARREL("ibsox"), BARRIER("ibso"), BEDROCK("ibso"), BLACK_DYE("i"), BLACK_STAINED_GLASS_PANE("ibs"),
    BLAST_FURNACE("ibsox"), BLAZE_POWDER("i"), BLAZE_ROD("i"), BLUE_ICE("ibso"), BLUE_WOOL("ibso"), BONE("i"),
    BONE_MEAL("i"), BOOK("i"), BOOKSHELF("ibso"), BOW("i"), BOWL("i"), BREAD("i"), BREWING_STAND("ibsx"), BRICK("i"),
    BRICKS("ibso"), BUCKET("i"), CACTUS("ibs"), CAKE("ibsx"), CAMPFIRE("ibsx"), CARROT("i"), CAULDRON("ibsx"),
    CHARCOAL("i"), CHEST("ibsx"), CLOCK("i"), COAL_BLOCK("ibso"), COBBLESTONE("ibso"), COBWEB("ib"), COMPASS("i"),
    COMPOSTER("ibsx"), COOKED_BEEF("i"), COOKED_CHICKEN("i"), COOKED_COD("i"), COOKED_MUTTON("i"),
    COOKED_PORKCHOP("i"), COPPER_BLOCK("ibso"), COPPER_INGOT("i"), CRAFTING_TABLE("ibsox"), CROSSBOW("i"),
    CRYING_OBSIDIAN("ibso"), CYAN_WOOL("ibso"), DIAMOND("i"), DIAMOND_BLOCK("ibso"), DIAMOND_BOOTS("i"),
    DIAMOND_PICKAXE("i"), DIAMOND_SWORD("i"), DIRT("ibso"), DISPENSER("ibsox"), DRIED_KELP("i"),
    DRIED_KELP_BLOCK("ibso"), DROPPER("ibsox"), EGG("i"), EMERALD("i"), ENCHANTED_BOOK("i"),
    ENCHANTING_TABLE("ibsx"), END_PORTAL("b"), ENDER_EYE("i"), ENDER_PEARL("i"), FEATHER("i"),
    FERMENTED_SPIDER_EYE("i"), FILLED_MAP("i"), FIRE("b"), FISHING_ROD("i"), FLINT("i"), FLINT_AND_STEEL("i"),
    FLOWER_POT("ibx"), FROSTED_ICE("bs"), FURNACE("ibsox"), GHAST_TEAR("i"), GLASS("ibs"), GLASS_BOTTLE("i"),
    GLISTERING_MELON_SLICE("i"), GLOWSTONE("ibs"), GOLD_BLOCK("ibso"), GOLD_INGOT("i"), GOLD_NUGGET("i"),
    GOLDEN_APPLE("i"), GOLDEN_CARROT("i"), GOLDEN_PICKAXE("i"), GRASS_BLOCK("ibso"), GRAVEL("ibsog"), GRAY_DYE("i"),
    GRAY_STAINED_GLASS_PANE("ibs"), GREEN_DYE("i"), GREEN_WOOL("ibso"), GUNPOWDER("i"), HONEY_BOTTLE("i"),
    HONEYCOMB("i"), HOPPER("ibsx"), ICE("ibs"), INK_SAC("i"), IRON_AXE("i"), IRON_BARS("ibs"), IRON_BLOCK("ibso"),
    IRON_BOOTS("i"), IRON_CHAIN("ibs"), IRON_HELMET("i"), IRON_INGOT("i"), IRON_PICKAXE("i"), IRON_SWORD("i"),
    ITEM_FRAME("i"), KELP("ib"), LADDER("ib"), LAPIS_LAZULI("i"), LAVA("b"), LAVA_BUCKET("i"), LEATHER("i"),
    LEATHER_BOOTS("i"), LECTERN("ibsx"), LEVER("ibx"), LIGHT_BLUE_DYE("i"), LIME_DYE("i"),
    LIME_STAINED_GLASS_PANE("ibs"), MAGENTA_WOOL("ibso"), MAGMA_BLOCK("ibso"), MAGMA_CREAM("i"), MAP("i"),
    MILK_BUCKET("i"), MINECART("i"), MUSHROOM_STEW("i"), NAME_TAG("i"), NETHER_PORTAL("b"), NETHER_WART("ib"),
    NETHERITE_INGOT("i"), NETHERITE_SCRAP("i"), NOTE_BLOCK("ibsox"), OAK_BOAT("i"), OAK_PLANKS("ibso"),
    OAK_SIGN("ibsx"), OBSIDIAN("ibso"), ORANGE_DYE("i"), ORANGE_WOOL("ibso"), PACKED_ICE("ibso"), PAINTING("i"),
    PAPER("i"), PISTON("ibs"), PLAYER_HEAD("ib"), POINTED_DRIPSTONE("ibsg"), POLISHED_ANDESITE("ibso"),
    POLISHED_DIORITE("ibso"), POLISHED_GRANITE("ibso"), POTATO("i"), POTION("i"), POWDER_SNOW("b"), PUFFERFISH("i"),
    PUMPKIN("ibsox"), PUMPKIN_PIE("i"), QUARTZ("i"), QUARTZ_BLOCK("ibso"), RABBIT_STEW("i"), RAIL("ib"),
    RED_DYE("i"), RED_NETHER_BRICKS("ibso"), RED_WOOL("ibso"), REDSTONE("i"), REDSTONE_TORCH("ib"), REPEATER("ibx"),
    ROTTEN_FLESH("i"), SADDLE("i"), SAND("ibsog"), SANDSTONE("ibso"), SEA_PICKLE("ib"), SEAGRASS("ib"), SHEARS("i"),
    SHIELD("i"), SLIME_BALL("i"), SLIME_BLOCK("ibso"), SMOKER("ibsox"), SMOOTH_STONE("ibso"), SOUL_CAMPFIRE("ibsx"),
    SOUL_FIRE("b"), SOUL_LANTERN("ibs"), SOUL_SAND("ibso"), SPIDER_EYE("i"), SPYGLASS("i"), STICK("i"),
    STONE_AXE("i"), STONE_BRICKS("ibso"), STONE_BUTTON("ibx"), STONE_PICKAXE("i"), STONE_PRESSURE_PLATE("ibs"),
    STONE_SWORD("i"), STRING("i"), SUGAR("i"), SUGAR_CANE("ib"), SUNFLOWER("ib"), SWEET_BERRY_BUSH("bx"),
    TARGET("ibso"), TINTED_GLASS("ibs"), TNT("ibsox"), TORCH("ib"), WATER("b"), WATER_BUCKET("i"), WHEAT("ib"),
    WHITE_BANNER("ibs"), WHITE_BED("ibsx"), WHITE_CARPET("ib"), WHITE_DYE("i"), WHITE_STAINED_GLASS("ibs"),
    WHITE_WOOL("ibso"), WITHER_ROSE("ib"), WOODEN_SHOVEL("i"), YELLOW_DYE("i"), YELLOW_WOOL("ibso"),
    ZOMBIE_HEAD("ib"), STONE("ibso"), SPRUCE_PLANKS("ibso"), BIRCH_PLANKS("ibso"), RAW_IRON("i"), BEEF("i"),
    NETHERITE_SWORD("i"), NETHERITE_UPGRADE_SMITHING_TEMPLATE("i"), LEGACY_STONE("ibsoL");

    private final String flags;
    private final NamespacedKey key;

    Material(String flags) {
        this.flags = flags;
        this.key = flags.contains("L") ? null : NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    /** "minecraft:" prefix optional, case and spaces ignored; null when no constant has that name. */
    public static Material matchMaterial(String name) {
        if (name == null) throw new IllegalArgumentException("Name cannot be null");
        String n = name.startsWith("minecraft:") ? name.substring(10) : name;
        n = n.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
        for (Material m : values()) if (m.name().equals(n)) return m;
        return null;
    }

    @Override
    public NamespacedKey getKey() {
        // Legacy constants give null here, whereas Bukkit throws IllegalArgumentException; because
        // of this null, translationKey on a legacy constant fails with a NullPointerException.
        return key;
    }

    /** block.minecraft.<id> for blocks (also when they are items), item.minecraft.<id> otherwise. */
    public String translationKey() {
        return (isBlock() ? "block." : "item.") + getKey().getNamespace() + "." + getKey().getKey();
    }

    public boolean isLegacy() { return flags.contains("L"); }
    public boolean isItem() { return flags.contains("i"); }
    public boolean isBlock() { return flags.contains("b"); }
    public boolean isAir() { return this == AIR; }
    public boolean isSolid() { return flags.contains("s"); }
    public boolean isOccluding() { return flags.contains("o"); }
    public boolean hasGravity() { return flags.contains("g"); }
    @Deprecated
    public boolean isInteractable() { return flags.contains("x"); }
}
