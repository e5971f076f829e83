// Stand-in for Minecraft's Container: a list of slots that stacks move between.
package net.minecraft.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.item.ItemStack;

public class Container {
    public final List<Slot> inventorySlots = new ArrayList<Slot>();

    /** Moves the stack into the empty slots from start to end (exclusive), last first when reversed; true if moved. */
    protected boolean func_75135_a(ItemStack stack, int start, int end, boolean reverse) {
        // Only empty slots take the whole stack here, while Minecraft first tops up matching
        // stacks.
        for (int i = 0; i < end - start; i++) {
            Slot slot = inventorySlots.get(reverse ? end - 1 - i : start + i);
            if (slot.stack == null) {
                slot.stack = stack.func_77946_l();
                stack.field_77994_a = 0;
                return true;
            }
        }
        return false;
    }
}
