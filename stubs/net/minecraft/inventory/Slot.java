// Stand-in for Minecraft's Slot: one place for a stack in a container.
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;

public class Slot {
    public ItemStack stack;
}
