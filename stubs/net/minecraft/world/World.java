// Stand-in for Minecraft's World: blocks, entities, light, stored map data and the sounds played.
package net.minecraft.world;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.client.audio.SoundManager;
import net.minecraft.entity.Entity;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.MathHelper;
import net.minecraft.world.storage.MapData;
import net.minecraft.world.storage.WorldInfo;

public class World {
    /** Client side. */
    public boolean field_72995_K;
    /** Provider. */
    public final WorldProvider field_73011_w = new WorldProvider();
    public final List<Entity> entities = new ArrayList<Entity>();
    public final List<String> soundsPlayed = new ArrayList<String>();
    private final WorldInfo info = new WorldInfo();
    private final Map<String, Integer> blocks = new HashMap<String, Integer>();
    private final Map<String, MapData> maps = new HashMap<String, MapData>();
    private final Random rand = new Random();
    private int mapCount;

    public void setBlock(int x, int y, int z, int blockId) {
        blocks.put(x + "," + y + "," + z, blockId);
    }

    public int getBlockId(int x, int y, int z) {
        Integer id = blocks.get(x + "," + y + "," + z);
        return id == null ? 0 : id;
    }

    /** Material of the block. */
    public Material func_72803_f(int x, int y, int z) {
        int id = getBlockId(x, y, z);
        return id == 0 ? Material.air : Block.field_71973_m[id].field_72018_cp;
    }

    /** Light at the block, packed as sky light << 20 | block light << 4: full sky light unless inside a solid block. */
    public int func_72802_i(int x, int y, int z, int minBlockLight) {
        int sky = func_72803_f(x, y, z).func_76220_a() ? 0 : 15;
        return sky << 20 | minBlockLight << 4;
    }

    /** Boxes of the solid blocks that the box meets. */
    public List<AxisAlignedBB> func_72945_a(Entity entity, AxisAlignedBB box) {
        List<AxisAlignedBB> boxes = new ArrayList<AxisAlignedBB>();
        for (int x = MathHelper.func_76128_c(box.minX); x <= MathHelper.func_76128_c(box.maxX); x++)
            for (int y = MathHelper.func_76128_c(box.minY); y <= MathHelper.func_76128_c(box.maxY); y++)
                for (int z = MathHelper.func_76128_c(box.minZ); z <= MathHelper.func_76128_c(box.maxZ); z++) {
                    AxisAlignedBB block = new AxisAlignedBB(x, y, z, x + 1, y + 1, z + 1);
                    // Only full cubes of solid blocks count here, whereas Minecraft uses each
                    // block's own collision boxes and adds nearby entities' boxes.
                    if (func_72803_f(x, y, z).func_76220_a() && block.intersectsWith(box)) boxes.add(block);
                }
        return boxes;
    }

    /** Entities, other than the given one, whose box meets the box. */
    public List<Entity> func_72839_b(Entity except, AxisAlignedBB box) {
        List<Entity> found = new ArrayList<Entity>();
        for (Entity entity : entities) {
            if (entity != except && entity.field_70121_D.intersectsWith(box)) found.add(entity);
        }
        return found;
    }

    /** Spawns the entity. */
    public boolean func_72838_d(Entity entity) {
        entities.add(entity);
        // This stub always succeeds, whereas Minecraft returns false when the entity's chunk is
        // not loaded.
        return true;
    }

    public WorldInfo func_72912_H() {
        return info;
    }

    public MapData loadMapData(String name) {
        return maps.get(name);
    }

    public void setMapData(String name, MapData data) {
        maps.put(name, data);
    }

    public int nextMapId() {
        return mapCount++;
    }

    /** Plays one of the sound's files, at random. */
    public void playSoundAtEntity(Entity entity, String name, float volume, float pitch) {
        // This stub picks and logs a sound file itself, whereas Minecraft's World passes the sound
        // on to its world listeners.
        List<URL> files = SoundManager.sounds.get(name);
        if (files == null) {
            System.err.println("[World] WARNING: missing sound " + name);
            return;
        }
        URL file = files.get(rand.nextInt(files.size()));
        System.out.println("[World] played " + name + " (" + file + ") at " + entity.posX + ", " + entity.posY + ", " + entity.posZ);
        soundsPlayed.add(name);
    }
}
