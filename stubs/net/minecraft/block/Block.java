// Stand-in for Minecraft's Block: block ids with their materials.
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class Block {
    /** Blocks by id. */
    public static final Block[] field_71973_m = new Block[4096];
    /** Stone. */
    public static final Block field_71981_t = new Block(1, Material.rock);

    /** Block id. */
    public final int field_71990_ca;
    /** Material. */
    public final Material field_72018_cp;

    public Block(int id, Material material) {
        field_71990_ca = id;
        field_72018_cp = material;
        // An id already taken is overwritten here, while Minecraft's Block throws.
        field_71973_m[id] = this;
    }
}
