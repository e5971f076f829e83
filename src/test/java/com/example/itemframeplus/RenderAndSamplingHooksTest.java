/*
 * Calls the hook classes directly and checks what they return or set. It covers render transforms
 * for flat and turned frames, frame sizes and offsets, and the bytecode the render patch produces.
 * It also covers map pixel colours, which markers a framed map shows, metadata colour counting,
 * column sampling, and sky and void handling. Transforms are read from the GL modelview matrix,
 * and matrix() also resets it to identity, so each check sees only the hook call just made. Tests
 * check the new behaviour first and then turn switches off, so restoreConfig resets newStyleMaps
 * and stoneVoidMaps after each one.
 */
package com.example.itemframeplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Map;

import com.example.itemframeplus.core.ItemFrameEntityHooks;
import com.example.itemframeplus.core.ItemFrameRenderHooks;
import com.example.itemframeplus.core.ItemFrameTransformer;
import com.example.itemframeplus.core.MapColorHooks;
import com.example.itemframeplus.core.MapPixelColorHooks;
import com.example.itemframeplus.core.MapRenderHooks;
import com.example.itemframeplus.core.MapStyleConfig;
import com.example.itemframeplus.core.MapUpdateHooks;

import net.minecraft.entity.item.EntityItemFrame;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.storage.MapCoord;
import net.minecraft.world.storage.MapData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lwjgl.opengl.GL11;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

@RunWith(GameRunner.class)
public class RenderAndSamplingHooksTest {
    private final World world = new World();

    @After
    public void restoreConfig() {
        MapStyleConfig.newStyleMaps = true;
        MapStyleConfig.stoneVoidMaps = true;
    }

