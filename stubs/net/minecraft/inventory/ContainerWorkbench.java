// Stand-in for Minecraft's ContainerWorkbench: slot 0 the crafting result, 1-9 the grid, 10-45 the player's inventory.
package net.minecraft.inventory;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class ContainerWorkbench extends Container {
    /** World. */
    private World field_75161_g;

    public ContainerWorkbench(World world) {
        field_75161_g = world;
        for (int i = 0; i < 46; i++) {
            inventorySlots.add(new Slot());
        }
    }

    /** Shift-click: moves the slot's stack into the inventory (the result) or out of it; returns what was there. */
    public ItemStack func_82846_b(EntityPlayer player, int index) {
        ItemStack moved = null;
        Slot slot = inventorySlots.get(index);
        if (slot.stack != null) {
            ItemStack stack = slot.stack;
            moved = stack.func_77946_l();
            // Inventory stacks go into the grid here, while Minecraft's workbench moves them
            // between main inventory and hotbar.
            if (index < 10 ? !func_75135_a(stack, 10, 46, true) : !func_75135_a(stack, 1, 10, false)) return null;
            if (stack.field_77994_a == 0) slot.stack = null;
        }
        return moved;
    }
}
