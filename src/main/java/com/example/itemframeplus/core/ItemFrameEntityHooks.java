package com.example.itemframeplus.core;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityHanging;
import net.minecraft.entity.item.EntityItemFrame;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemMap;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraft.world.storage.MapData;

/**
 * Static helpers for item frame behavior: vertical placement, surface
 * checks, dropping the displayed item, sounds and persistence of the
 * vertical facing.
 *
 * Rendering-only behavior lives in {@link ItemFrameRenderHooks}.
 */
public class ItemFrameEntityHooks {

    /** Facing of a frame hanging below a block. */
    public static final int FACING_DOWN = 4;
    /** Facing of a frame lying on top of a block. */
    public static final int FACING_UP = 5;

    /**
     * NBT key for the vertical facing, stored apart from the vanilla
     * "Direction" byte.
     */
    private static final String VERTICAL_FACING_TAG = "ItemFramePlusFacing";

    // ------------------------------------------------------------------
    //  Placement
    // ------------------------------------------------------------------

    /**
     * Places an item frame lying flat. Clicking a block's bottom face
     * (side 0) hangs the frame below it facing down; any other side puts
     * the frame on top of the block facing up. Returns false for other
     * hanging entity classes or when the player may not edit the block.
     */
    public static boolean placeVerticalFrame(Class entityClass, ItemStack itemStack, EntityPlayer entityPlayer,
                                             World world, int blockX, int blockY, int blockZ, int sideHit) {
        if (entityClass != EntityItemFrame.class) {
            return false;
        }
        if (!entityPlayer.func_82247_a(blockX, blockY, blockZ, sideHit, itemStack)) {
            return false;
        }

        // Side 0 is the bottom face; every other side, the four walls included, puts the frame on
        // top.
        int facing;
        int frameY;
        if (sideHit == 0) {
            // Player clicked the ceiling -> hang below it, facing down.
            facing = FACING_DOWN;
            // Example: clicking the underside of the block at y 64 puts the frame at y 63,
            // anchored to y 64.
            frameY = blockY - 1;
        } else {
            // Any other face -> rest on top of the clicked block.
            facing = FACING_UP;
            frameY = blockY + 1;
        }

        // The facing 0 is overwritten right after by setVerticalDirection, which also sets
        // rotation, position and box.
        EntityItemFrame frame = new EntityItemFrame(world, blockX, frameY, blockZ, 0);
        setVerticalDirection(frame, facing);
        // On a failed surface check nothing is spawned and the stack keeps its count, but true is
        // still returned.
        if (!frame.func_70518_d()) {
            return true;
        }

        // Spawning and the sound happen on the server only; the count below drops on both sides.
        if (!world.field_72995_K) {
            world.func_72838_d(frame);
            playPlaceSound(frame);
        }
        itemStack.field_77994_a--;
        return true;
    }

    /**
     * Sets a vertical facing on {@code frame} and rebuilds its rotation,
     * position and bounding box for it.
     */
    public static void setVerticalDirection(EntityItemFrame frame, int facing) {
        frame.field_82332_a = facing;
        frame.field_70177_z = 0.0F;
        frame.field_70126_B = 0.0F;
        // Pitch -90 for facing up and 90 for facing down; yaw is zeroed so only pitch tilts the
        // frame.
        if (facing == FACING_UP) {
            frame.field_70125_A = -90.0F;
            frame.field_70127_C = -90.0F;
        } else {
            frame.field_70125_A = 90.0F;
            frame.field_70127_C = 90.0F;
        }
        double px = frame.field_70523_b + 0.5;
        double pz = frame.field_70521_d + 0.5;
        double py;
        // For y 64 facing up, py = 64 + 0.5 - 0.46875 = 64.03125; facing down gives 64.96875.
        if( facing == FACING_UP)
            py = frame.field_70524_c + 0.5 - 0.46875; // 1/32 above the block's bottom face
        else
            py = frame.field_70524_c + 0.5 + 0.46875; // 1/32 below the block's top face
        frame.func_70107_b(px, py, pz);

        // For y 64 facing up the box spans y 64.0 to 64.0625 and is 0.75 wide in X and Z.
        double hw = 1.0 / 32.0 * 12.0; // 0.375 - half XZ width
        double hh = 1.0 / 32.0 * 1.0;  // 0.03125 - half Y thickness
        // axis-aligned approximation of the rotated plane
        frame.field_70121_D.func_72324_b(
                px - hw, py - hh, pz - hw,
                px + hw, py + hh, pz + hw
        );
    }

    // ------------------------------------------------------------------
    //  Surface checks
    // ------------------------------------------------------------------

    public static boolean isVerticalSurfaceValid(EntityItemFrame frame) {
        // Checks run in order: no collision boxes inside the frame's box, a solid anchor block, no
        // other hanging entity overlapping. The first failure returns false.
        if (!frame.field_70170_p.func_72945_a(frame, frame.field_70121_D).isEmpty()) return false;
        // The anchor block is one below a FACING_UP frame (we sit ON it)
        // and one above a FACING_DOWN frame (we hang FROM it). Check the
        // solid surface we're actually attached to.
        int anchorY = (frame.field_82332_a == FACING_UP)
                ? frame.field_70524_c - 1
                : frame.field_70524_c + 1;
        // Must agree with ItemFrameRenderHooks.getAnchorY, which computes the same block.
        if (!frame.field_70170_p.func_72803_f(frame.field_70523_b, anchorY, frame.field_70521_d)
                .func_76220_a()) {
            return false;
        }
        // The frame itself is excluded from this query, so only other hanging entities can fail
        // the check.
        List neighbors = frame.field_70170_p.func_72839_b(frame, frame.field_70121_D);
        for (Object n : neighbors) {
            if (n instanceof EntityHanging) return false;
        }
        return true;
    }

