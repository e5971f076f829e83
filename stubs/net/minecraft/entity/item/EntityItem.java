// Stand-in for Minecraft's EntityItem: a stack lying in the world.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class EntityItem extends Entity {
    public final ItemStack item;

    public EntityItem(World world, double x, double y, double z, ItemStack item) {
        super(world);
        this.item = item;
        func_70107_b(x, y, z);
    }
}
