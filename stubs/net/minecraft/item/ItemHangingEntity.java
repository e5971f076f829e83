// Stand-in for Minecraft's ItemHangingEntity: the item that hangs an entity on the side of a block.
package net.minecraft.item;

import net.minecraft.entity.EntityHanging;
import net.minecraft.entity.item.EntityItemFrame;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.Direction;
import net.minecraft.world.World;

public class ItemHangingEntity extends Item {
    /** The hanging entity's class. */
    private final Class field_82811_a;

    public ItemHangingEntity(Class hangingEntityClass) {
        field_82811_a = hangingEntityClass;
    }

    /** Use on a block's side: hangs the entity there when it fits (not on the bottom or top). */
    public boolean func_77648_a(ItemStack stack, EntityPlayer player, World world, int x, int y, int z, int side,
                                float hitX, float hitY, float hitZ) {
        if (side == 0 || side == 1) return false;
        // Only item frames are hung here, while Minecraft's item also places paintings.
        if (field_82811_a != EntityItemFrame.class || !player.func_82247_a(x, y, z, side, stack)) return false;
        EntityHanging entity = new EntityItemFrame(world, x, y, z, Direction.facingToDirection[side]);
        if (entity.func_70518_d()) {
            if (!world.field_72995_K) world.func_72838_d(entity);
            --stack.field_77994_a;
        }
        return true;
    }
}
