// Stand-in for Minecraft's ItemStack.
package net.minecraft.item;

import net.minecraft.entity.item.EntityItemFrame;
import net.minecraft.nbt.NBTTagCompound;

public final class ItemStack {
    /** Stack size. */
    public int field_77994_a;
    public int itemDamage;
    private final Item item;
    private NBTTagCompound tag;
    private EntityItemFrame itemFrame;

    public ItemStack(Item item) {
        this.item = item;
        this.field_77994_a = 1;
    }

    public Item func_77973_b() {
        return item;
    }

    /** A copy with its own tag, in no frame. */
    public ItemStack func_77946_l() {
        ItemStack copy = new ItemStack(item);
        copy.field_77994_a = field_77994_a;
        copy.itemDamage = itemDamage;
        if (tag != null) copy.tag = (NBTTagCompound) tag.copy();
        return copy;
    }

    public boolean func_77942_o() {
        return tag != null;
    }

    public NBTTagCompound func_77978_p() {
        return tag;
    }

    public void setTagCompound(NBTTagCompound tag) {
        this.tag = tag;
    }

    /** Sets the frame showing this stack. */
    public void func_82842_a(EntityItemFrame frame) {
        itemFrame = frame;
    }

    public EntityItemFrame getItemFrame() {
        return itemFrame;
    }
}
