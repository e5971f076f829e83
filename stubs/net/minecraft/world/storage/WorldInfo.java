// Stand-in for Minecraft's WorldInfo: the spawn point and the time.
package net.minecraft.world.storage;

public class WorldInfo {
    public int spawnX, spawnZ;
    public long worldTime;

    public long func_76073_f() {
        return worldTime;
    }

    public int func_76079_c() {
        return spawnX;
    }

    public int func_76074_e() {
        return spawnZ;
    }
}
