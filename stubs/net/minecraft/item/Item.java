// Stand-in for Minecraft's Item.
package net.minecraft.item;

import net.minecraft.entity.item.EntityItemFrame;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class Item {
    /** The filled map. */
    public static final ItemMap field_77744_bd = new ItemMap();
    public static final Item itemFrame = new ItemHangingEntity(EntityItemFrame.class);

    /** Called when the stack is crafted. */
    public void func_77622_d(ItemStack stack, World world, EntityPlayer player) {
    }
}
