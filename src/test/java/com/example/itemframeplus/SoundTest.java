/*
 * Checks that the frame sounds are registered from the mod jar and that frame actions play them in
 * order.
 */
package com.example.itemframeplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.Arrays;

import net.minecraft.client.audio.SoundManager;
import net.minecraft.entity.item.EntityItemFrame;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemHangingEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameRunner.class)
public class SoundTest {

    @Test
    public void soundLoadFindsEveryFrameSoundInTheJar() {
        int files = 0;
        for (String name : new String[] {"add_item", "place", "remove_item", "rotate_item", "break"}) {
            // Each of the five names maps to between one and four numbered .ogg files inside the
            // jar, 19 files in all.
            for (URL file : SoundManager.sounds.get("itemframeplus:" + name)) {
                assertTrue(file.toString(), file.toString().startsWith("jar:")
                        && file.toString().matches(".*/assets/itemframeplus/sound/" + name + "[1-4]\\.ogg"));
                files++;
            }
        }
        assertEquals(19, files);
    }

    @Test
    public void frameActionsPlayTheirSounds() {
        World world = new World();
        world.setBlock(0, 64, 0, 1);
        EntityPlayer player = new EntityPlayer(world, "Steve");
        ((ItemHangingEntity) Item.itemFrame).func_77648_a(new ItemStack(Item.itemFrame), player, world, 0, 64, 0, 1, 0.5F, 1.0F, 0.5F);
        EntityItemFrame frame = (EntityItemFrame) world.entities.get(0);
        player.heldItem = new ItemStack(new Item());
        // The first use puts the item in and the second turns it. The first hit knocks the item
        // out, and the second, on the now empty frame, breaks it. That gives the four sounds after
        // place.
        frame.func_130002_c(player);
        frame.func_130002_c(player);
        frame.func_70097_a(new DamageSource(player, false), 1.0F);
        frame.func_70097_a(new DamageSource(player, false), 1.0F);

        assertEquals(Arrays.asList("itemframeplus:place", "itemframeplus:add_item", "itemframeplus:rotate_item",
                "itemframeplus:remove_item", "itemframeplus:break"), world.soundsPlayed);
    }
}
