// Stand-in for Minecraft's Entity.
package net.minecraft.entity;

import net.minecraft.entity.item.EntityItem;
import net.minecraft.item.ItemStack;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.DamageSource;
import net.minecraft.util.MathHelper;
import net.minecraft.world.World;

public abstract class Entity {
    private static int nextEntityId;

    /** Entity id. */
    public int field_70157_k = nextEntityId++;
    /** World. */
    public World field_70170_p;
    public double posX, posY, posZ;
    /** Yaw, previous yaw, pitch and previous pitch. */
    public float field_70177_z, field_70126_B, field_70125_A, field_70127_C;
    /** Bounding box. */
    public final AxisAlignedBB field_70121_D = new AxisAlignedBB(0, 0, 0, 0, 0, 0);
    public boolean isDead;
    private final DataWatcher dataWatcher = new DataWatcher();

    public Entity(World world) {
        field_70170_p = world;
        entityInit();
    }

    protected void entityInit() {
    }

    public DataWatcher func_70096_w() {
        return dataWatcher;
    }

    /** Sets the position. */
    public void func_70107_b(double x, double y, double z) {
        posX = x;
        posY = y;
        posZ = z;
    }

    /** How far the box grows for the crosshair to hit the entity. */
    public float func_70111_Y() {
        return 0.1F;
    }

    /** Takes a hit; returns whether it hurt. */
    public boolean func_70097_a(DamageSource source, float amount) {
        return false;
    }

    /** Light to render with, taken two thirds of the way up the box. */
    public int func_70070_b(float partialTicks) {
        // Reads light even where no chunk is loaded, while Minecraft's Entity returns 0 there.
        double y = posY + (field_70121_D.maxY - field_70121_D.minY) * 0.66D;
        return field_70170_p.func_72802_i(MathHelper.func_76128_c(posX), MathHelper.func_76128_c(y), MathHelper.func_76128_c(posZ), 0);
    }

    /** Drops a stack into the world here. */
    public EntityItem func_70099_a(ItemStack stack, float yOffset) {
        EntityItem item = new EntityItem(field_70170_p, posX, posY + yOffset, posZ, stack);
        field_70170_p.func_72838_d(item);
        return item;
    }

    /** Plays a sound at the entity. */
    public void func_85030_a(String name, float volume, float pitch) {
        field_70170_p.playSoundAtEntity(this, name, volume, pitch);
    }

    public void setDead() {
        isDead = true;
    }
}
