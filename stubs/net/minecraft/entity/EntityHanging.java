// Stand-in for Minecraft's EntityHanging: an entity hung on the side of a block.
package net.minecraft.entity;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Direction;
import net.minecraft.world.World;

public abstract class EntityHanging extends Entity {
    /** Hanging direction (see Direction). */
    public int field_82332_a;
    /** The block it hangs on. */
    public int field_70523_b, field_70524_c, field_70521_d;

    public EntityHanging(World world) {
        super(world);
    }

    public EntityHanging(World world, int x, int y, int z, int direction) {
        this(world);
        field_70523_b = x;
        field_70524_c = y;
        field_70521_d = z;
        func_82328_a(direction);
    }

    /** Faces the direction and takes the place and box in front of the block's side. */
    public void func_82328_a(int direction) {
        field_82332_a = direction;
        field_70177_z = field_70126_B = direction * 90;
        double halfDepth = 1.0D / 32.0D;
        double halfWidth = func_82329_d() / 32.0D;
        double halfHeight = func_82330_g() / 32.0D;
        double x = field_70523_b + 0.5D + Direction.field_71583_a[direction] * (0.5D + halfDepth);
        double y = field_70524_c + 0.5D;
        double z = field_70521_d + 0.5D + Direction.field_71581_b[direction] * (0.5D + halfDepth);
        func_70107_b(x, y, z);
        double halfX = Direction.field_71583_a[direction] == 0 ? halfWidth : halfDepth;
        double halfZ = Direction.field_71581_b[direction] == 0 ? halfWidth : halfDepth;
        // The box is not inset here, while Minecraft's EntityHanging shrinks it by 1/32 on each
        // side.
        field_70121_D.func_72324_b(x - halfX, y - halfHeight, z - halfZ, x + halfX, y + halfHeight, z + halfZ);
    }

    /** Whether the block behind is solid and nothing is in the way. */
    public boolean func_70518_d() {
        if (!field_70170_p.func_72945_a(this, field_70121_D).isEmpty()) return false;
        // Only the one block behind is checked, while Minecraft checks every block the width and
        // height cover.
        if (!field_70170_p.func_72803_f(field_70523_b, field_70524_c, field_70521_d).func_76220_a()) return false;
        for (Object other : field_70170_p.func_72839_b(this, field_70121_D)) {
            if (other instanceof EntityHanging) return false;
        }
        return true;
    }

    /** Breaks on any hit. */
    public boolean func_70097_a(DamageSource source, float amount) {
        if (!isDead && !field_70170_p.field_72995_K) {
            setDead();
            func_110128_b(source.func_76346_g());
        }
        return true;
    }

    /** Width in pixels. */
    public abstract int func_82329_d();

    /** Height in pixels. */
    public abstract int func_82330_g();

    /** Drops what is left when broken by the entity. */
    public abstract void func_110128_b(Entity breaker);

    /** Writes to NBT. */
    public void func_70014_b(NBTTagCompound tag) {
        tag.func_74774_a("Direction", (byte) field_82332_a);
        tag.setInteger("TileX", field_70523_b);
        tag.setInteger("TileY", field_70524_c);
        tag.setInteger("TileZ", field_70521_d);
    }

    /** Reads from NBT. */
    public void func_70037_a(NBTTagCompound tag) {
        field_70523_b = tag.getInteger("TileX");
        field_70524_c = tag.getInteger("TileY");
        field_70521_d = tag.getInteger("TileZ");
        func_82328_a(tag.func_74771_c("Direction"));
    }
}
