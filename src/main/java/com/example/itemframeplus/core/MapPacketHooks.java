package com.example.itemframeplus.core;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraft.world.storage.MapCoord;
import net.minecraft.world.storage.MapData;
import net.minecraft.world.storage.MapInfo;

/**
 * Map update packet-data generation and reception, gated by {@link MapStyleConfig}.
 *
 * <p>Two responsibilities:</p>
 * <ul>
 *   <li>{@link #getUpdatePacketData} (server side): when {@link MapStyleConfig#newStyleMaps} is on and the
 *       vanilla data is a pixel update, emit a {@code 3}-type dirty-rectangle update containing only the changed
 *       sub-rectangle. When the flag is off the vanilla {@link MapInfo#func_76204_a} data is returned unchanged.</li>
 *   <li>{@link #applyPacket} (client side): decodes types {@code 0}, {@code 1} and {@code 2}, and type {@code 3}
 *       only when the flag is on.</li>
 * </ul>
 */
public class MapPacketHooks {

	/**
	 * Builds the packet payload for a map update and resets the player's dirty tracking.
	 *
	 * @param mapData     map being updated
	 * @param itemStack   the held map item
	 * @param world       world the map belongs to (unused)
	 * @param player      player receiving the packet; provides the {@link MapInfo} carrying dirty bounds
	 * @return packet payload bytes, or the vanilla data when no rectangle is dirty
	 */
	public static byte[] getUpdatePacketData(MapData mapData, ItemStack itemStack, World world, EntityPlayer player) {
		MapInfo info = mapData.func_82568_a(player);

		if (!MapStyleConfig.newStyleMaps) {
			return info.func_76204_a(itemStack);
		}

		// The bounds start inverted (min 128, max -1) and stay inverted when no column is dirty.
		int minDirtyX = 128;
		int minDirtyY = 128;
		int maxDirtyX = -1;
		int maxDirtyY = -1;

		for (int x = 0; x < 128; x++) {
			int minColumn = info.field_76209_b[x];
			int maxColumn = info.field_76210_c[x];

			// A column is dirty when its minimum row is non-negative; -1 marks it clean.
			if (minColumn >= 0) {
				if (x < minDirtyX) minDirtyX = x;
				if (x > maxDirtyX) maxDirtyX = x;
				if (minColumn < minDirtyY) minDirtyY = minColumn;
				if (maxColumn > maxDirtyY) maxDirtyY = maxColumn;
			}
		}

		byte[] vanillaPacket = info.func_76204_a(itemStack);

		// Only payloads whose first byte is 0 are replaced by the rectangle; every other type is
		// sent unchanged.
		if (vanillaPacket != null && vanillaPacket.length > 0 && vanillaPacket[0] != 0) {
			return vanillaPacket;
		}

		if (maxDirtyX >= minDirtyX && maxDirtyY >= minDirtyY) {
			int width = maxDirtyX - minDirtyX + 1;
			int height = maxDirtyY - minDirtyY + 1;
			// The payload is 5 header bytes plus one byte per pixel. For example, columns 10..12
			// and rows 20..29 give 30 pixels, 35 bytes. A width of 128 is stored as byte -128 and
			// read back as 128 through the 0xFF mask.
			byte[] packet = new byte[5 + width * height];
			packet[0] = 3;
			packet[1] = (byte)minDirtyX;
			packet[2] = (byte)minDirtyY;
			packet[3] = (byte)width;
			packet[4] = (byte)height;
			int index = 5;

			// Pixels are written row by row, matching the reader's y-outer, x-inner loop.
			for (int y = minDirtyY; y <= maxDirtyY; y++)
				for (int x = minDirtyX; x <= maxDirtyX; x++)
					packet[index++] = mapData.field_76198_e[x + y * 128];

			// Every dirty column lies inside the rectangle, so resetting just this range clears
			// all dirty tracking.
			for (int x = minDirtyX; x <= maxDirtyX; x++) {
				info.field_76209_b[x] = -1;
				info.field_76210_c[x] = -1;
			}

			return packet;
		}

		// When nothing is dirty, the vanilla payload is returned as is, even if it is null or
		// empty.
		return vanillaPacket;
	}

	/**
	 * Applies a received map update packet to the local {@link MapData}. Handles types {@code 0} (pixel patch),
	 * {@code 1} (icon list), {@code 2} (scale), and, when the flag is on, {@code 3} (dirty rectangle).
	 *
	 * @param mapData    map to update
	 * @param byteStream packet payload
	 */
	public static void applyPacket(MapData mapData, byte[] byteStream) {
		if (byteStream == null || byteStream.length == 0) {
			return;
		}

		if (byteStream[0] == 0) {
			int x = byteStream[1] & 0xFF;
			int startY = byteStream[2] & 0xFF;

			// Everything after the 3 header bytes is one column, written downward from startY.
			for (int i = 0; i < byteStream.length - 3; ++i) {
				mapData.field_76198_e[(i + startY) * 128 + x] = byteStream[i + 3];
			}

			mapData.func_76185_a();
		} else if (byteStream[0] == 1) {
			// A type 1 packet replaces all decorations. Each icon takes 3 bytes (type in the high
			// nibble, rotation in the low nibble, then x and z). Leftover bytes are ignored, so a
			// length of 7 gives 2 icons.
			mapData.field_76203_h.clear();

			for (int i = 0; i < (byteStream.length - 1) / 3; ++i) {
				byte type = (byte)(byteStream[i * 3 + 1] >> 4);
				byte centerX = byteStream[i * 3 + 2];
				byte centerZ = byteStream[i * 3 + 3];
				byte rotation = (byte)(byteStream[i * 3 + 1] & 15);
				mapData.field_76203_h.put("icon-" + i, new MapCoord(mapData, type, centerX, centerZ, rotation));
			}
		} else if (byteStream[0] == 2) {
			// The scale is taken as the raw signed byte.
			mapData.field_76197_d = byteStream[1];
		} else if (byteStream[0] == 3 && MapStyleConfig.newStyleMaps) {
			// Dirty rectangle: minX, minY, width, height, then the pixels row by row.
			if (byteStream.length < 5) {
				// A packet shorter than 5 bytes has no complete header and changes nothing.
				return;
			}

			int minX = byteStream[1] & 0xFF;
			int minY = byteStream[2] & 0xFF;
			int width = byteStream[3] & 0xFF;
			int height = byteStream[4] & 0xFF;
			int index = 5;

			for (int y = 0; y < height; ++y) {
				for (int x = 0; x < width; ++x) {
					// On a truncated payload, the pixels already copied are kept and func_76185_a
					// still runs.
					if (index >= byteStream.length) {
						mapData.func_76185_a();
						return;
					}

					int mapX = minX + x;
					int mapY = minY + y;

					// Off-map pixels are skipped but still consume a byte, so the rest stays
					// aligned.
					if (mapX >= 0 && mapX < 128 && mapY >= 0 && mapY < 128) {
						mapData.field_76198_e[mapX + mapY * 128] = byteStream[index];
					}

					index++;
				}
			}

			mapData.func_76185_a();
		}
	}
}
