// Stand-in for Minecraft's Chunk: a 16x256x16 column of block metadata.
package net.minecraft.world.chunk;

public class Chunk {
    private final byte[] metadata = new byte[16 * 256 * 16];

    public void setBlockMetadata(int x, int y, int z, int meta) {
        metadata[(y * 16 + z) * 16 + x] = (byte) meta;
    }

    /** Block metadata. */
    public int func_76628_c(int x, int y, int z) {
        return metadata[(y * 16 + z) * 16 + x];
    }
}
