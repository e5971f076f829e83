package com.example.itemframeplus.core;

import net.minecraft.block.material.MapColor;

/**
 * Computes map pixel display colors, using a newer color palette and a fourth (darkest) shade when
 * {@link MapStyleConfig#newStyleMaps} is on, and the {@link MapColor} palette otherwise.
 */
public class MapPixelColorHooks {

	// Base RGB colors of the newer map palette, indexed by color id.
	private static final int[] NEW_COLORS = new int[] {
		0x000000, 0x7FB238, 0xF7E9A3, 0xC7C7C7, 0xFF0000,
		0xA0A0FF, 0xA7A7A7, 0x007C00, 0xFFFFFF, 0xA4A8B8,
		0x976D4D, 0x707070, 0x4040FF, 0x8F7748, 0xFFFCF5,
		0xD87F33, 0xB24CD8, 0x6699D8, 0xE5E533, 0x7FCC19,
		0xF27FA5, 0x4C4C4C, 0x999999, 0x4C7F99, 0x7F3FB2,
		0x334CB2, 0x664C33, 0x667F33, 0x993333, 0x191919,
		0xFAEE4D, 0x5CDBD5, 0x4A80FF, 0x00D93A, 0x815631, 0x700200,
	};

	/**
	 * Computes the display color for a map pixel.
	 *
	 * @param colorPart raw map color byte (low 2 bits select the shade/brightness)
	 * @return ARGB color
	 */
	public static int getPixelColor(byte colorPart) {
		// The id is read unsigned, 0..255. id / 4 picks the base colour and the low two bits pick
		// the shade, so 30 gives index 7, shade 2.
		int mapColorId = colorPart & 0xFF;
		int index = mapColorId / 4;
		int brightnessPart = mapColorId & 3;

		if (index == 0) {
			// Index 0 has zero RGB and an alpha of 16 or 24. Because + binds tighter than &, this
			// computes (id + id / 128) & 1.
			return (mapColorId + mapColorId / 128 & 1) * 8 + 16 << 24;
		}

		int baseColor;
		if (MapStyleConfig.newStyleMaps) {
			// Indexes past the 36 entries get a black base but still come out fully opaque.
			baseColor = (index >= 0 && index < NEW_COLORS.length) ? NEW_COLORS[index] : 0;
		} else {
			baseColor = (index < MapColor.field_76281_a.length && MapColor.field_76281_a[index] != null)
				? MapColor.field_76281_a[index].field_76291_p
				: 0;
		}

		int brightness;

		// Shade 3 is dimmed to 135 only with the flag on; with the flag off it falls through to
		// 220.
		if (MapStyleConfig.newStyleMaps && brightnessPart == 3) {
			brightness = 135;
		} else if (brightnessPart == 2) {
			brightness = 255;
		} else if (brightnessPart == 0) {
			brightness = 180;
		} else {
			brightness = 220;
		}

		// Each channel is scaled separately. For example, red 0x7F at brightness 180 gives 127 *
		// 180 / 255 = 89.
		int red = (baseColor >> 16 & 255) * brightness / 255;
		int green = (baseColor >> 8 & 255) * brightness / 255;
		int blue = (baseColor & 255) * brightness / 255;
		return 255 << 24 | red << 16 | green << 8 | blue;
	}

	/**
	 * Returns the unshaded RGB base color for a map color id from the {@link MapColor} palette.
	 *
	 * @param mapColorId map color id
	 * @return RGB int (0xRRGGBB), or 0 when the id has no color
	 */
	public static int getLegacyFallbackBaseColor(int mapColorId) {
		// Negative, out-of-range and null entries all yield 0 instead of throwing.
		return (mapColorId >= 0 && mapColorId < MapColor.field_76281_a.length && MapColor.field_76281_a[mapColorId] != null)
			? MapColor.field_76281_a[mapColorId].field_76291_p
			: 0;
	}
}
