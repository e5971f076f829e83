// Stand-in for Minecraft's MapCoord: a marker drawn on a map.
package net.minecraft.world.storage;

public class MapCoord {
    /** Marker type (0 player, 1 frame, 6 off the map). */
    public byte field_76216_a;
    public byte centerX, centerZ, rotation;

    public MapCoord(MapData mapData, byte type, byte centerX, byte centerZ, byte rotation) {
        field_76216_a = type;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.rotation = rotation;
    }
}
