// Stand-in for the game (Minecraft): the items that the mods count.
package net.minecraft.world.item;

/**
 * Holds only ten items, where the game's Items lists every item.
 */
public final class Items {
    public static final Item TOTEM_OF_UNDYING = new Item();
    public static final Item GOLDEN_APPLE = new Item();
    public static final Item ENCHANTED_GOLDEN_APPLE = new Item();
    public static final Item ENDER_PEARL = new Item();
    public static final Item EXPERIENCE_BOTTLE = new Item();
    public static final Item COBWEB = new Item();
    public static final Item END_CRYSTAL = new Item();
    public static final Item OBSIDIAN = new Item();
    public static final Item GLOWSTONE = new Item();
    public static final Item RESPAWN_ANCHOR = new Item();

    private Items() {
    }
}
