// Stand-in for Minecraft's MapData: a map's centre, scale, colours, markers and viewers.
package net.minecraft.world.storage;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.entity.item.EntityItemFrame;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class MapData {
    public final String mapName;
    /** Centre X and Z. */
    public int field_76201_a, field_76199_b;
    /** Dimension. */
    public int field_76200_c;
    /** Scale: one pixel is 2^scale blocks. */
    public byte field_76197_d;
    /** Colours, 128 by 128. */
    public byte[] field_76198_e = new byte[16384];
    /** Markers by id. */
    public Map<String, MapCoord> field_76203_h = new LinkedHashMap<String, MapCoord>();
    public boolean dirty;
    private final Map<EntityPlayer, MapInfo> viewers = new LinkedHashMap<EntityPlayer, MapInfo>();

    public MapData(String mapName) {
        this.mapName = mapName;
    }

    /** Marks the data for saving. */
    public void func_76185_a() {
        dirty = true;
    }

    /** The player's view of the map. */
    public MapInfo func_82568_a(EntityPlayer player) {
        MapInfo info = viewers.get(player);
        if (info == null) {
            info = new MapInfo(this, player);
            viewers.put(player, info);
        }
        return info;
    }

    /** Marks rows minY to maxY of column x changed for every viewer. */
    public void func_76194_a(int x, int minY, int maxY) {
        func_76185_a();
        for (MapInfo info : viewers.values()) {
            if (info.field_76209_b[x] < 0 || info.field_76209_b[x] > minY) info.field_76209_b[x] = minY;
            if (info.field_76210_c[x] < maxY) info.field_76210_c[x] = maxY;
        }
    }

    /** Updates the markers: the frame showing the stack (type 1), else the player holding it (type 0). */
    public void func_76191_a(EntityPlayer player, ItemStack stack) {
        func_82568_a(player);
        EntityItemFrame frame = stack.getItemFrame();
        if (frame != null) {
            addMarker(1, "frame-" + frame.field_70157_k, frame.field_70523_b, frame.field_70521_d, frame.field_82332_a * 90);
        } else {
            addMarker(0, player.username, player.posX, player.posZ, player.field_70177_z);
        }
    }

    private void addMarker(int type, String id, double x, double z, double rotation) {
        int blocksPerPixel = 1 << field_76197_d;
        // Unclamped: a far position wraps in the byte cast, where Minecraft pins a far player to
        // the edge as type 6.
        byte pixelX = (byte) ((x - field_76201_a) / blocksPerPixel * 2);
        byte pixelZ = (byte) ((z - field_76199_b) / blocksPerPixel * 2);
        field_76203_h.put(id, new MapCoord(this, (byte) type, pixelX, pixelZ, (byte) (rotation * 16 / 360)));
    }

    /** The next update packet for the player. */
    public byte[] func_76193_a(ItemStack stack, World world, EntityPlayer player) {
        return func_82568_a(player).func_76204_a(stack);
    }

    /** Applies a received column packet (type 0). */
    public void func_76192_a(byte[] packet) {
        // Marker packets are ignored here; Minecraft rebuilds the markers from them.
        if (packet[0] == 0) {
            for (int i = 3; i < packet.length; i++) {
                field_76198_e[((packet[2] & 255) + i - 3) * 128 + (packet[1] & 255)] = packet[i];
            }
            func_76185_a();
        }
    }
}
