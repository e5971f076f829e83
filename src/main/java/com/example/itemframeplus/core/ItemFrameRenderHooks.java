package com.example.itemframeplus.core;

import net.minecraft.entity.item.EntityItemFrame;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.Direction;

import org.lwjgl.opengl.GL11;

/**
 * Rendering helpers for item frames: centering of the displayed item or
 * map per rotation, frame sizing, anchor offsets and the transform for
 * vertical frames.
 *
 * Entity-side helpers are in {@link ItemFrameEntityHooks}.
 */
public class ItemFrameRenderHooks {

    /**
     * Applies the GL transforms that keep the displayed item centered for
     * the given rotation (taken modulo 8). Maps are moved along a circle of
     * radius 0.18, rotated by 45 degrees per step and shifted by a
     * per-rotation offset; other items get a fixed offset per rotation.
     *
     * @param rotation the frame's item rotation.
     * @param frame    the frame being rendered, used to tell whether the
     *                 displayed item is a map.
     */
    public static void applyCenteringCorrection(int rotation, EntityItemFrame frame) {
        // Keeps 0..7; 9 becomes 1 and -1 becomes 7.
        rotation &= 7;
        ItemStack stack = frame.func_82335_i();
        // A null stack counts as a non-map item.
        boolean isMap = stack != null && stack.func_77973_b() == Item.field_77744_bd;
        if (isMap) {
            // Offset the map 1/64 along Z.
            GL11.glTranslatef(0.0F, 0.0F, 0.015625F);

            // Rotation 2: angle 90 degrees, so the map moves by (-0.18, 0) before turning.
            double angle = Math.toRadians(rotation * 45);
            float correctX = (float) (-0.18 * Math.sin(angle));
            float correctY = (float) (0.18 * Math.cos(angle));
            // The circle offset is applied before the rotation, so it moves in unrotated
            // coordinates.
            GL11.glTranslatef(correctX, correctY, 0.0f);

            GL11.glRotatef(-45 * rotation, 0.0f, 0.0f, 1.0f);

            // Only rotations 1..3 get an extra shift; 0 and 4..7 get none.
            switch (rotation) {
                case 1: GL11.glTranslatef( 0.16f, 0.16f, 0.0f); break;
                case 2: GL11.glTranslatef( 0.0f,  0.32f, 0.0f); break;
                case 3: GL11.glTranslatef(-0.16f, 0.16f, 0.0f); break;
                case 0:
                default: break;
            }
            return;
        }

        // Non-map items: fixed offset per rotation.
        switch (rotation) {
            case 1: GL11.glTranslatef( 0.0468629F,  0.1131371F, 0.0F); break;
            case 2: GL11.glTranslatef(-0.16F,       0.16F,      0.0F); break;
            case 3: GL11.glTranslatef(-0.2731371F, -0.1131371F, 0.0F); break;
            case 4: GL11.glTranslatef( 0.0F,       -0.32F,      0.0F); break;
            case 5: GL11.glTranslatef( 0.1131371F, -0.2731371F, 0.0F); break;
            case 6: GL11.glTranslatef( 0.16F,      -0.16F,      0.0F); break;
            case 7: GL11.glTranslatef( 0.1131371F, -0.0468629F, 0.0F); break;
            default: break;
        }
    }

    /**
     * Frame size: a full block when showing a map, 0.75 otherwise.
     */
    public static float getFrameSize(EntityItemFrame frame) {
        ItemStack stack = frame.func_82335_i();
        if (stack != null && stack.func_77973_b() == Item.field_77744_bd) return 1.0F;
        return 0.75F;
    }

    /**
     * Depth multiplier for the frame backing: 1.0 when showing a map,
     * 0.5 otherwise.
     */
    public static float getBackingDepthMultiplier(EntityItemFrame frame) {
        ItemStack stack = frame.func_82335_i();
        if (stack != null && stack.func_77973_b() == Item.field_77744_bd) return 1.0F;
        return 0.5F;
    }

    /**
     * X offset of the anchor block for horizontal facings; 0 for
     * vertical frames.
     */
    public static int getAnchorOffsetX(EntityItemFrame frame) {
        // Facings 4 and 5 are vertical and are kept out of the Direction table lookup.
        if (frame.field_82332_a >= 4) return 0;
        return Direction.field_71583_a[frame.field_82332_a];
    }

    /**
     * Z-axis counterpart of {@link #getAnchorOffsetX}; uses
     * {@link Direction#field_71581_b}.
     */
    public static int getAnchorOffsetZ(EntityItemFrame frame) {
        if (frame.field_82332_a >= 4) return 0;
        return Direction.field_71581_b[frame.field_82332_a];
    }

    /**
     * X offset of the displayed item for horizontal facings; 0 for
     * vertical frames.
     */
    public static int getItemOffsetX(EntityItemFrame frame) {
        if (frame.field_82332_a >= 4) return 0;
        return Direction.field_71583_a[frame.field_82332_a];
    }

    /**
     * Z offset of the displayed item for horizontal facings; -1 for
     * vertical frames.
     */
    public static int getItemOffsetZ(EntityItemFrame frame) {
        // Vertical frames get -1 here, unlike the 0 from the other offset methods.
        if (frame.field_82332_a >= 4) return -1;
        return Direction.field_71581_b[frame.field_82332_a];
    }

    // ------------------------------------------------------------------
    //  Vertical-frame rotation and translation
    // ------------------------------------------------------------------

    /**
     * Tilts the render matrix by 90 degrees around X so vertical frames
     * lie flat.
     */
    public static void applyVerticalFrameTransform(EntityItemFrame frame) {
        // Up and down tilt in opposite senses; horizontal facings leave the matrix unchanged.
        if (frame.field_82332_a == ItemFrameEntityHooks.FACING_UP) {
            GL11.glRotatef(90.0F, 1.0F, 0.0F, 0.0F);
        } else if (frame.field_82332_a == ItemFrameEntityHooks.FACING_DOWN) {
            GL11.glRotatef(-90.0F, 1.0F, 0.0F, 0.0F);
        }
    }

    /**
     * Returns the Y of the block the frame is attached to: below a frame
     * facing up, above a frame facing down, the frame's own Y otherwise.
     */
    public static int getAnchorY(EntityItemFrame frame) {
        // Must match the anchor used by ItemFrameEntityHooks.isVerticalSurfaceValid.
        if (frame.field_82332_a == ItemFrameEntityHooks.FACING_UP)  return frame.field_70524_c - 1;
        if (frame.field_82332_a == ItemFrameEntityHooks.FACING_DOWN) return frame.field_70524_c + 1;
        return frame.field_70524_c;
    }
}
