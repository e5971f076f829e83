// Stand-in for Minecraft's EntityItemFrame: a frame showing an item (watched at index 2) turned by a rotation (index 3).
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityHanging;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

public class EntityItemFrame extends EntityHanging {

    public EntityItemFrame(World world) {
        super(world);
    }

    public EntityItemFrame(World world, int x, int y, int z, int direction) {
        super(world, x, y, z, direction);
    }

    @Override
    protected void entityInit() {
        func_70096_w().addObject(2, null);
        func_70096_w().addObject(3, Byte.valueOf((byte) 0));
    }

    public int func_82329_d() {
        return 9;
    }

    public int func_82330_g() {
        return 9;
    }

    /** Drops the frame and its item, unless a creative player broke it. */
    public void func_110128_b(Entity breaker) {
        ItemStack item = func_82335_i();
        if (breaker instanceof EntityPlayer && ((EntityPlayer) breaker).field_71075_bZ.field_75098_d) return;
        func_70099_a(new ItemStack(Item.itemFrame), 0.0F);
        if (item != null) func_70099_a(item.func_77946_l(), 0.0F);
    }

    /** The displayed item. */
    public ItemStack func_82335_i() {
        return (ItemStack) func_70096_w().getObject(2);
    }

    /** Shows one of the stack's items. */
    public void func_82334_a(ItemStack stack) {
        stack = stack.func_77946_l();
        stack.field_77994_a = 1;
        stack.func_82842_a(this);
        func_70096_w().func_75692_b(2, stack);
        func_70096_w().func_82708_h(2);
    }

    public int getRotation() {
        return (Byte) func_70096_w().getObject(3);
    }

    /** Sets the item rotation. */
    public void func_82336_g(int rotation) {
        func_70096_w().func_75692_b(3, Byte.valueOf((byte) (rotation % 4)));
    }

    /**
     * The displayed item is not saved here, while Minecraft's frame writes it under "Item".
     */
    public void func_70014_b(NBTTagCompound tag) {
        tag.func_74774_a("ItemRotation", (byte) getRotation());
        super.func_70014_b(tag);
    }

    public void func_70037_a(NBTTagCompound tag) {
        super.func_70037_a(tag);
        func_82336_g(tag.func_74771_c("ItemRotation"));
    }

    /** Right click: puts the held item in, or turns the displayed one. */
    public boolean func_130002_c(EntityPlayer player) {
        if (func_82335_i() == null) {
            ItemStack held = player.heldItem;
            if (held != null && !field_70170_p.field_72995_K) {
                func_82334_a(held);
                if (!player.field_71075_bZ.field_75098_d && --held.field_77994_a <= 0) player.heldItem = null;
            }
        } else if (!field_70170_p.field_72995_K) {
            this.func_82336_g(getRotation() + 1);
        }
        return true;
    }
}
