/*
 * Checks that placing a frame on the top or bottom face of a block makes a flat frame, and that
 * wall frames still work. It also checks how frames face, turn, light themselves, lose their item
 * and break under the hooks. Each test starts from a world holding the block with id 1 at 0, 64, 0
 * and a player. use places frames through func_77648_a, and floorFrameHolding builds a floor frame
 * that already holds an item. Spawned entities are read from world.entities in the order they were
 * added, so each index in an assertion follows spawn order.
 */
package com.example.itemframeplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.example.itemframeplus.core.ItemFrameEntityHooks;

import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.item.EntityItemFrame;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemHangingEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraft.world.storage.MapData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * GameRunner loads this class inside the started game, so Item and EntityItemFrame here are the
 * classes the transformer has already patched.
 */
@RunWith(GameRunner.class)
public class ItemFrameTest {
    private World world;
    private EntityPlayer player;

    @Before
    public void stoneBlockAndPlayer() {
        // A new world for each test means the first spawn is always at index 0 of the entity list.
        world = new World();
        world.setBlock(0, 64, 0, 1);
        player = new EntityPlayer(world, "Steve");
    }

    private boolean use(ItemStack frames, int x, int y, int z, int side) {
        // Hits the face at its centre, 0.5 on each axis. The tests pass side 1 for a top face, 0
        // for a bottom face and 3 for a wall face.
        return ((ItemHangingEntity) Item.itemFrame).func_77648_a(frames, player, world, x, y, z, side, 0.5F, 0.5F, 0.5F);
    }

    private EntityItemFrame floorFrameHolding(ItemStack item) {
        // The floor frame is the only entity, so it sits at index 0. The first func_130002_c made
        // with an item in hand puts that item into the frame.
        use(new ItemStack(Item.itemFrame), 0, 64, 0, 1);
        EntityItemFrame frame = (EntityItemFrame) world.entities.get(0);
        player.heldItem = item;
        frame.func_130002_c(player);
        return frame;
    }

    @Test
    public void topAndBottomFacesPlaceFlatFrames() {
        ItemStack frames = new ItemStack(Item.itemFrame);
        // The stack holds two frames, one for each placement, so it is at 0 once both are placed.
        frames.field_77994_a = 2;

        assertTrue(use(frames, 0, 64, 0, 1));
        EntityItemFrame floor = (EntityItemFrame) world.entities.get(0);
        assertEquals(ItemFrameEntityHooks.FACING_UP, floor.field_82332_a);
        // Placed from the top of block y 64, the frame's anchor is y 65. Its centre sits 1/32
        // above that, at 65.03125, and its box starts on the block's top, at 65.0.
        assertEquals(65, floor.field_70524_c);
        assertEquals(65.03125, floor.posY, 1e-9);
        assertEquals(65.0, floor.field_70121_D.minY, 1e-9);
        // A floor frame has pitch −90, while the ceiling frame loaded back in
        // flatFacingSurvivesNbt has +90.
        assertEquals(-90.0F, floor.field_70125_A, 0.0F);

        assertTrue(use(frames, 0, 64, 0, 0));
        EntityItemFrame ceiling = (EntityItemFrame) world.entities.get(1);
        assertEquals(ItemFrameEntityHooks.FACING_DOWN, ceiling.field_82332_a);
        // From the bottom face the anchor is y 63, and the box ends at the block's underside,
        // 64.0.
        assertEquals(63, ceiling.field_70524_c);
        assertEquals(64.0, ceiling.field_70121_D.maxY, 1e-9);
        assertEquals(0, frames.field_77994_a);
    }

    @Test
    public void flatFrameIsRefusedOnAnAirAnchorOrWhereAnotherFrameHangs() {
        ItemStack frames = new ItemStack(Item.itemFrame);
        frames.field_77994_a = 3;

        // Block 5, 64, 0 is air. func_77648_a still returns true, but it spawns nothing and all
        // three frames stay in the stack.
        assertTrue(use(frames, 5, 64, 0, 1));
        assertTrue(world.entities.isEmpty());
        assertEquals(3, frames.field_77994_a);

        assertTrue(use(frames, 0, 64, 0, 1));
        // A second floor frame on the same spot is refused, so there is still one entity and only
        // one frame was used.
        assertTrue(use(frames, 0, 64, 0, 1));
        assertEquals(1, world.entities.size());
        assertEquals(2, frames.field_77994_a);
    }

    @Test
    public void sideFacesStillPlaceWallFrames() {
        assertTrue(use(new ItemStack(Item.itemFrame), 0, 64, 0, 3));
        EntityItemFrame wall = (EntityItemFrame) world.entities.get(0);
        // Side 3 gives direction 0 and the usual wall position. The frame is centred at 64.5 in
        // height and sits 1/32 out from the block's face at z 1. It is 12 pixels wide, so its box
        // starts at x 0.5 − 12/32 = 0.125.
        assertEquals(0, wall.field_82332_a);
        assertEquals(64.5, wall.posY, 1e-9);
        assertEquals(1.03125, wall.posZ, 1e-9);
        assertEquals(0.125, wall.field_70121_D.minX, 1e-9);
    }