    private static float[] matrix() {
        // FloatBuffer.allocate gives a heap buffer, so array() returns the matrix in GL's
        // column-major order, where elements 12 to 14 are the translation.
        FloatBuffer buffer = FloatBuffer.allocate(16);
        GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, buffer);
        GL11.glLoadIdentity();
        return buffer.array();
    }

    /** Rotation cosine and sine about Z, then the translation, of the modelview matrix. */
    private static void assertTransform(float cos, float sin, float x, float y, float z) {
        float[] m = matrix();
        assertArrayEquals(Arrays.toString(m), new float[] {cos, sin, x, y, z}, new float[] {m[0], m[1], m[12], m[13], m[14]}, 1e-5F);
    }

    private EntityItemFrame frame(int direction, Item shown) {
        // Every frame starts as a direction 1 frame at 0, 64, 0, and func_82328_a then sets the
        // direction under test.
        EntityItemFrame frame = new EntityItemFrame(world, 0, 64, 0, 1);
        frame.func_82328_a(direction);
        if (shown != null) frame.func_82334_a(new ItemStack(shown));
        return frame;
    }

    @Test
    public void flatFramesLieFlatAndItemsStayCentredInEveryRotation() {
        GL11.glLoadIdentity();
        ItemFrameRenderHooks.applyVerticalFrameTransform(frame(ItemFrameEntityHooks.FACING_UP, null));
        float[] up = matrix();
        // For a floor frame the Y and Z axes swap, a 90-degree turn about X: m5 0, m6 1, m9 −1,
        // m10 0.
        assertArrayEquals(new float[] {0, 1, -1, 0}, new float[] {up[5], up[6], up[9], up[10]}, 1e-6F);
        ItemFrameRenderHooks.applyVerticalFrameTransform(frame(ItemFrameEntityHooks.FACING_DOWN, null));
        float[] down = matrix();
        // A ceiling frame gets the same turn the other way.
        assertArrayEquals(new float[] {0, -1, 1, 0}, new float[] {down[5], down[6], down[9], down[10]}, 1e-6F);
        // A wall direction adds no transform at all.
        ItemFrameRenderHooks.applyVerticalFrameTransform(frame(1, null));
        assertTransform(1, 0, 0, 0, 0);

        EntityItemFrame item = frame(1, new Item());
        ItemFrameRenderHooks.applyCenteringCorrection(4, item);
        // For an item the correction is a pure translation, with cos 1 and sin 0. Rotation 4 moves
        // the item down 0.32, and rotation 0 gives no shift.
        assertTransform(1, 0, 0, -0.32F, 0);
        ItemFrameRenderHooks.applyCenteringCorrection(9, item);
        // Rotation 9 still gives a shift in x and y with no turn about Z.
        assertTransform(1, 0, 0.0468629F, 0.1131371F, 0);
        ItemFrameRenderHooks.applyCenteringCorrection(0, item);
        assertTransform(1, 0, 0, 0, 0);

        EntityItemFrame map = frame(1, Item.field_77744_bd);
        ItemFrameRenderHooks.applyCenteringCorrection(2, map);
        // For a map the hook also turns it, −45 degrees about Z per step. Step 2 gives cos 0 and
        // sin −1, and step 5 (−225 degrees) gives cos −0.7071 and sin 0.7071. Both steps push the
        // map 1/64 forward along Z.
        assertTransform(0, -1, 0.14F, 0, 0.015625F);
        ItemFrameRenderHooks.applyCenteringCorrection(5, map);
        assertTransform(-0.70710677F, 0.70710677F, 0.12727922F, -0.12727922F, 0.015625F);
    }

    @Test
    public void mapsGetFullSizeFramesAndFlatFramesNoAnchorOffset() {
        EntityItemFrame map = frame(1, Item.field_77744_bd);
        EntityItemFrame item = frame(0, new Item());
        EntityItemFrame flat = frame(ItemFrameEntityHooks.FACING_UP, null);
        // A map gets a full 1.0 frame size and backing depth, while an item gets 0.75 and 0.5.
        assertEquals(1.0F, ItemFrameRenderHooks.getFrameSize(map), 0);
        assertEquals(0.75F, ItemFrameRenderHooks.getFrameSize(item), 0);
        assertEquals(1.0F, ItemFrameRenderHooks.getBackingDepthMultiplier(map), 0);
        assertEquals(0.5F, ItemFrameRenderHooks.getBackingDepthMultiplier(item), 0);

        // The direction 1 map frame has anchor and item x offsets of −1 and z offsets of 0. The
        // direction 0 item frame has an item z offset of 1. The flat frame has no anchor offset,
        // an item z offset of −1 and an anchor y of 63.
        assertArrayEquals(new int[] {-1, 0, -1, 0}, new int[] {ItemFrameRenderHooks.getAnchorOffsetX(map),
                ItemFrameRenderHooks.getAnchorOffsetZ(map), ItemFrameRenderHooks.getItemOffsetX(map), ItemFrameRenderHooks.getItemOffsetZ(map)});
        assertEquals(1, ItemFrameRenderHooks.getItemOffsetZ(item));
        assertArrayEquals(new int[] {0, 0, 0, -1, 63}, new int[] {ItemFrameRenderHooks.getAnchorOffsetX(flat),
                ItemFrameRenderHooks.getAnchorOffsetZ(flat), ItemFrameRenderHooks.getItemOffsetX(flat),
                ItemFrameRenderHooks.getItemOffsetZ(flat), ItemFrameRenderHooks.getAnchorY(flat)});
    }

    @Test
    public void theRenderPatchGoesOnPastTheReplacedFrameSize() {
        String name = "net.minecraft.client.renderer.tileentity.RenderItemFrame";
        // Builds a minimal class with the renderer's name and a func_82403_a body holding a 0.75F
        // constant and a −90 angle. Each value is consumed by POP or IMUL so the bytecode is
        // valid, and COMPUTE_MAXS fills in the zero stack sizes.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        writer.visit(Opcodes.V1_6, Opcodes.ACC_PUBLIC, name.replace('.', '/'), null, "java/lang/Object", null);
        MethodVisitor render = writer.visitMethod(0, "func_82403_a", "(Lnet/minecraft/entity/item/EntityItemFrame;)V", null, null);
        render.visitLdcInsn(0.75F);
        render.visitInsn(Opcodes.POP);
        render.visitIntInsn(Opcodes.BIPUSH, -90);
        render.visitInsn(Opcodes.ICONST_1);
        render.visitInsn(Opcodes.IMUL);
        render.visitInsn(Opcodes.POP);
        render.visitInsn(Opcodes.RETURN);
        render.visitMaxs(0, 0);
        writer.visitEnd();

        ClassNode patched = new ClassNode();
        new ClassReader(new ItemFrameTransformer().transform(name, name, writer.toByteArray())).accept(patched, 0);
        MethodNode method = patched.methods.get(0);
        // After the transform, the 0.75F load is a call to getFrameSize and the −90 push has
        // become −45, so the transformer kept rewriting after its first replacement. The indexes 1
        // and 3, instead of 0 and 2, show one extra instruction placed before the call.
        assertEquals("getFrameSize", ((MethodInsnNode) method.instructions.get(1)).name);
        assertEquals(-45, ((IntInsnNode) method.instructions.get(3)).operand);
    }

    @Test
    public void mapPixelsUseTheNewerPaletteWithAFourthShade() {
        // A pixel byte is colour index * 4 + shade. Shades 2 and 3 of colour 10 come from the
        // newer palette, and here shade 3 is the darker of the two. 35 * 4 + 2 = 142 wraps to −114
        // as a byte, so the hook has to read the byte as unsigned.
        assertEquals(0xFF976D4D, MapPixelColorHooks.getPixelColor((byte) (10 * 4 + 2)));
        assertEquals(0xFF4F3928, MapPixelColorHooks.getPixelColor((byte) (10 * 4 + 3)));
        assertEquals(0xFF700200, MapPixelColorHooks.getPixelColor((byte) (35 * 4 + 2)));
        // Bytes 0 and 1 give colour 0 with only the top byte set, to 16 and to 24.
        assertEquals(16 << 24, MapPixelColorHooks.getPixelColor((byte) 0));
        assertEquals(24 << 24, MapPixelColorHooks.getPixelColor((byte) 1));
        // Colour 10 has a legacy base colour, while 35 has none and returns 0.
        assertEquals(0xB76A2F, MapPixelColorHooks.getLegacyFallbackBaseColor(10));
        assertEquals(0, MapPixelColorHooks.getLegacyFallbackBaseColor(35));

        MapStyleConfig.newStyleMaps = false;
        // With the switch off, the legacy colours come back for both shades.
        assertEquals(0xFFB76A2F, MapPixelColorHooks.getPixelColor((byte) (10 * 4 + 2)));
        assertEquals(0xFF9D5B28, MapPixelColorHooks.getPixelColor((byte) (10 * 4 + 3)));
    }

    @Test
    public void mapsInFramesShowOnlyFrameMarkers() {
        MapData data = new MapData("map_0");
        Map<String, MapCoord> markers = data.field_76203_h;
        markers.put("Steve", new MapCoord(data, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
        markers.put("frame-1", new MapCoord(data, (byte) 1, (byte) 4, (byte) 4, (byte) 0));
        // With no player, as for a map in a frame, only the frame-1 marker is returned. With a
        // player, both markers are.
        assertEquals(Arrays.asList(markers.get("frame-1")),
                Arrays.asList(MapRenderHooks.getVisibleDecorations(markers, null).toArray()));
        assertEquals(2, MapRenderHooks.getVisibleDecorations(markers, new EntityPlayer(world, "Steve")).size());
    }

    @Test
    public void metadataColoursAreCountedAndTheMostCountedColourWins() {
        // Each case is block id, metadata and expected colour index. The block's own count is
        // added first, and then countModernBlockMetadata adds the count for its metadata at 3, 70,
        // 9.
        int[][] cases = {{159, 1, 15}, {35, 14, 28}, {5, 1, 34}, {17, 2, 2}, {17, 5, 26}, {1, 0, 11}};
        for (int[] block : cases) {
            Chunk chunk = new Chunk();
            chunk.setBlockMetadata(3, 70, 9, block[1]);
            int[] counts = new int[4096];
            counts[block[0]]++;
            MapColorHooks.countModernBlockMetadata(counts, chunk, 3, 70, 9, block[0]);
            assertEquals(Arrays.toString(block), block[2], MapColorHooks.chooseModernColorIndex(0, counts));
        }

        Chunk chunk = new Chunk();
        chunk.setBlockMetadata(0, 0, 0, 14);
        int[] counts = new int[4096];
        counts[1] = 2;
        for (int i = 0; i < 3; i++) {
            counts[35]++;
            MapColorHooks.countModernBlockMetadata(counts, chunk, 0, 0, 0, 35);
        }
        // Block 1 is counted twice and block 35 with metadata 14 three times. The metadata
        // colour's three counts beat the two, giving index 28.
        assertEquals(28, MapColorHooks.chooseModernColorIndex(0, counts));

        MapStyleConfig.newStyleMaps = false;
        MapColorHooks.countModernBlockMetadata(counts, chunk, 0, 0, 0, 35);
        // With the switch off, the call adds nothing, since slot 294 + 14 still holds the earlier
        // 3. The chooser then returns the index passed in, 8.
        assertEquals(3, counts[294 + 14]);
        assertEquals(8, MapColorHooks.chooseModernColorIndex(8, counts));
    }

    @Test
    public void theColumnAfterADirtyOneIsSampledToo() {
        MapData data = new MapData("map_0");
        // With the same second argument 21, column 5 is processed and column 6 is not until column
        // 5 is marked dirty.
        assertTrue(MapUpdateHooks.shouldProcessColumn(5, 21));
        assertFalse(MapUpdateHooks.shouldProcessColumn(6, 21));
        MapUpdateHooks.setColumnDirtyAndContinue(data, 5, 0, 10);
        assertTrue(data.dirty);
        // After setColumnDirtyAndContinue flags the map dirty, the next column, 6, is processed
        // too, but 7 is not.
        assertTrue(MapUpdateHooks.shouldProcessColumn(6, 21));
        assertFalse(MapUpdateHooks.shouldProcessColumn(7, 21));

        MapStyleConfig.newStyleMaps = false;
        MapUpdateHooks.setColumnDirtyAndContinue(data, 5, 0, 10);
        // With the switch off, marking column 5 no longer pulls in column 6.
        assertFalse(MapUpdateHooks.shouldProcessColumn(6, 21));
    }

    @Test
    public void theEndHasItsSkyTheNetherWeighsStoneAndVoidShowsAsStone() {
        world.field_73011_w.field_76576_e = true;
        world.field_73011_w.field_76574_g = 1;
        // With field_76576_e set, field_76574_g 1 keeps the sky map and −1 uses the no-sky map.
        assertFalse(MapUpdateHooks.shouldUseNoSkyMap(world));
        world.field_73011_w.field_76574_g = -1;
        assertTrue(MapUpdateHooks.shouldUseNoSkyMap(world));
        // The no-sky stone weight is 100. Block id 0 becomes 1 only when the second argument is 1,
        // and a non-zero id passes through unchanged.
        assertEquals(100, MapUpdateHooks.getNoSkyStoneWeight());
        assertEquals(1, MapUpdateHooks.getVoidMapBlockId(0, 1));
        assertEquals(0, MapUpdateHooks.getVoidMapBlockId(0, 2));
        assertEquals(5, MapUpdateHooks.getVoidMapBlockId(5, 0));

        MapStyleConfig.newStyleMaps = false;
        MapStyleConfig.stoneVoidMaps = false;
        world.field_73011_w.field_76574_g = 1;
        assertTrue(MapUpdateHooks.shouldUseNoSkyMap(world));
        // With both switches off, the no-sky path applies for 1 as well, the weight falls to 10
        // and void stays 0.
        assertEquals(10, MapUpdateHooks.getNoSkyStoneWeight());
        assertEquals(0, MapUpdateHooks.getVoidMapBlockId(0, 1));
    }
}
