package com.example.itemframeplus.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.storage.MapCoord;

/**
 * Render-time filtering of map decorations.
 */
public class MapRenderHooks {

	/**
	 * Returns the decorations to draw on a map.
	 *
	 * <p>With a {@code player} all decorations are returned. Without one, only decorations whose
	 * {@link MapCoord#field_76216_a} is {@code 1} are kept.</p>
	 *
	 * @param decorations map decoration storage
	 * @param player      viewer, or {@code null}
	 * @return the decorations to iterate
	 */
	public static Collection<MapCoord> getVisibleDecorations(Map<String, MapCoord> decorations, EntityPlayer player) {
		if (player != null) {
			// This returns the live values view of the map, so later changes to the map show
			// through.
			return decorations.values();
		}

		// Without a player, a new list is built holding only decorations whose field_76216_a is 1.
		ArrayList<MapCoord> result = new ArrayList<>();

		for (MapCoord decoration : decorations.values()) {
			if (decoration.field_76216_a == 1) {
				result.add(decoration);
			}
		}

		return result;
	}
}