    // ------------------------------------------------------------------
    //  Dropping the displayed item
    // ------------------------------------------------------------------

    /**
     * Takes the displayed item out of the frame on the server. For a
     * creative-mode attacker the item is just removed; otherwise a copy of
     * it is dropped.
     */
    public static void knockDisplayedItemOut(EntityItemFrame frame, DamageSource source) {
        // Client-side calls return at once; the item only leaves the frame on the server.
        if (frame.field_70170_p.field_72995_K) return;

        ItemStack displayed = frame.func_82335_i();
        if (displayed == null) return;
        playRemoveItemSound(frame);

        Entity attacker = source.func_76346_g();
        if (attacker instanceof EntityPlayer && ((EntityPlayer) attacker).field_71075_bZ.field_75098_d) {
            // Creative: clear the frame without dropping anything.
            removeFrameFromMap(frame, displayed);
            frame.func_82334_a(null);
            return;
        }

        // The copy is unlinked from the frame and dropped; the displayed stack is cleared
        // separately below.
        ItemStack dropped = displayed.func_77946_l();
        removeFrameFromMap(frame, dropped);
        frame.func_70099_a(dropped, 0.0F);
        frame.func_82334_a(null);
    }

    /**
     * Removes this frame's marker from the map data when {@code stack} is
     * a map, and clears the stack's link to its frame.
     */
    private static void removeFrameFromMap(EntityItemFrame frame, ItemStack stack) {
        if (stack == null) return;
        if (stack.func_77973_b() == Item.field_77744_bd) {
            MapData data = ((ItemMap) stack.func_77973_b()).func_77873_a(stack, frame.field_70170_p);
            if (data != null) {
                data.field_76203_h.remove("frame-" + frame.field_70157_k);
            }
        }
        // Runs for every stack, map or not, so the dropped copy never points back at the frame.
        stack.func_82842_a(null);
    }

    /**
     * Returns the light value at the frame's block position.
     */
    public static int getVerticalBrightness(EntityItemFrame frame) {
        return frame.field_70170_p.func_72802_i(frame.field_70523_b, frame.field_70524_c, frame.field_70521_d, 0);
    }

    // ------------------------------------------------------------------
    //  Sounds
    // ------------------------------------------------------------------

    public static void playPlaceSound(EntityItemFrame frame) {
        // Names leave off the number and ".ogg" of the files registered in ItemFrameSoundHandler,
        // e.g. place1..place4 for "itemframeplus:place".
        frame.func_85030_a("itemframeplus:place", 1.0F, 1.0F);
    }

    public static void playBreakSound(EntityItemFrame frame) {
        frame.func_85030_a("itemframeplus:break", 1.0F, 1.0F);
    }

    public static void playAddItemSound(EntityItemFrame frame) {
        frame.func_85030_a("itemframeplus:add_item", 1.0F, 1.0F);
    }

    public static void playRemoveItemSound(EntityItemFrame frame) {
        frame.func_85030_a("itemframeplus:remove_item", 1.0F, 1.0F);
    }

    public static void playRotateItemSound(EntityItemFrame frame) {
        frame.func_85030_a("itemframeplus:rotate_item", 1.0F, 1.0F);
    }

    /**
     * Plays the placement sound on the server if the hanging entity is an
     * item frame.
     */
    public static void playPlaceSoundIfItemFrame(EntityHanging hanging) {
        // Other hanging entities and client-side calls play nothing.
        if (!(hanging instanceof EntityItemFrame) || hanging.field_70170_p.field_72995_K) {
            return;
        }
        playPlaceSound((EntityItemFrame) hanging);
    }

    // ------------------------------------------------------------------
    //  NBT persistence for the vertical-facing byte.
    // ------------------------------------------------------------------

    /**
     * Stores a vertical facing under its own NBT key and writes 0 to the
     * vanilla {@code "Direction"} byte.
     */
    public static void writeVerticalFacing(EntityItemFrame frame, NBTTagCompound tag) {
        if (frame.field_82332_a == FACING_DOWN || frame.field_82332_a == FACING_UP) {
            tag.func_74774_a(VERTICAL_FACING_TAG, (byte) frame.field_82332_a);
            // Writing 0 keeps 4 and 5 out of "Direction"; if the vanilla write of "Direction" ran
            // after this, it would replace the 0.
            tag.func_74774_a("Direction", (byte) 0);
        }
    }

    /**
     * Counterpart to {@link #writeVerticalFacing}: re-applies a stored
     * vertical facing.
     */
    public static void readVerticalFacing(EntityItemFrame frame, NBTTagCompound tag) {
        // A missing key reads as 0, so frames saved with a horizontal facing are left as loaded.
        int persisted = tag.func_74771_c(VERTICAL_FACING_TAG);
        // If anything set the facing from "Direction" after this call, the 0 stored there would
        // replace the vertical facing.
        if (persisted == FACING_DOWN || persisted == FACING_UP) {
            setVerticalDirection(frame, persisted);
        }
    }
}
