/*
 * Chooses a map pixel's color from a table of per-block counts when MapStyleConfig.newStyleMaps is
 * on. The count methods add one for each block whose color depends on metadata, using synthetic
 * indices from 256 upward, one per id and variant. chooseModernColorIndex folds every positive
 * count into a 64-entry score per color index, using the tables here, a fixed color for listed
 * ids, or the material's map color. It then returns the top-scoring index. With the flag off, each
 * method does nothing or returns the vanilla index.
 */
package com.example.itemframeplus.core;

import net.minecraft.block.Block;
import net.minecraft.block.material.MapColor;
import net.minecraft.world.chunk.Chunk;

/**
 * Map color selection for new-style maps: blocks whose color depends on
 * metadata are counted under synthetic indices, and the most frequent
 * color wins.
 */
public class MapColorHooks {

    // ------ synthetic count indices for metadata variants ---------------------
    private static final int STAINED_CLAY_META_BASE = 256;       // meta 0..15
    /**
     * The bases are laid end to end: 256+16=272, 272+8=280, 280+6=286, 286+8=294, 294+16=310,
     * 310+16=326. The ranges therefore never overlap, and the last one ends at index 331.
     */
    private static final int SLAB_META_BASE         = 272;       // meta 0..7
    private static final int PLANK_META_BASE        = 280;       // meta 0..5
    private static final int LOG_META_BASE          = 286;       // variant 0..7
    private static final int WOOL_META_BASE         = 294;       // meta 0..15
    private static final int CARPET_META_BASE       = 310;       // meta 0..15
    private static final int WOOD_SLAB_META_BASE    = 326;       // meta 0..5

    private static final int[] SLAB_COLORS = { 11, 2, 13, 11, 28, 11, 35, 14 };
    /**
     * Shared by planks and wooden slabs. Its length of 6 is also the bound that drops metadata 6
     * and 7 for both when counting.
     */
    private static final int[] PLANK_COLORS = { 13, 34, 2, 10, 15, 26 };

    /** Colors of upright logs by wood type. */
    private static final int[] UPRIGHT_LOG_COLORS = { 13, 34, 2, 10 };

    /** Colors of sideways logs by wood type. */
    private static final int[] SIDEWAYS_LOG_COLORS = { 34, 26, 14, 34 };

    /** Colors by 16-color metadata; shared by stained clay, wool and carpet. */
    private static final int[] STAINED_CLAY_COLORS = {
            8,   15, 16, 17, 18, 19, 20, 21,
            22,  23, 24, 25, 26, 27, 28, 29
    };

    /** Set once the one-time debug line has been printed. */
    private static boolean debugPrinted = false;

    // ------ count blocks whose map color depends on metadata ----
    public static void countModernBlockMetadata(int[] counts, Chunk chunk,
                                                 int x, int y, int z, int blockId) {
        // Every increment below is bounds-checked, so a counts array shorter than an index
        // silently skips that variant.
        if (!MapStyleConfig.newStyleMaps) return;
        int meta = chunk.func_76628_c(x, y, z);
        switch (blockId) {
            case 159: {
                // Only the low four bits choose the variant: meta 14 counts under 256+14=270.
                int i = STAINED_CLAY_META_BASE + (meta & 0xf);
                if (i < counts.length) counts[i]++;
                return;
            }
            case 43: case 44: {
                // Masking to three bits folds metadata 8..15 onto 0..7, so meta 11 counts under
                // 272+3=275, the same as meta 3.
                int i = SLAB_META_BASE + (meta & 0x7);
                if (i < counts.length) counts[i]++;
                return;
            }
            case 5: {
                int idx = meta & 0x7;
                if (idx < PLANK_COLORS.length) {
                    int i = PLANK_META_BASE + idx;
                    if (i < counts.length) counts[i]++;
                }
                return;
            }
            case 17: {
                int woodType = (meta & 0x3);      // wood type 0..3
                int axis = (meta & 0xc);
                // Upright logs (axis bits 0) use groups 0..3 and every other axis value uses 4..7.
                // For example, meta 6 has woodType 2 and axis 4, giving group 6 and index 292.
                int group = (axis == 0) ? woodType    // vertical
                                         : (4 + woodType); // any other axis
                int i = LOG_META_BASE + group;
                if (i < counts.length) counts[i]++;
                return;
            }
            case 35: {
                int i = WOOL_META_BASE + (meta & 0xf);
                if (i < counts.length) counts[i]++;
                return;
            }
            case 171: {
                int i = CARPET_META_BASE + (meta & 0xf);
                if (i < counts.length) counts[i]++;
                return;
            }
            case 125:
            case 126: {
                // Same rule as planks, but under the wooden-slab base: meta 9 becomes idx 1 and
                // index 327, and idx 6 and 7 are not counted.
                int idx = meta & 0x7;
                if (idx < PLANK_COLORS.length) {
                    int i = WOOD_SLAB_META_BASE + idx;
                    if (i < counts.length) counts[i]++;
                }
                return;
            }
            default: return;
        }
    }

