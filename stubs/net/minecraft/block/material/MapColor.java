// Stand-in for Minecraft 1.6.4's MapColor: the base map palette (only the entries used here).
package net.minecraft.block.material;

public class MapColor {
    /** Colours by index. */
    public static final MapColor[] field_76281_a = new MapColor[16];
    public static final MapColor airColor = new MapColor(0, 0x000000);
    public static final MapColor dirtColor = new MapColor(10, 0xB76A2F);
    public static final MapColor stoneColor = new MapColor(11, 0x707070);

    /** RGB value. */
    public final int field_76291_p;
    /** Index. */
    public final int field_76290_q;

    private MapColor(int index, int color) {
        field_76290_q = index;
        field_76291_p = color;
        field_76281_a[index] = this;
    }
}
