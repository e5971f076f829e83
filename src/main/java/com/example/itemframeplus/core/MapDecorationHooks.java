package com.example.itemframeplus.core;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.storage.MapCoord;
import net.minecraft.world.storage.MapData;

/**
 * Applies custom map decorations stored in an item's {@code Decorations} NBT tag, gated on
 * {@link MapStyleConfig#newStyleMaps}.
 */
public class MapDecorationHooks {

	/**
	 * Re-applies the stored custom decorations from an ItemStack's {@code Decorations} NBT list onto its
	 * {@link MapData#field_76203_h} decoration map, adding any ids not already present.
	 */
	public static void updateCustomDecorations(MapData mapData, EntityPlayer player, ItemStack itemStack) {
		// With the flag off, the decoration map is left exactly as it was.
		if (!MapStyleConfig.newStyleMaps) {
			return;
		}
		if (itemStack == null || !itemStack.func_77942_o()) {
			return;
		}

		NBTTagCompound root = itemStack.func_77978_p();
		if (!root.func_74764_b("Decorations")) {
			return;
		}

		NBTTagList decorations = root.func_74761_m("Decorations");
		for (int i = 0; i < decorations.func_74745_c(); ++i) {
			// Every list entry must be a compound tag; any other tag type fails this cast.
			NBTTagCompound decoration = (NBTTagCompound)decorations.func_74743_b(i);
			String id = decoration.func_74779_i("id");

			// Skip ids already present.
			if (mapData.field_76203_h.containsKey(id)) {
				continue;
			}

			byte type = decoration.func_74771_c("type");
			double worldX = decoration.func_74769_h("x");
			double worldZ = decoration.func_74769_h("z");
			double rotation = decoration.func_74769_h("rot");
			addDecoration(mapData, player, type, id, worldX, worldZ, rotation);
		}
	}

	/** Translates a stored world-coordinate decoration into a {@link MapCoord} relative to the map bounds. */
	private static void addDecoration(MapData mapData, EntityPlayer player, int type, String id, double worldX, double worldZ, double rotation) {
		// One map unit covers 2^scale world blocks. For example, at scale 1 with centre 0, worldX
		// 100 gives mapX 50.
		int mapScale = 1 << mapData.field_76197_d;
		float mapX = (float)(worldX - mapData.field_76201_a) / mapScale;
		float mapZ = (float)(worldZ - mapData.field_76199_b) / mapScale;
		// The pixel is twice the map offset, rounded by +0.5 and then truncated, so mapX 50 gives
		// 100.
		byte mapPixelX = (byte)((int)(mapX * 2.0F + 0.5D));
		byte mapPixelZ = (byte)((int)(mapZ * 2.0F + 0.5D));
		int edge = 63;
		byte mapRotation;

		if (mapX >= -edge && mapZ >= -edge && mapX <= edge && mapZ <= edge) {
			// The angle is pushed 8 away from zero before truncating to 16ths of a turn. For
			// example, 90 becomes 98, and 98 * 16 / 360 gives 4.
			rotation += rotation < 0.0D ? -8.0D : 8.0D;
			mapRotation = (byte)((int)(rotation * 16.0D / 360.0D));

			// When field_76200_c is negative, the rotation comes from world time instead; the
			// final & 15 keeps it within 0..15.
			if (mapData.field_76200_c < 0) {
				int time = (int)(player.field_70170_p.func_72912_H().func_76073_f() / 10L);
				mapRotation = (byte)(time * time * 34187121 + time * 121 >> 15 & 15);
			}
		} else {
			// Beyond 320 map units on either axis, the decoration is removed rather than drawn.
			if (Math.abs(mapX) >= 320.0F || Math.abs(mapZ) >= 320.0F) {
				mapData.field_76203_h.remove(id);
				return;
			}

			type = 6;
			mapRotation = 0;

			// Out-of-range markers are pinned to the edge. (int)128.5 is 128, which the byte cast
			// turns into -128; the far edge is 127.
			if (mapX <= -edge) mapPixelX = (byte)((int)(edge * 2 + 2.5D));
			if (mapZ <= -edge) mapPixelZ = (byte)((int)(edge * 2 + 2.5D));
			if (mapX >= edge) mapPixelX = (byte)(edge * 2 + 1);
			if (mapZ >= edge) mapPixelZ = (byte)(edge * 2 + 1);
		}

		mapData.field_76203_h.put(id, new MapCoord(mapData, (byte)type, mapPixelX, mapPixelZ, mapRotation));
	}
}
