package com.example.itemframeplus.core;

import net.minecraft.block.Block;
import net.minecraft.util.MathHelper;
import net.minecraft.world.World;
import net.minecraft.world.storage.MapData;

/**
 * Map update behavior, gated by {@link MapStyleConfig}.
 *
 * <p>Covers the column throttle, map centering, no-sky stone weighting and no-sky gating. Every
 * behavior change is guarded by a config flag so the vanilla paths fall through with the flag off.</p>
 */
public class MapUpdateHooks {

	/**
	 * Returns the block id to sample for colour extraction, substituting the stone block for
	 * air at a height of at most 1 when {@link MapStyleConfig#stoneVoidMaps} is on.
	 */
	public static int getVoidMapBlockId(int blockId, int adjustedHeight) {
		// Only air (id 0) at an adjusted height of at most 1 is replaced; every other block id
		// passes through.
		if (MapStyleConfig.stoneVoidMaps && blockId == 0 && adjustedHeight <= 1) {
			return Block.field_71981_t.field_71990_ca;
		}

		return blockId;
	}

	// --- Column throttle ---------------------------------------------------------------------------

	/** Set when a column is marked dirty, so the next column is processed too. */
	private static final ThreadLocal<Boolean> continueToNextColumn = new ThreadLocal<Boolean>() {
		@Override
		protected Boolean initialValue() {
			return Boolean.FALSE;
		}
	};

	/**
	 * Decides whether a map column should be sampled this update.
	 *
	 * <p>Vanilla samples only columns where {@code column & 15 == counter & 15}. When the flag is on,
	 * the column after one marked dirty by {@link #setColumnDirtyAndContinue} is processed too; the
	 * state is kept per thread in a {@link ThreadLocal}.</p>
	 *
	 * @param column  column index
	 * @param counter the column throttle counter
	 * @return true if the column should be sampled now
	 */
	public static boolean shouldProcessColumn(int column, int counter) {
		// Vanilla samples every 16th column per counter value. For example, counter 35 selects
		// columns 3, 19, 35 and so on.
		boolean scheduled = (column & 15) == (counter & 15);

		if (!MapStyleConfig.newStyleMaps) {
			return scheduled;
		}

		// The flag lives per thread, so a map updated on one thread never lets extra columns
		// through on another.
		boolean continuing = continueToNextColumn.get();

		if (!scheduled && !continuing) {
			return false;
		}

		// Any processed column clears the flag, so each dirty mark admits at most one extra call,
		// whichever column that call is for.
		continueToNextColumn.set(false);
		return true;
	}

	/**
	 * Marks the column dirty; when the flag is on also flags the following column for processing.
	 */
	public static void setColumnDirtyAndContinue(MapData data, int column, int minY, int maxY) {
		// The column is marked dirty whether or not the flag is on; only the carry-over depends on
		// it.
		data.func_76194_a(column, minY, maxY);

		if (MapStyleConfig.newStyleMaps) {
			continueToNextColumn.set(true);
		}
	}

	// --- Centering ---------------------------------------------------------------------------------

	/**
	 * Re-snaps the new scaled map's centre to the tile grid of its scale, but only when the old
	 * centre already sits on the tile grid of the old scale. Otherwise it leaves the copied centre
	 * untouched. Gated by {@link MapStyleConfig#newStyleMaps}.
	 */
	public static void recalculateScaledCenter(MapData oldData, MapData newData) {
		if (!MapStyleConfig.newStyleMaps) {
			return;
		}

		// The tile size is 128 * 2^scale: 128 at scale 0 and 256 at scale 1.
		int oldTileSize = 128 * (1 << oldData.field_76197_d);
		// Grid centres are tile * size + size / 2 - 64. At scale 0, centre 0 maps to tile 0 and
		// back to 0, so it counts as on the grid.
		int oldCornerX = MathHelper.func_76128_c((double)(oldData.field_76201_a + 64) / oldTileSize) * oldTileSize + oldTileSize / 2 - 64;
		int oldCornerZ = MathHelper.func_76128_c((double)(oldData.field_76199_b + 64) / oldTileSize) * oldTileSize + oldTileSize / 2 - 64;

		if (oldData.field_76201_a != oldCornerX || oldData.field_76199_b != oldCornerZ) {
			return;
		}

		int tileSize = 128 * (1 << newData.field_76197_d);
		int tileX = MathHelper.func_76128_c((double)(oldData.field_76201_a + 64) / tileSize);
		int tileZ = MathHelper.func_76128_c((double)(oldData.field_76199_b + 64) / tileSize);
		// The new scale's tile size is applied to the old centre. For example, centre 0 moving to
		// scale 1 gives floor(64 / 256) = 0, so the new centre is 0 + 128 - 64 = 64.
		newData.field_76201_a = tileX * tileSize + tileSize / 2 - 64;
		newData.field_76199_b = tileZ * tileSize + tileSize / 2 - 64;
	}

	/**
	 * Snaps a map's centre to the tile containing the world spawn point.
	 * No-op when the flag is off.
	 */
	public static void recalculateInitialCenter(MapData data, World world) {
		if (!MapStyleConfig.newStyleMaps) {
			return;
		}

		// This uses the same grid formula as the scaled centre, applied to the spawn coordinates.
		int tileSize = 128 * (1 << data.field_76197_d);
		int tileX = MathHelper.func_76128_c((double)(world.func_72912_H().func_76079_c() + 64) / tileSize);
		int tileZ = MathHelper.func_76128_c((double)(world.func_72912_H().func_76074_e() + 64) / tileSize);
		data.field_76201_a = tileX * tileSize + tileSize / 2 - 64;
		data.field_76199_b = tileZ * tileSize + tileSize / 2 - 64;
	}

	// --- Stone weighting ---------------------------------------------------------------------------

	/**
	 * Stone weight used for no-sky maps: {@code 100} with {@link MapStyleConfig#newStyleMaps} on,
	 * {@code 10} otherwise.
	 */
	public static int getNoSkyStoneWeight() {
		return MapStyleConfig.newStyleMaps ? 100 : 10;
	}

	// --- No-sky gating -----------------------------------------------------------------------------

	/**
	 * Whether the world's no-sky map logic applies. With the flag off this is the provider's
	 * no-sky flag; with it on, dimension {@code 1} is excluded.
	 *
	 * @param world world being updated
	 * @return true to use the no-sky map logic
	 */
	public static boolean shouldUseNoSkyMap(World world) {
		if (!MapStyleConfig.newStyleMaps) {
			return world.field_73011_w.field_76576_e;
		}

		// With the flag on, dimension 1 always takes the ordinary path, even when the provider's
		// no-sky flag is set.
		return world.field_73011_w.field_76576_e && world.field_73011_w.field_76574_g != 1;
	}
}
