// Stand-in for Minecraft's MapInfo: what one player has been sent of a map.
package net.minecraft.world.storage;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public class MapInfo {
    public final EntityPlayer player;
    /** First and last dirty row of each column, -1 when clean; a new viewer starts with all dirty. */
    public int[] field_76209_b = new int[128];
    public int[] field_76210_c = new int[128];
    private final MapData mapData;
    private int ticksUntilIcons;

    public MapInfo(MapData mapData, EntityPlayer player) {
        this.mapData = mapData;
        this.player = player;
        for (int x = 0; x < 128; x++) {
            field_76209_b[x] = 0;
            field_76210_c[x] = 127;
        }
    }

    /** The next packet: the markers (type 1) every fifth call, else one dirty column (type 0), cleaned; else null. */
    public byte[] func_76204_a(ItemStack stack) {
        if (--ticksUntilIcons < 0) {
            ticksUntilIcons = 4;
            byte[] icons = new byte[mapData.field_76203_h.size() * 3 + 1];
            icons[0] = 1;
            int i = 1;
            for (MapCoord coord : mapData.field_76203_h.values()) {
                icons[i++] = (byte) (coord.field_76216_a << 4 | coord.rotation & 15);
                icons[i++] = coord.centerX;
                icons[i++] = coord.centerZ;
            }
            return icons;
        }
        // Always scans from column 0, where Minecraft rotates its starting column between calls.
        for (int x = 0; x < 128; x++) {
            if (field_76209_b[x] >= 0) {
                int minY = field_76209_b[x];
                byte[] column = new byte[field_76210_c[x] - minY + 4];
                column[1] = (byte) x;
                column[2] = (byte) minY;
                for (int i = 3; i < column.length; i++) {
                    column[i] = mapData.field_76198_e[(minY + i - 3) * 128 + x];
                }
                field_76209_b[x] = field_76210_c[x] = -1;
                return column;
            }
        }
        return null;
    }
}
