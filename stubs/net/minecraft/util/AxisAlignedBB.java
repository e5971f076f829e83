// Stand-in for Minecraft's AxisAlignedBB: a box in world coordinates.
package net.minecraft.util;

public class AxisAlignedBB {
    public double minX, minY, minZ, maxX, maxY, maxZ;

    public AxisAlignedBB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        func_72324_b(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** Sets the bounds. */
    public AxisAlignedBB func_72324_b(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
        return this;
    }

    public boolean intersectsWith(AxisAlignedBB other) {
        return other.maxX > minX && other.minX < maxX && other.maxY > minY && other.minY < maxY
                && other.maxZ > minZ && other.minZ < maxZ;
    }
}
