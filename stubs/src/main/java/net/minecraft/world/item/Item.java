// Stand-in for the game (Minecraft): a kind of item.
package net.minecraft.world.item;

public class Item {
}
