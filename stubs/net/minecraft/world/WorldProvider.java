// Stand-in for Minecraft's WorldProvider: what kind of dimension a world is.
package net.minecraft.world;

public class WorldProvider {
    /** No sky (the Nether and the End). */
    public boolean field_76576_e;
    /** Dimension id: 0 overworld, -1 Nether, 1 End. */
    public int field_76574_g;
}