    @Test
    public void flatFacingSurvivesNbt() {
        use(new ItemStack(Item.itemFrame), 0, 64, 0, 0);
        EntityItemFrame ceiling = (EntityItemFrame) world.entities.get(0);
        NBTTagCompound tag = new NBTTagCompound();
        ceiling.func_70014_b(tag);
        // Direction is written as 0, and the flat facing is kept in its own ItemFramePlusFacing
        // key. Loading has to rebuild the position, box and pitch from that key.
        assertEquals(0, tag.func_74771_c("Direction"));
        assertEquals(ItemFrameEntityHooks.FACING_DOWN, tag.func_74771_c("ItemFramePlusFacing"));

        EntityItemFrame loaded = new EntityItemFrame(world);
        loaded.func_70037_a(tag);
        assertEquals(ItemFrameEntityHooks.FACING_DOWN, loaded.field_82332_a);
        assertEquals(ceiling.posY, loaded.posY, 0.0);
        assertEquals(ceiling.field_70121_D.minY, loaded.field_70121_D.minY, 0.0);
        assertEquals(ceiling.field_70121_D.maxX, loaded.field_70121_D.maxX, 0.0);
        assertEquals(90.0F, loaded.field_70125_A, 0.0F);
    }

    @Test
    public void framesTurnEightStepsMeasureTwelvePixelsAndTakeTheirOwnLight() {
        // floorFrameHolding's func_130002_c already put the item in, so each call in the loop is
        // one turn. The eighth turn brings the rotation back to 0.
        EntityItemFrame frame = floorFrameHolding(new ItemStack(new Item()));
        for (int turn = 1; turn <= 8; turn++) {
            frame.func_130002_c(player);
            assertEquals(turn % 8, frame.getRotation());
        }
        // Width and height are both 12 pixels, and func_70111_Y returns 0.
        assertEquals(12, frame.func_82329_d());
        assertEquals(12, frame.func_82330_g());
        assertEquals(0.0F, frame.func_70111_Y(), 0.0F);

        use(new ItemStack(Item.itemFrame), 0, 64, 0, 0);
        EntityItemFrame ceiling = (EntityItemFrame) world.entities.get(1);
        // The ceiling frame reports 15 << 20 as its own brightness.
        assertEquals(15 << 20, ceiling.func_70070_b(1.0F));
    }

    @Test
    public void punchingKnocksTheItemOut() {
        ItemStack map = new ItemStack(Item.field_77744_bd);
        MapData data = Item.field_77744_bd.func_77873_a(map, world);
        EntityItemFrame frame = floorFrameHolding(map);
        // Registering the map through func_76191_a with the frame's stack adds a frame-<entity id>
        // marker. Taking the item out of the frame must remove that marker.
        data.func_76191_a(player, frame.func_82335_i());
        assertTrue(data.field_76203_h.containsKey("frame-" + frame.field_70157_k));

        // A player's hit on a frame that holds an item returns true but only knocks the item out.
        // The frame stays alive, the marker is gone, and the map drops as entity 1 with its map id
        // kept.
        assertTrue(frame.func_70097_a(new DamageSource(player, false), 1.0F));
        assertFalse(frame.isDead);
        assertNull(frame.func_82335_i());
        assertFalse(data.field_76203_h.containsKey("frame-" + frame.field_70157_k));
        EntityItem dropped = (EntityItem) world.entities.get(1);
        assertSame(Item.field_77744_bd, dropped.item.func_77973_b());
        assertEquals(map.itemDamage, dropped.item.itemDamage);

        player.heldItem = new ItemStack(new Item());
        frame.func_130002_c(player);
        // With field_75098_d set on the player, the item is still taken out but nothing drops, so
        // the entity count stays at 2.
        player.field_71075_bZ.field_75098_d = true;
        frame.func_70097_a(new DamageSource(player, false), 1.0F);
        assertNull(frame.func_82335_i());
        assertEquals(2, world.entities.size());
    }

    @Test
    public void anEmptyFrameOrAnExplosionBreaksTheFrame() {
        use(new ItemStack(Item.itemFrame), 0, 64, 0, 1);
        EntityItemFrame empty = (EntityItemFrame) world.entities.get(0);
        // A hit on an empty frame destroys it, and the frame drops itself as an item.
        empty.func_70097_a(new DamageSource(player, false), 1.0F);
        assertTrue(empty.isDead);
        assertSame(Item.itemFrame, ((EntityItem) world.entities.get(1)).item.func_77973_b());

        Item held = new Item();
        EntityItemFrame full = new EntityItemFrame(world, 0, 64, 0, 3);
        player.heldItem = new ItemStack(held);
        full.func_130002_c(player);
        // DamageSource(null, true) breaks a frame even while it holds an item. The frame drops
        // first, as entity 2, and then its item, as entity 3.
        full.func_70097_a(new DamageSource(null, true), 1.0F);
        assertTrue(full.isDead);
        assertSame(Item.itemFrame, ((EntityItem) world.entities.get(2)).item.func_77973_b());
        assertSame(held, ((EntityItem) world.entities.get(3)).item.func_77973_b());
    }
}
