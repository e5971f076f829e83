package com.example.itemframeplus.core;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

/**
 * Crafting hooks for maps.
 */
public class CraftingHooks {

    /**
     * If the crafted stack is a map flagged with {@code "map_is_scaling"},
     * runs the item's creation hook with the given world and player and then
     * clears the flag. Does nothing when
     * {@link MapStyleConfig#fixMapShiftClick} is off.
     *
     * @param result the crafted result stack.
     * @param world  the world in which the crafting happened.
     * @param player the player doing the crafting.
     */
    public static void prepareShiftClickedCraft(ItemStack result, World world, EntityPlayer player) {
        // With the option off, flagged stacks keep their flag and the hook never runs here.
        if (!MapStyleConfig.fixMapShiftClick) return;
        if (result == null) return;
        if (result.func_77973_b() != Item.field_77744_bd) return;
        // Checked first so the tag is only read on stacks that have one; a missing
        // "map_is_scaling" key reads as false.
        if (!result.func_77942_o()) return;
        if (!result.func_77978_p().func_74767_n("map_is_scaling")) return;

        // Run the map's creation hook with the real world and player.
        result.func_77973_b().func_77622_d(result, world, player);

        // Clear the flag so the hook isn't run again for this stack.
        result.func_77978_p().func_74757_a("map_is_scaling", false);
    }
}