    /**
     * Counts stone slabs (ids 43 and 44) by metadata under indices
     * 272..279 when {@link MapStyleConfig#newStyleMaps} is on.
     */
    public static void countStoneSlabMetadata(int[] counts, Chunk chunk,
                                              int x, int y, int z, int blockId) {
        // Counts only ids 43 and 44, under the same indices that countModernBlockMetadata uses for
        // them.
        if (!MapStyleConfig.newStyleMaps) {
            return;
        }
        switch (blockId) {
            case 43:
            case 44: {
                // Metadata is read only for slabs; masking to three bits maps meta 8..15 onto
                // 272..279.
                int meta = chunk.func_76628_c(x, y, z) & 0x7;
                int k = SLAB_META_BASE + meta;
                if (k < counts.length) counts[k]++;
                return;
            }

            default:
                return;
        }
    }

    // ------ tally counts per map color; the color with the highest total wins -------
    public static int chooseModernColorIndex(int vanillaColorIndex, int[] counts) {
        // With the flag off, the caller's color is returned unchanged and counts is never read.
        if (!MapStyleConfig.newStyleMaps) return vanillaColorIndex;
        // The static flag makes this line print only once for the life of the class. counts[22] is
        // printed only if the array reaches it; otherwise -1 is printed.
        if (!debugPrinted) {
            debugPrinted = true;
            System.out.println("[ItemFramePlus DEBUG] chooseModernColorIndex IS RUNNING; lapis count="
                    + (counts.length > 22 ? counts[22] : -1) + ", vanillaColorIndex=" + vanillaColorIndex);
        }
        // Indexed by map color index. Every table value here is below 64, and the check before the
        // last add drops any other value.
        int[] scores = new int[64];
        // Indices at or above the block array's length are never visited, so synthetic indices
        // only score when both arrays reach them.
        for (int bid = 0; bid < counts.length && bid < Block.field_71973_m.length; bid++) {
            int count = counts[bid];
            // Zero counts are skipped. Raw ids 159, 43, 44, 5, 17, 35, 171, 125 and 126 are
            // skipped just below, so those blocks score only through their synthetic indices.
            if (count <= 0) continue;
            // stained clay
            if (bid >= STAINED_CLAY_META_BASE && bid < STAINED_CLAY_META_BASE + STAINED_CLAY_COLORS.length) {
                int meta = bid - STAINED_CLAY_META_BASE;
                int c = STAINED_CLAY_COLORS[meta];
                scores[c] += count;
                continue;
            }
            // these ids are counted per metadata under the synthetic indices
            if (bid == 159 || bid == 43 || bid == 44 || bid == 5 || bid == 17
                    || bid == 35 || bid == 171 || bid == 125 || bid == 126) continue;
            // stone slabs
            if (bid >= SLAB_META_BASE && bid < SLAB_META_BASE + SLAB_COLORS.length) {
                int meta = bid - SLAB_META_BASE;
                int c = SLAB_COLORS[meta];
                scores[c] += count;
                continue;
            }
            // wooden planks
            if (bid >= PLANK_META_BASE && bid < PLANK_META_BASE + PLANK_COLORS.length) {
                int meta = bid - PLANK_META_BASE;
                int c = PLANK_COLORS[meta];
                scores[c] += count;
                continue;
            }
            // logs: upright vs any other axis
            if (bid >= LOG_META_BASE && bid < LOG_META_BASE + 8) {
                int meta = bid - LOG_META_BASE;
                // Groups 0..3 are upright logs and 4..7 are the rest: index 292 gives meta 6 and
                // SIDEWAYS_LOG_COLORS[2]=14.
                int c = (meta < 4) ? UPRIGHT_LOG_COLORS[meta] : SIDEWAYS_LOG_COLORS[meta - 4];
                scores[c] += count;
                continue;
            }
            // wool
            if (bid >= WOOL_META_BASE && bid < WOOL_META_BASE + 16) {
                int meta = bid - WOOL_META_BASE;
                // Wool and carpet reuse the stained-clay table, so wool meta 3 (index 297) and
                // clay meta 3 (index 259) both add to color 17.
                int c = STAINED_CLAY_COLORS[meta];
                scores[c] += count;
                continue;
            }
            // carpet
            if (bid >= CARPET_META_BASE && bid < CARPET_META_BASE + 16) {
                int meta = bid - CARPET_META_BASE;
                int c = STAINED_CLAY_COLORS[meta];
                scores[c] += count;
                continue;
            }
            // wooden slabs
            if (bid >= WOOD_SLAB_META_BASE && bid < WOOD_SLAB_META_BASE + PLANK_COLORS.length) {
                int meta = bid - WOOD_SLAB_META_BASE;
                int c = PLANK_COLORS[meta];
                scores[c] += count;
                continue;
            }
            // any other block: fixed color for some ids, else its material's map color
            Block block = Block.field_71973_m[bid];
            // Ids with no registered block add nothing.
            if (block == null) continue;
            int cv;
            // Listed ids take a fixed color index; all other ids fall through to the material's
            // map color in the default branch.
            switch (bid) {
                case 13: cv = 11; break;
                case 137: cv = 15; break;
                case 91: cv = 15; break;
                case 155: cv = 14; break;

                case 99: cv = 10; break;
                case 100: cv = 28; break;
                case 103: cv = 19; break;
                case 120: cv = 27; break;

                case 136: cv = 10; break;
                case 147: cv = 30; break;

                case 22: cv = 32; break;
                case 24: cv = 2; break;  // sandstone
                case 41: cv = 30; break;

                case 45: cv = 28; break;
                case 49: cv = 29; break;

                case 53: cv = 13; break;
                case 57: cv = 31; break;
                case 84: cv = 10; break;
                case 86: cv = 15; break;
                case 87: cv = 35; break;
                case 88: cv = 26; break;
                case 89: cv = 2; break;

                case 110: cv = 24; break;

                case 112: case 113: case 114: cv = 35; break;
                case 115: cv = 28; break;
                case 116: cv = 28; break;

                case 118: cv = 11; break;
                case 121: cv = 2; break;
                case 122: cv = 29; break;

                case 128: cv = 2; break;

                case 133: cv = 33; break;
                case 134: cv = 34; break;
                case 135: cv = 2; break;

                case 138: cv = 31; break;

                case 152: cv = 4; break;
                case 153: cv = 35; break;
                case 154: cv = 11; break;
                case 170: cv = 18; break;
                case 172: cv = 15; break;
                case 173: cv = 29; break;

                default: {
                    // map color of the block's material
                    MapColor mc = block.field_72018_cp.field_76234_F;
                    // A null MapColor skips the count. The continue here moves on to the next loop
                    // iteration, not just out of the switch.
                    if (mc == null) continue;
                    cv = mc.field_76290_q;
                    break;
                }
            }
            // Only fixed and material colors are range-checked here; out-of-range values are
            // dropped.
            if (cv >= 0 && cv < scores.length) scores[cv] += count;
        }
        // Find max; ties go to the lower index
        int best = vanillaColorIndex;
        // Because bestScore starts at -1, index 0 always takes the lead first, so when every score
        // is 0 the result is 0, not vanillaColorIndex. A later index replaces it only with a
        // strictly higher score, so ties keep the lower index.
        int bestScore = -1;
        for (int i = 0; i < scores.length; i++) {
            if (scores[i] > bestScore) {
                bestScore = scores[i];
                best = i;
            }
        }
        return best;
    }
}
