// Stand-in for Minecraft's EntityPlayer: a named player holding an item.
package net.minecraft.entity.player;

import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class EntityPlayer extends Entity {
    public final String username;
    /** Capabilities. */
    public final PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
    public ItemStack heldItem;

    public EntityPlayer(World world, String username) {
        super(world);
        this.username = username;
    }

    /** Whether the player may change the block from that side with the stack. */
    public boolean func_82247_a(int x, int y, int z, int side, ItemStack stack) {
        // The stack is ignored, though in Minecraft it can still allow the edit when allowEdit is
        // off.
        return field_71075_bZ.allowEdit;
    }
}
