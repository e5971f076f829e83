// Stand-in for Minecraft's ItemMap: a filled map whose data is stored in the world as "map_<damage>".
package net.minecraft.item;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;
import net.minecraft.world.storage.MapData;

public class ItemMap extends Item {

    /** The stack's map data; missing data is created centred on the world spawn. */
    public MapData func_77873_a(ItemStack stack, World world) {
        String name = "map_" + stack.itemDamage;
        MapData data = world.loadMapData(name);
        if (data == null && !world.field_72995_K) {
            stack.itemDamage = world.nextMapId();
            name = "map_" + stack.itemDamage;
            data = new MapData(name);
            data.field_76197_d = 3;
            // The spawn is used as is, while Minecraft rounds the centre to a multiple of 128 <<
            // scale (1024 at scale 3).
            data.field_76201_a = world.func_72912_H().func_76079_c();
            data.field_76199_b = world.func_72912_H().func_76074_e();
            data.field_76200_c = world.field_73011_w.field_76574_g;
            data.func_76185_a();
            world.setMapData(name, data);
        }
        return data;
    }

    /** A crafted "map_is_scaling" map becomes a new map, zoomed out one step around the same centre. */
    public void func_77622_d(ItemStack stack, World world, EntityPlayer player) {
        if (stack.func_77942_o() && stack.func_77978_p().func_74767_n("map_is_scaling")) {
            MapData old = func_77873_a(stack, world);
            stack.itemDamage = world.nextMapId();
            MapData data = new MapData("map_" + stack.itemDamage);
            data.field_76197_d = (byte) Math.min(old.field_76197_d + 1, 4);
            data.field_76201_a = old.field_76201_a;
            data.field_76199_b = old.field_76199_b;
            data.field_76200_c = old.field_76200_c;
            data.func_76185_a();
            world.setMapData("map_" + stack.itemDamage, data);
        }
    }
}
