// Stand-in for Minecraft's Material: solidity and map colour of a kind of block.
package net.minecraft.block.material;

public class Material {
    public static final Material air = new Material(MapColor.airColor, false);
    public static final Material rock = new Material(MapColor.stoneColor, true);

    /** Map colour. */
    public final MapColor field_76234_F;
    private final boolean solid;

    public Material(MapColor mapColor, boolean solid) {
        field_76234_F = mapColor;
        this.solid = solid;
    }

    /** Whether it is solid. */
    public boolean func_76220_a() {
        return solid;
    }
}
